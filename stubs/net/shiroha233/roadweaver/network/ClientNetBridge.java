// Small working replacement for RoadWeaver's ClientNetBridge (outside code that can't be had here).
package net.shiroha233.roadweaver.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.shiroha233.roadweaver.client.map.MapLoadPhase;

public final class ClientNetBridge {
    /** Sends a REQ_RECT payload through the connection; throws when there is none. */
    public static void requestSnapshot(int requestSeq, ResourceLocation dimension, MapLoadPhase phase, int lod,
                                       int minX, int minZ, int maxX, int maxZ) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Not connected");
        connection.send(new MapNetworkPayloads.RequestRectPayload(
                requestSeq, dimension, phase, lod, minX, minZ, maxX, maxZ));
    }
}
