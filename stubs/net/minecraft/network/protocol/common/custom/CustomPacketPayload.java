// Stand-in for Minecraft's CustomPacketPayload (host program, not rebuilt): a payload and its channel type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
