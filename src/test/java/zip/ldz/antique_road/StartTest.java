/*
 * Starts the client mod once through its Fabric entry point and once through its NeoForge
 * constructor and setup event. Each test then runs one shared check, given that loader's own join
 * and leave events wrapped as runnables. Every test begins with Host.reset.
 */
package zip.ldz.antique_road;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import folk.sisby.antique_atlas.gui.AtlasRenderer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.shiroha233.roadweaver.network.MapNetworkPayloads;
import net.shiroha233.roadweaver.network.MapNetworkPayloads.RequestRectPayload;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartTest {
    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void fabric() throws Exception {
        new AntiqueRoadFabric().onInitializeClient();
        // The lambdas read Host.CLIENT's connection when they run, so each fire passes whichever
        // listener assertStart set last.
        assertStart(() -> ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(
                        Host.CLIENT.getConnection(), null, Host.CLIENT)),
                () -> ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(
                        Host.CLIENT.getConnection(), Host.CLIENT)));
    }

    @Test
    void neoForge() throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        new AntiqueRoadNeoForge(modBus);
        modBus.post(new FMLClientSetupEvent());
        // The setup work waits for the client thread.
        assertNull(AtlasRenderer.OVERLAYS.get(AntiqueRoad.overlayId()));
        // Running the queued tasks on this thread performs the deferred setup, and only after that
        // is the overlay present.
        Host.CLIENT.runTasks();
        assertStart(() -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn()),
                () -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()));
    }

    /** The overlay is registered; requests go only to a server with the channel; join and leave drop old replies. */
    private static void assertStart(Runnable join, Runnable leave) throws InterruptedException {
        assertInstanceOf(RoadOverlay.class, AtlasRenderer.OVERLAYS.get(AntiqueRoad.overlayId()));
        ClientPacketListener vanilla = new ClientPacketListener();
        // A null integrated server marks this as a remote server, and its listener declares no
        // channels.
        Host.CLIENT.setConnection(vanilla, null);
        join.run();
        Host.scan(0, 0, 100, 100);
        // The REQ_RECT channel isn't declared, so nothing may have been sent.
        assertTrue(vanilla.sent.isEmpty());
        // There are two rounds: one joins again and one leaves between sending a request and
        // answering it.
        for (Runnable reset : List.of(join, leave)) {
            ClientPacketListener roadweaver = new ClientPacketListener(MapNetworkPayloads.REQ_RECT);
            Host.CLIENT.setConnection(roadweaver, null);
            join.run();
            Host.scan(0, 0, 100, 100);
            // remove() throws if no request was sent, and the cast fails if another payload came
            // first; either way the test fails.
            RequestRectPayload request = (RequestRectPayload) roadweaver.sent.remove();
            reset.run();
            // The reply carries the request's own sequence number and a road, so the null asserted
            // below checks the join or leave in between, not a mismatched sequence.
            RoadFetcher.INSTANCE.onSnapshotPayload(new MapNetworkPayloads.MapSnapshotPayload(
                    request.requestSeq(), Host.OVERWORLD, Host.snapshot(Host.road(0, 0, 50, 0))));
            assertNull(RoadFetcher.INSTANCE.snapshot(Host.OVERWORLD));
        }
    }
}
