// Stand-in for Minecraft's BlockPos (host program, not rebuilt).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() { return x; }
    public int getZ() { return z; }
}
