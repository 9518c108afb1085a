// Small working replacement for RoadWeaver's MapNetworkPayloads (outside code that can't be had here).
package net.shiroha233.roadweaver.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.shiroha233.roadweaver.client.map.MapLoadPhase;
import net.shiroha233.roadweaver.client.map.data.MapSnapshot;

public final class MapNetworkPayloads {
    public static final CustomPacketPayload.Type<RequestRectPayload> REQ_RECT =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("roadweaver", "map_req_rect"));

    /** Client to server: the map data of one phase in a rect (inclusive block bounds). */
    public record RequestRectPayload(int requestSeq, ResourceLocation dimension, MapLoadPhase phase, int lod,
                                     int minX, int minZ, int maxX, int maxZ) implements CustomPacketPayload {
    }

    /** Server to client: the answer to the request with that sequence number. */
    public record MapSnapshotPayload(int requestSeq, ResourceLocation dimension, MapSnapshot snapshot)
            implements CustomPacketPayload {
    }
}
