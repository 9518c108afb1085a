// Stand-in for Minecraft's ServerLevel (host program, not rebuilt): a level of the integrated server.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
