// Small working replacement for RoadWeaver's MapSnapshotCache (outside code that can't be had here): the
// stores and published snapshots of the current world, which has no id until the host sets one.
package net.shiroha233.roadweaver.client.map.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class MapSnapshotCache {
    private static final Map<ResourceLocation, MapSnapshotStore> STORES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, MapSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();
    private static volatile String currentWorldId;

    public static String getCurrentWorldId() {
        return currentWorldId;
    }

    /** Host: entering (or, with null, leaving) a world starts with an empty cache. */
    public static void setCurrentWorldId(String worldId) {
        currentWorldId = worldId;
        STORES.clear();
        SNAPSHOTS.clear();
    }

    public static MapSnapshotStore store(ResourceLocation dimension) {
        return STORES.computeIfAbsent(dimension, ignored -> new MapSnapshotStore());
    }

    public static void putStoreSnapshot(ResourceLocation dimension, MapSnapshotStore store) {
        SNAPSHOTS.put(dimension, store.snapshot());
    }

    public static MapSnapshot peek(ResourceLocation dimension) {
        return SNAPSHOTS.get(dimension);
    }
}
