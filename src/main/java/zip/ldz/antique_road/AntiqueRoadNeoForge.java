/*
 * Client-only entrypoint that wires the road overlay into the atlas renderer and drives the shared
 * fetcher's lifecycle. The setup work is queued with enqueueWork: it loads the config, registers
 * one RoadOverlay, and installs the predicate the fetcher checks before sending network requests.
 * Logging in and logging out both reset the fetcher, so pending requests, retry times and fallback
 * snapshots from one connection are dropped before the next.
 */
package zip.ldz.antique_road;

import folk.sisby.antique_atlas.gui.AtlasRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.shiroha233.roadweaver.network.MapNetworkPayloads;

/**
 * NeoForge client entrypoint: registers the overlay, lets the fetcher send requests only while the
 * connection has RoadWeaver's request channel, and resets the fetcher on login and logout.
 */
@Mod(value = AntiqueRoad.MOD_ID, dist = Dist.CLIENT)
public final class AntiqueRoadNeoForge {
    public AntiqueRoadNeoForge(IEventBus modBus) {
        modBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(() -> {
            RoadConfig config = RoadConfig.load(FMLPaths.CONFIGDIR.get());
            AtlasRenderer.registerOverlay(AntiqueRoad.overlayId(), new RoadOverlay(config));
            // The predicate is evaluated each time a request is attempted, so a connection without
            // the request channel makes request() report failure and the cell then waits the
            // longer retry delay.
            RoadFetcher.INSTANCE.setCanSendRequests(() -> {
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                return connection != null && connection.hasChannel(MapNetworkPayloads.REQ_RECT);
            });
        }));
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> RoadFetcher.INSTANCE.reset());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> RoadFetcher.INSTANCE.reset());
    }
}
