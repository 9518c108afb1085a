// Stand-in for Minecraft's ClientPacketListener (host program, not rebuilt): the payload channels the server
// declared, and the payloads sent to it, queued for the host to read.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    public final Queue<CustomPacketPayload> sent = new ConcurrentLinkedQueue<>();
    private final List<CustomPacketPayload.Type<?>> channels;

    public ClientPacketListener(CustomPacketPayload.Type<?>... channels) {
        this.channels = List.of(channels);
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.contains(type);
    }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
    }
}
