/*
 * Client entry point that loads road settings from the Fabric config directory, registers a road
 * overlay with the atlas renderer, lets the shared fetcher send requests only when the server
 * accepts rectangle requests, and resets the fetcher on join and disconnect.
 */
package zip.ldz.antique_road;

import folk.sisby.antique_atlas.gui.AtlasRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.shiroha233.roadweaver.network.MapNetworkPayloads;

public class AntiqueRoadFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        RoadConfig config = RoadConfig.load(FabricLoader.getInstance().getConfigDir());
        AtlasRenderer.registerOverlay(AntiqueRoad.overlayId(), new RoadOverlay(config));

        // Passed as a lambda so the check is re-run on each query, because what the server accepts
        // changes with each connection.
        RoadFetcher.INSTANCE.setCanSendRequests(
                () -> ClientPlayNetworking.canSend(MapNetworkPayloads.REQ_RECT)
        );

        // Resetting on both join and disconnect keeps one server's fetched state out of the next
        // session.
        ClientPlayConnectionEvents.JOIN.register(
                (handler, sender, client) -> RoadFetcher.INSTANCE.reset()
        );
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> RoadFetcher.INSTANCE.reset()
        );
    }
}
