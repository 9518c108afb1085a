// Stand-in for Minecraft's IntegratedServer (host program, not rebuilt): the levels of a singleplayer world.
package net.minecraft.client.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class IntegratedServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels;

    public IntegratedServer(Map<ResourceKey<Level>, ServerLevel> levels) {
        this.levels = levels;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }
}
