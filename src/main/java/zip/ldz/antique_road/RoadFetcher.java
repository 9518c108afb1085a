/*
 * Requests road data for the area around the visible atlas view and merges the results into a
 * per-dimension snapshot store. update() runs every frame. It throttles scans, splits the padded
 * view into 512-block cells ordered nearest-first, asks only for rectangles the store has not
 * loaded, and caps how many requests are in flight. request() either builds the snapshot on the
 * integrated server's overworld off-thread or sends a network request. Both paths end in
 * complete(), which merges into RoadWeaver's cache when it has a current world id and into local
 * fallback maps otherwise. reset() invalidates everything from the previous session through a
 * generation counter.
 */
package zip.ldz.antique_road;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.shiroha233.roadweaver.client.map.ClientMapAccessGuard;
import net.shiroha233.roadweaver.client.map.MapLoadPhase;
import net.shiroha233.roadweaver.client.map.MapViewportController;
import net.shiroha233.roadweaver.client.map.MapViewportController.RequestRect;
import net.shiroha233.roadweaver.client.map.data.MapDataCollector;
import net.shiroha233.roadweaver.client.map.data.MapSnapshot;
import net.shiroha233.roadweaver.client.map.data.MapSnapshotCache;
import net.shiroha233.roadweaver.client.map.data.MapSnapshotStore;
import net.shiroha233.roadweaver.network.ClientNetBridge;
import net.shiroha233.roadweaver.network.MapNetworkPayloads;
import net.shiroha233.roadweaver.util.ComputeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches RoadWeaver's road lines for the visible atlas area, from the integrated server or over
 * the network, and merges them into RoadWeaver's snapshot store.
 */
public final class RoadFetcher {
    public static final RoadFetcher INSTANCE = new RoadFetcher();

    private static final Logger LOGGER = LoggerFactory.getLogger(AntiqueRoad.MOD_ID);

    static final int CELL_BLOCKS = 512;
    static final int MAX_CELLS_PER_SCAN = 1600;
    static final int MAX_IN_FLIGHT = 4;
    static final long TIMEOUT_MS = 15_000L;
    static final long RETRY_MS = 10_000L;
    static final long UNSUPPORTED_RETRY_MS = 60_000L;
    static final long SCAN_INTERVAL_MS = 300L;
    /**
     * Sequence numbers run upward from 2^29 (536,870,912); request() sets the counter back to this
     * base when it overflows.
     */
    private static final int SEQ_BASE = 1 << 29;

    /**
     * The generation lets results that were requested before the last reset() be dropped.
     */
    private record Pending(int generation, ResourceLocation dimension, RequestRect rect, long deadline) {
    }

    /**
     * In-flight requests keyed by sequence number; its size limits new requests to MAX_IN_FLIGHT.
     * Entries leave on completion, failure or deadline expiry.
     */
    private final Map<Integer, Pending> pending = new HashMap<>();
    /**
     * Earliest time each cell may be requested again, keyed by the packed cell coordinates built
     * in update().
     */
    private final Map<Long, Long> retryAt = new HashMap<>();
    /**
     * Used in place of MapSnapshotCache whenever it reports no current world id; store() and
     * snapshot() pick between them the same way.
     */
    private final Map<ResourceLocation, MapSnapshotStore> fallbackStores = new HashMap<>();
    private final Map<ResourceLocation, MapSnapshot> fallbackSnapshots = new HashMap<>();
    /**
     * Defaults to false, so network requests are refused until the entrypoint installs the channel
     * check.
     */
    private BooleanSupplier canSendRequests = () -> false;
    private int nextSeq = SEQ_BASE;
    private int generation;
    private long lastScan;

    private RoadFetcher() {
    }

    public void setCanSendRequests(BooleanSupplier canSendRequests) {
        this.canSendRequests = canSendRequests;
    }

    /**
     * Bumping the generation discards any result that is still in flight from before the reset,
     * even once its sequence number is handed out again.
     */
    public void reset() {
        generation++;
        pending.clear();
        retryAt.clear();
        fallbackStores.clear();
        fallbackSnapshots.clear();
        nextSeq = SEQ_BASE;
    }

    public static boolean isRoadDimension(ResourceLocation dimension) {
        return Level.OVERWORLD.location().equals(dimension);
    }

    /**
     * Reads from the same place store() writes to, chosen by the current world id, so the overlay
     * sees whatever complete() merged.
     */
    public MapSnapshot snapshot(ResourceLocation dimension) {
        if (MapSnapshotCache.getCurrentWorldId() == null) {
            return fallbackSnapshots.get(dimension);
        }
        return MapSnapshotCache.peek(dimension);
    }

    private MapSnapshotStore store(ResourceLocation dimension) {
        if (MapSnapshotCache.getCurrentWorldId() != null) {
            return MapSnapshotCache.store(dimension);
        }
        return fallbackStores.computeIfAbsent(dimension, ignored -> new MapSnapshotStore());
    }

    /** GUI frames request only missing road cells, bounded by time and in-flight requests. */
    public void update(ResourceLocation dimension, int minX, int minZ, int maxX, int maxZ) {
        if (!isRoadDimension(dimension) || !ClientMapAccessGuard.isAllowedOrUnknown()) return;
        long now = System.currentTimeMillis();
        expire(now);
        // Expiry runs on every call so the quota below counts timed-out requests as free. A new
        // scan starts at most once every 300 ms.
        if (now - lastScan < SCAN_INTERVAL_MS) return;
        lastScan = now;
        int quota = MAX_IN_FLIGHT - pending.size();
        if (quota <= 0) return;
        // The view is padded on each side by a quarter of its size, with a minimum of half a cell
        // (256 blocks). For example, a 2000-block-wide view gets 500 blocks per side, so 3000
        // blocks are covered.
        int marginX = Math.max(CELL_BLOCKS / 2, (maxX - minX) / 4);
        int marginZ = Math.max(CELL_BLOCKS / 2, (maxZ - minZ) / 4);
        // Cells are sorted by distance from the centre of the unpadded view, and at most 1600 are
        // considered per scan.
        List<RoadGeometry.Cell> cells = RoadGeometry.cells(minX - marginX, minZ - marginZ, maxX + marginX, maxZ + marginZ,
                CELL_BLOCKS, Math.floorDiv(minX + maxX, 2), Math.floorDiv(minZ + maxZ, 2), MAX_CELLS_PER_SCAN);
        MapSnapshotStore store = store(dimension);
        List<RequestRect> loaded = store.loadedRects(MapLoadPhase.ROADS);
        for (RoadGeometry.Cell cell : cells) {
            if (quota <= 0) break;
            // cx goes in the high 32 bits and cz in the low 32. The mask stops a negative cz from
            // sign-extending over cx. For example, cx=1, cz=-1 gives 0x1FFFFFFFF.
            long key = ((long) cell.cx() << 32) ^ (cell.cz() & 0xFFFFFFFFL);
            Long retry = retryAt.get(key);
            if (retry != null && retry > now) continue;
            RequestRect cellRect = new RequestRect(cell.minX(), cell.minZ(), cell.maxX(), cell.maxZ());
            // Only the parts of the cell not yet loaded for the ROADS phase are requested. Each
            // part uses one quota slot and rewrites the cell's retry time.
            for (RequestRect missing : MapViewportController.missingRects(cellRect, loaded)) {
                if (quota <= 0) break;
                // A request that could not be sent waits longer before the cell is tried again.
                boolean sent = request(dimension, missing, now);
                retryAt.put(key, now + (sent ? RETRY_MS : UNSUPPORTED_RETRY_MS));
                quota--;
            }
        }
        // Once the map holds more than 4096 entries, retry times that have already passed are
        // dropped.
        if (retryAt.size() > 4096) retryAt.values().removeIf(time -> time <= now);
    }

    private void expire(long now) {
        // Timed-out requests free their quota slot. A late reply for one is ignored by
        // onSnapshotPayload because its sequence is no longer pending.
        pending.values().removeIf(entry -> entry.deadline() <= now);
    }

    private boolean request(ResourceLocation dimension, RequestRect rect, long now) {
        Minecraft minecraft = Minecraft.getInstance();
        int seq = nextSeq++;
        // After Integer.MAX_VALUE the increment wraps to a negative value; this check moves it
        // back so numbers stay within [2^29, Integer.MAX_VALUE].
        if (nextSeq < SEQ_BASE) nextSeq = SEQ_BASE;
        Pending entry = new Pending(generation, dimension, rect, now + TIMEOUT_MS);
        IntegratedServer server = minecraft.getSingleplayerServer();
        ServerLevel level = server == null ? null : server.getLevel(Level.OVERWORLD);
        // With an integrated server, the overworld is read directly. The snapshot is built on
        // RoadWeaver's map executor, and the result is posted back through minecraft.execute so
        // the completion updates pending and the store on the client thread.
        if (level != null) {
            pending.put(seq, entry);
            CompletableFuture.supplyAsync(() -> MapDataCollector.buildRoadsSnapshot(
                            level, rect.minX(), rect.minZ(), rect.maxX(), rect.maxZ()), ComputeService.mapExecutor())
                    .whenComplete((snapshot, failure) -> minecraft.execute(() -> {
                        if (failure != null) {
                            LOGGER.warn("Road snapshot failed", failure);
                            // The two-argument remove only drops this exact entry, leaving alone a
                            // newer request that reused the sequence after a reset.
                            pending.remove(seq, entry);
                        } else if (entry.generation() == generation) {
                            complete(seq, dimension, snapshot);
                        }
                    }));
            return true;
        }
        // Without a connection, or when the channel check fails, nothing is recorded and the
        // caller applies the longer retry delay.
        if (minecraft.getConnection() == null || !canSendRequests.getAsBoolean()) return false;
        // The entry is recorded before sending so the reply can be matched; if sending throws, it
        // is removed again and the call reports failure.
        pending.put(seq, entry);
        try {
            ClientNetBridge.requestSnapshot(seq, dimension, MapLoadPhase.ROADS,
                    0, rect.minX(), rect.minZ(), rect.maxX(), rect.maxZ());
            return true;
        } catch (RuntimeException exception) {
            LOGGER.debug("Road request failed", exception);
            pending.remove(seq);
            return false;
        }
    }

    public void onSnapshotPayload(MapNetworkPayloads.MapSnapshotPayload payload) {
        // Replies whose sequence is not pending, such as expired ones, are ignored.
        if (!pending.containsKey(payload.requestSeq())) return;
        complete(payload.requestSeq(), payload.dimension(), payload.snapshot());
    }

    private void complete(int seq, ResourceLocation dimension, MapSnapshot snapshot) {
        Pending entry = pending.remove(seq);
        // Ignore unknown, stale, mismatched or empty results.
        if (entry == null || entry.generation() != generation || !entry.dimension().equals(dimension)
                || snapshot == null) {
            return;
        }
        MapSnapshotStore store = store(dimension);
        // Merging marks the rectangle as loaded for ROADS, so later scans no longer list it as
        // missing.
        store.merge(MapLoadPhase.ROADS, entry.rect(), snapshot);
        // The merged store is published where snapshot() will read it.
        if (MapSnapshotCache.getCurrentWorldId() != null) {
            MapSnapshotCache.putStoreSnapshot(dimension, store);
        } else {
            fallbackSnapshots.put(dimension, store.snapshot());
        }
    }
}
