// Stand-in for Minecraft's ResourceKey (host program, not rebuilt).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
