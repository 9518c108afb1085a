/*
 * Hooks the start of the client's custom-payload handler and hands RoadWeaver map snapshot
 * payloads to RoadFetcher on the client thread. The callback is never cancelled, so the packet
 * still goes on to the handler's own processing. Other payload types pass through untouched.
 */
package zip.ldz.antique_road.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.shiroha233.roadweaver.network.MapNetworkPayloads;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import zip.ldz.antique_road.RoadFetcher;

/**
 * 注入 handleCustomPayload 的 HEAD（不 cancel），截获 RoadWeaver 的地图快照负载；
 * 不在主线程时转交主线程处理。
 */
@Mixin(value = ClientCommonPacketListenerImpl.class, priority = 100)
public abstract class ClientCommonPacketListenerImplMixin {
    @Inject(method = "handleCustomPayload(Lnet/minecraft/network/protocol/common/ClientboundCustomPayloadPacket;)V", at = @At("HEAD"))
    private void antiqueRoad$snapshotPayload(ClientboundCustomPayloadPacket packet, CallbackInfo ci) {
        if (packet.payload() instanceof MapNetworkPayloads.MapSnapshotPayload mapSnapshotPayload) {
            Minecraft client = Minecraft.getInstance();
            // On the client thread the snapshot is handled immediately, before the rest of the
            // handler. From any other thread the call is queued with execute, so onSnapshotPayload
            // always runs on the client thread.
            if (client.isSameThread()) {
                RoadFetcher.INSTANCE.onSnapshotPayload(mapSnapshotPayload);
            } else {
                client.execute(() -> RoadFetcher.INSTANCE.onSnapshotPayload(mapSnapshotPayload));
            }
        }
    }
}
