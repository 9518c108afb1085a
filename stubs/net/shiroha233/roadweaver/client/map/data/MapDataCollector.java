// Small working replacement for RoadWeaver's MapDataCollector (outside code that can't be had here): the host
// puts a level's roads here, as RoadWeaver's generator would.
package net.shiroha233.roadweaver.client.map.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class MapDataCollector {
    private static final Map<ServerLevel, List<List<BlockPos>>> ROADS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Host: a road generated in the level. */
    public static void addRoad(ServerLevel level, List<BlockPos> road) {
        ROADS.computeIfAbsent(level, ignored -> new CopyOnWriteArrayList<>()).add(List.copyOf(road));
    }

    /** The level's roads with a point in the area (inclusive bounds). */
    public static MapSnapshot buildRoadsSnapshot(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        List<List<BlockPos>> found = new ArrayList<>();
        for (List<BlockPos> road : ROADS.getOrDefault(level, List.of())) {
            if (road.stream().anyMatch(pos -> pos.getX() >= minX && pos.getX() <= maxX
                    && pos.getZ() >= minZ && pos.getZ() <= maxZ)) {
                found.add(road);
            }
        }
        return new MapSnapshot(found);
    }
}
