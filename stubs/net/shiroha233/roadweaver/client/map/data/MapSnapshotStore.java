// Small working replacement for RoadWeaver's MapSnapshotStore (outside code that can't be had here): the rects
// loaded per phase and the roads merged from them.
package net.shiroha233.roadweaver.client.map.data;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.shiroha233.roadweaver.client.map.MapLoadPhase;
import net.shiroha233.roadweaver.client.map.MapViewportController.RequestRect;

public final class MapSnapshotStore {
    private final Map<MapLoadPhase, List<RequestRect>> loaded = new EnumMap<>(MapLoadPhase.class);
    private final Set<List<BlockPos>> roads = new LinkedHashSet<>();

    public List<RequestRect> loadedRects(MapLoadPhase phase) {
        return List.copyOf(loaded.getOrDefault(phase, List.of()));
    }

    public void merge(MapLoadPhase phase, RequestRect rect, MapSnapshot snapshot) {
        loaded.computeIfAbsent(phase, ignored -> new ArrayList<>()).add(rect);
        roads.addAll(snapshot.roadPolylines());
    }

    public MapSnapshot snapshot() {
        return new MapSnapshot(List.copyOf(roads));
    }
}
