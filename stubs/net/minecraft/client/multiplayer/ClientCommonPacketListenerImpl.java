// Stand-in for Minecraft's ClientCommonPacketListenerImpl (host program, not rebuilt); mixins inject here.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public abstract class ClientCommonPacketListenerImpl {
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
    }
}
