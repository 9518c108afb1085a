/*
 * Gives the tests one way into the client state kept in static singletons. All of it is wiped
 * between tests, and each fetch waits out the fetcher's scan interval first. Replies reach the
 * fetcher only through the mixin's injected method, found by its @Inject annotation as in the
 * example program.
 */
package zip.ldz.antique_road;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferUploader;

import folk.sisby.antique_atlas.gui.AtlasRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.shiroha233.roadweaver.client.map.ClientMapAccessGuard;
import net.shiroha233.roadweaver.client.map.data.MapSnapshot;
import net.shiroha233.roadweaver.client.map.data.MapSnapshotCache;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import zip.ldz.antique_road.mixin.ClientCommonPacketListenerImplMixin;

/** The host's part in the tests: shared state reset, fetch scans, payloads handed to the mixin handler. */
final class Host {
    static final ResourceLocation OVERWORLD = Level.OVERWORLD.location();
    static final Minecraft CLIENT = Minecraft.getInstance();

    static void reset() {
        // The connection is dropped and queued tasks are run first, so work they queue is finished
        // before the caches and the fetcher are cleared.
        CLIENT.setConnection(null, null);
        CLIENT.runTasks();
        MapSnapshotCache.setCurrentWorldId(null);
        ClientMapAccessGuard.setAllowed(null);
        AtlasRenderer.OVERLAYS.clear();
        BufferUploader.DRAWN.clear();
        RoadFetcher.INSTANCE.reset();
        // The fetcher's send check is replaced with one that always answers false.
        RoadFetcher.INSTANCE.setCanSendRequests(() -> false);
    }

    /** One fetch over the area, after the fetcher's scan interval. */
    static void scan(int minX, int minZ, int maxX, int maxZ) throws InterruptedException {
        // Sleeping the whole interval first keeps the update from coming too soon after the last
        // scan, at the cost of that delay on every scan.
        Thread.sleep(RoadFetcher.SCAN_INTERVAL_MS);
        RoadFetcher.INSTANCE.update(OVERWORLD, minX, minZ, maxX, maxZ);
    }

    /** A road through the given x, z pairs. */
    static List<BlockPos> road(int... xz) {
        BlockPos[] points = new BlockPos[xz.length / 2];
        // A trailing unpaired value is dropped, and each point is placed at y 64.
        for (int i = 0; i < points.length; i++) points[i] = new BlockPos(xz[2 * i], 64, xz[2 * i + 1]);
        return List.of(points);
    }

    static MapSnapshot snapshot(List<BlockPos> road) {
        return new MapSnapshot(List.of(road));
    }

    /** Calls the mixin's injected method as Mixin would at the head of handleCustomPayload. */
    static void handToMixin(CustomPacketPayload payload) {
        try {
            Method handler = Arrays.stream(ClientCommonPacketListenerImplMixin.class.getDeclaredMethods())
                    .filter(method -> method.isAnnotationPresent(Inject.class)).findFirst().orElseThrow();
            handler.setAccessible(true);
            handler.invoke(new ClientCommonPacketListenerImplMixin() { }, new ClientboundCustomPayloadPacket(payload),
                    new CallbackInfo("handleCustomPayload", false));
        } catch (ReflectiveOperationException exception) {
            // Any reflection failure fails the test, including an exception thrown by the handler
            // itself.
            throw new AssertionError(exception);
        }
    }
}
