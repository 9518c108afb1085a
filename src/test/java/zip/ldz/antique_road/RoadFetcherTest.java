/*
 * Drives the fetcher through the Fabric initialiser and checks when fetched roads become visible
 * on singleplayer, RoadWeaver and vanilla connections. connectAndScan connects the listener built
 * with REQ_RECT, runs one scan and drains the requests that scan queued. reply answers a request
 * with a single road, which goes in through the mixin handler or straight to onSnapshotPayload.
 * Results are read back through snapshot.
 */
package zip.ldz.antique_road;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.shiroha233.roadweaver.client.map.ClientMapAccessGuard;
import net.shiroha233.roadweaver.client.map.data.MapDataCollector;
import net.shiroha233.roadweaver.client.map.data.MapSnapshot;
import net.shiroha233.roadweaver.client.map.data.MapSnapshotCache;
import net.shiroha233.roadweaver.network.MapNetworkPayloads;
import net.shiroha233.roadweaver.network.MapNetworkPayloads.MapSnapshotPayload;
import net.shiroha233.roadweaver.network.MapNetworkPayloads.RequestRectPayload;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RoadFetcherTest {
    private static final List<BlockPos> NEAR = Host.road(10, 10, 60, 10);
    private final ClientPacketListener roadweaver = new ClientPacketListener(MapNetworkPayloads.REQ_RECT);

    @BeforeEach
    void start() {
        // Reset runs before the initialiser, so the mod starts from cleared state. The world id
        // sends merged roads to the shared snapshot cache.
        Host.reset();
        new AntiqueRoadFabric().onInitializeClient();
        MapSnapshotCache.setCurrentWorldId("world");
    }

    @Test
    void singleplayerBuildsOnTheComputeExecutor() throws Exception {
        // A compute still running when the player leaves its world is not merged into the next one.
        ServerLevel left = new ServerLevel();
        MapDataCollector.addRoad(left, Host.road(0, 50, 90, 50));
        Host.CLIENT.setConnection(new ClientPacketListener(), new IntegratedServer(Map.of(Level.OVERWORLD, left)));
        Host.scan(0, 0, 100, 100);
        // Resetting the fetcher and switching the world id is how leaving one world and joining
        // the next happens here. The first compute may still be running at that point.
        RoadFetcher.INSTANCE.reset();
        MapSnapshotCache.setCurrentWorldId("next");
        ServerLevel overworld = new ServerLevel();
        MapDataCollector.addRoad(overworld, NEAR);
        MapDataCollector.addRoad(overworld, Host.road(100_000, 100_000, 100_050, 100_000));
        Host.CLIENT.setConnection(new ClientPacketListener(), new IntegratedServer(Map.of(Level.OVERWORLD, overworld)));
        Host.scan(0, 0, 100, 100);
        // The build runs on the compute executor, so nothing is ready right after the scan.
        assertNull(RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD));
        // Waits at most 200 times 10 ms, running client tasks each time so that a finished compute
        // gets merged.
        for (int i = 0; i < 200 && RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD) == null; i++) {
            Thread.sleep(10);
            Host.CLIENT.runTasks();
        }
        // Only NEAR comes back. The road at 100,000 lies outside the scanned rectangle, and the
        // first world's road is not merged after the switch.
        assertEquals(List.of(NEAR), RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD).roadPolylines());
    }

    @Test
    void multiplayerRepliesAreMergedFromAnyThread() throws Exception {
        List<RequestRectPayload> requests = connectAndScan(0, 0, 100, 100);
        // A reply handled on another thread is only queued; it shows after the next runTasks.
        Thread network = new Thread(() -> Host.handToMixin(reply(requests.get(0), NEAR)));
        network.start();
        network.join();
        assertNull(RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD));
        Host.CLIENT.runTasks();
        assertEquals(List.of(NEAR), RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD).roadPolylines());

        List<BlockPos> other = Host.road(20, 40, 20, 90);
        // Handed over on the test's own thread, this reply shows without runTasks. The small scan
        // must have queued at least two requests.
        Host.handToMixin(reply(requests.get(1), other));
        // A sequence number that matches no request is dropped, so the list keeps only the two
        // answered roads.
        Host.handToMixin(new MapSnapshotPayload(12345, Host.OVERWORLD, Host.snapshot(Host.road(0, 0, 9, 9))));
        assertEquals(List.of(NEAR, other), RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD).roadPolylines());
    }

    @Test
    void requestsInFlightAndRetryTimes() throws Exception {
        List<RequestRectPayload> nearest = connectAndScan(0, 0, 2000, 2000);
        // With no replies yet, a wide scan sends exactly the in-flight limit, and the next scan
        // sends nothing.
        assertEquals(RoadFetcher.MAX_IN_FLIGHT, nearest.size());
        Host.scan(0, 0, 2000, 2000);
        assertTrue(roadweaver.sent.isEmpty());

        // A reconnect frees the quota; failed sends on a vanilla server then hold the nearest cells back.
        RoadFetcher.INSTANCE.reset();
        Host.CLIENT.setConnection(new ClientPacketListener(), null);
        Host.scan(0, 0, 2000, 2000);
        List<RequestRectPayload> next = connectAndScan(0, 0, 2000, 2000);
        assertEquals(RoadFetcher.MAX_IN_FLIGHT, next.size());
        // None of the first batch's cells comes back, because the failed vanilla sends put those
        // same nearest cells on hold.
        for (RequestRectPayload request : next) {
            assertTrue(nearest.stream().noneMatch(old -> old.minX() == request.minX() && old.minZ() == request.minZ()));
        }
    }

    @Test
    void fallbackStoreWithoutWorldIdAndAccessGuard() throws Exception {
        MapSnapshotCache.setCurrentWorldId(null);
        List<RequestRectPayload> requests = connectAndScan(0, 0, 100, 100);
        // This reply skips the mixin. With no world id, the fetcher keeps the road itself instead
        // of the snapshot cache, and reset drops it.
        RoadFetcher.INSTANCE.onSnapshotPayload(reply(requests.get(0), NEAR));
        assertEquals(List.of(NEAR), RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD).roadPolylines());
        assertNull(MapSnapshotCache.peek(Host.OVERWORLD));
        RoadFetcher.INSTANCE.reset();
        assertNull(RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD));

        ClientMapAccessGuard.setAllowed(false);
        // With map access denied, a scan queues no request.
        assertTrue(connectAndScan(0, 0, 100, 100).isEmpty());
    }

    private List<RequestRectPayload> connectAndScan(int minX, int minZ, int maxX, int maxZ) throws Exception {
        Host.CLIENT.setConnection(roadweaver, null);
        Host.scan(minX, minZ, maxX, maxZ);
        List<RequestRectPayload> requests = new ArrayList<>();
        while (!roadweaver.sent.isEmpty()) requests.add((RequestRectPayload) roadweaver.sent.remove());
        return requests;
    }

    private static MapSnapshotPayload reply(RequestRectPayload request, List<BlockPos> road) {
        // Echoing the request's sequence number and dimension is what ties the reply to its
        // request.
        return new MapSnapshotPayload(request.requestSeq(), request.dimension(), new MapSnapshot(List.of(road)));
    }
}
