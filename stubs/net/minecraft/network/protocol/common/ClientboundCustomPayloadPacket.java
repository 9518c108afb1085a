// Stand-in for Minecraft's ClientboundCustomPayloadPacket (host program, not rebuilt).
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) {
}
