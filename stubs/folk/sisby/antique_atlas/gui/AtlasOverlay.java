// Small working replacement for Antique Atlas's AtlasOverlay (outside code that can't be had here).
package folk.sisby.antique_atlas.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

public interface AtlasOverlay {
    /** Called for each frame of the atlas screen. */
    default void onScreenRender(AtlasScreenRenderContext ctx) {
    }

    /** Called for each frame of an atlas held in hand. */
    default void onRender(AtlasRenderContext ctx) {
    }

    record AtlasScreenRenderContext(AtlasRenderer screen, GuiGraphics context) {
    }

    record AtlasRenderContext(AtlasRenderer renderer, PoseStack matrices, MultiBufferSource vertexConsumers,
                              int light) {
    }
}
