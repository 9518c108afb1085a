// Small working replacement for Antique Atlas's AtlasRenderer (outside code that can't be had here): keeps the
// registered overlays and calls them for each frame; maps world blocks to screen pixels and back. The map area
// starts 17,11 px inside the book at bookX,bookY; centerX/centerZ is the world block at its middle, scale pixels per block.
package folk.sisby.antique_atlas.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import folk.sisby.antique_atlas.WorldAtlasData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record AtlasRenderer(ResourceKey<Level> dim, int bookX, int bookY, int mapWidth, int mapHeight,
                            double centerX, double centerZ, double scale, int tileChunks,
                            WorldAtlasData worldAtlasData) {
    public static final Map<ResourceLocation, AtlasOverlay> OVERLAYS = new LinkedHashMap<>();
    private static final int MAP_X = 17;
    private static final int MAP_Y = 11;

    public static void registerOverlay(ResourceLocation id, AtlasOverlay overlay) {
        OVERLAYS.put(id, overlay);
    }

    public double worldXToScreenX(double x) {
        return bookX + MAP_X + mapWidth / 2.0 + (x - centerX) * scale;
    }

    public double worldZToScreenY(double z) {
        return bookY + MAP_Y + mapHeight / 2.0 + (z - centerZ) * scale;
    }

    public int screenXToWorldX(double x) {
        return (int) Math.floor(centerX + (x - bookX - MAP_X - mapWidth / 2.0) / scale);
    }

    public int screenYToWorldZ(double y) {
        return (int) Math.floor(centerZ + (y - bookY - MAP_Y - mapHeight / 2.0) / scale);
    }

    /** Host: one frame of the atlas screen; overlays draw relative to the book's corner. */
    public void renderScreen(GuiGraphics graphics) {
        graphics.pose().last().pose().translate(bookX, bookY, 0);
        OVERLAYS.values().forEach(overlay -> overlay.onScreenRender(
                new AtlasOverlay.AtlasScreenRenderContext(this, graphics)));
        graphics.pose().last().pose().translate(-bookX, -bookY, 0);
    }

    /** Host: one frame of the atlas held in hand. */
    public void renderHeld(PoseStack matrices, MultiBufferSource buffers, int light) {
        OVERLAYS.values().forEach(overlay -> overlay.onRender(
                new AtlasOverlay.AtlasRenderContext(this, matrices, buffers, light)));
    }
}
