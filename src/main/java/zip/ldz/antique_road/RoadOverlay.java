/*
 * Draws roads on the atlas as filled grid squares. Each frame it asks the fetcher for data around
 * the visible map, rebuilds the road index when the snapshot object changes, and rasterises the
 * index at the atlas tile size. The raster's edge cells become outline quads and its path cells
 * become road quads, clipped to the map area. The screen path flushes pending atlas drawing and
 * draws immediately with the position-colour shader. The handheld path writes into the supplied
 * buffer source with light. Outline quads are emitted before road quads, and both quad buffers are
 * reused across frames.
 */
package zip.ldz.antique_road;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import folk.sisby.antique_atlas.AntiqueAtlas;
import folk.sisby.antique_atlas.TileTexture;
import folk.sisby.antique_atlas.WorldAtlasData;
import folk.sisby.antique_atlas.gui.AtlasOverlay;
import folk.sisby.antique_atlas.gui.AtlasRenderer;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.shiroha233.roadweaver.client.map.ClientMapAccessGuard;
import net.shiroha233.roadweaver.client.map.data.MapSnapshot;

import org.joml.Matrix4f;

/**
 * Draws RoadWeaver roads on the Antique Atlas map: on the atlas screen and, when enabled, on a
 * held atlas.
 */
public final class RoadOverlay implements AtlasOverlay {
    /**
     * Depth for handheld outline quads; road quads are placed 0.001 further along z.
     */
    private static final float HANDHELD_Z = -0.01F;
    /**
     * When onlyExplored is on, a tile with this id counts as unexplored and its cells are skipped.
     */
    private static final ResourceLocation CLOUDS = AntiqueAtlas.id("clouds");

    private final RoadConfig config;
    /**
     * Rebuilt only when the fetcher's snapshot is a different object, so each raster built for it
     * is reused frame to frame.
     */
    private RoadIndex index = RoadIndex.EMPTY;
    /**
     * Cleared at the start of each draw and refilled with four x/y corners per quad.
     */
    private final RoadGeometry.FloatBuf outlineQuads = new RoadGeometry.FloatBuf();
    private final RoadGeometry.FloatBuf lineQuads = new RoadGeometry.FloatBuf();

    public RoadOverlay(RoadConfig config) {
        this.config = config;
    }

    @Override
    public void onScreenRender(AtlasOverlay.AtlasScreenRenderContext ctx) {
        if (!config.enabled) return;
        // Flush the atlas drawing queued so far before drawing roads with the tesselator.
        ctx.context().flush();
        draw(ctx.screen(), ctx.context().pose(), null, 0);
    }

    @Override
    public void onRender(AtlasOverlay.AtlasRenderContext ctx) {
        // Handheld rendering needs a buffer source; without one nothing is drawn.
        if (ctx.vertexConsumers() == null || !config.enabled || !config.showOnHandheldAtlas) return;
        draw(ctx.renderer(), ctx.matrices(), ctx.vertexConsumers(), ctx.light());
    }

    private void draw(AtlasRenderer atlas, PoseStack pose, MultiBufferSource buffers, int light) {
        ResourceLocation dimension = atlas.dim().location();
        if (!RoadFetcher.isRoadDimension(dimension) || !ClientMapAccessGuard.isAllowedOrUnknown()) return;

        int originX = atlas.bookX();
        int originY = atlas.bookY();
        // The clip rectangle is relative to the book origin: offset by 17 and 11 and sized to the
        // map area.
        float clipX0 = 17;
        float clipY0 = 11;
        float clipX1 = clipX0 + atlas.mapWidth();
        float clipY1 = clipY0 + atlas.mapHeight();
        // The clip corners are converted to world coordinates, then ordered with min and max in
        // case an axis runs the other way on screen.
        int worldX0 = atlas.screenXToWorldX(originX + clipX0);
        int worldX1 = atlas.screenXToWorldX(originX + clipX1);
        int worldZ0 = atlas.screenYToWorldZ(originY + clipY0);
        int worldZ1 = atlas.screenYToWorldZ(originY + clipY1);
        int worldMinX = Math.min(worldX0, worldX1);
        int worldMinZ = Math.min(worldZ0, worldZ1);
        int worldMaxX = Math.max(worldX0, worldX1);
        int worldMaxZ = Math.max(worldZ0, worldZ1);
        RoadFetcher.INSTANCE.update(dimension, worldMinX, worldMinZ, worldMaxX, worldMaxZ);

        MapSnapshot snapshot = RoadFetcher.INSTANCE.snapshot(dimension);
        // An identity comparison, so a store that publishes a new snapshot object triggers a
        // rebuild.
        if (!index.isBuiltFrom(snapshot)) index = RoadIndex.build(snapshot);
        if (index.isEmpty()) return;

        // Screen position relative to the book is origin + world * scale. For example, if world 0
        // maps 100 pixels right of the book and world 1 maps 100.5, then world x 20 lands at 110.
        float originScreenX = (float) (atlas.worldXToScreenX(0.0) - originX);
        float originScreenY = (float) (atlas.worldZToScreenY(0.0) - originY);
        float scaleX = (float) (atlas.worldXToScreenX(1.0) - atlas.worldXToScreenX(0.0));
        float scaleY = (float) (atlas.worldZToScreenY(1.0) - atlas.worldZToScreenY(0.0));
        // The tile size, at least 1, is the raster cell size in world units. The visible cell
        // range is widened by one cell per side so cells cut by the view edge are kept.
        int grid = Math.max(1, atlas.tileChunks());
        RoadRaster raster = index.raster(grid);
        int minCellX = Math.floorDiv(worldMinX, grid) - 1;
        int maxCellX = Math.floorDiv(worldMaxX, grid) + 1;
        int minCellZ = Math.floorDiv(worldMinZ, grid) - 1;
        int maxCellZ = Math.floorDiv(worldMaxZ, grid) + 1;
        // The world atlas data is only looked up when drawing is limited to explored tiles; null
        // disables the check in collect().
        WorldAtlasData worldData = config.onlyExplored ? atlas.worldAtlasData() : null;

        outlineQuads.clear();
        lineQuads.clear();
        float[] clip = {clipX0, clipY0, clipX1, clipY1};
        collect(raster.edge, raster.grid, outlineQuads, worldData, originScreenX,
                originScreenY, scaleX, scaleY, minCellX, maxCellX, minCellZ, maxCellZ, clip);
        collect(raster.path, raster.grid, lineQuads, worldData, originScreenX,
                originScreenY, scaleX, scaleY, minCellX, maxCellX, minCellZ, maxCellZ, clip);
        // With no visible road cells, no draw call is made.
        if (outlineQuads.size == 0 && lineQuads.size == 0) return;

        Matrix4f matrix = pose.last().pose();
        // A null buffer source means the atlas-screen path, which draws at once.
        if (buffers == null) {
            drawImmediate(matrix);
        } else {
            VertexConsumer consumer = buffers.getBuffer(RenderType.textBackgroundSeeThrough());
            // Outline first, then the road at a slightly different depth.
            emit(consumer, matrix, outlineQuads, config.ink(), HANDHELD_Z, true, light);
            emit(consumer, matrix, lineQuads, config.road(), HANDHELD_Z - 0.001F, true, light);
        }
    }

    private static void collect(long[] cells, int grid, RoadGeometry.FloatBuf out, WorldAtlasData world,
                                float originX, float originY, float scaleX, float scaleY,
                                int minCellX, int maxCellX, int minCellZ, int maxCellZ, float[] clip) {
        // A sentinel meaning no tile has been looked up yet.
        long cachedTile = Long.MIN_VALUE;
        boolean explored = false;
        for (long cellKey : cells) {
            int cellX = RoadRaster.cellX(cellKey);
            int cellZ = RoadRaster.cellZ(cellKey);
            // Cells outside the padded visible range are skipped before any screen math.
            if (cellX < minCellX || cellX > maxCellX || cellZ < minCellZ || cellZ > maxCellZ) continue;
            // For example, with cellX=3, grid=16, scaleX=0.5 and originX=10, the cell spans x 34
            // to 42.
            float x0 = originX + cellX * grid * scaleX;
            float x1 = originX + (cellX + 1) * grid * scaleX;
            float y0 = originY + cellZ * grid * scaleY;
            float y1 = originY + (cellZ + 1) * grid * scaleY;
            // Skip cells outside the viewport before any tile lookup.
            if (!RoadGeometry.overlaps(clip, x0, y0, x1, y1)) continue;
            if (world != null) {
                // Tiles are 16 world units wide, and floorDiv keeps negatives correct: cellX=-1
                // with grid=8 gives tile -1.
                int tileX = Math.floorDiv(cellX * grid, 16);
                int tileZ = Math.floorDiv(cellZ * grid, 16);
                long tileKey = RoadRaster.pack(tileX, tileZ);
                // Reuse the previous lookup while consecutive cells fall in the same chunk.
                if (tileKey != cachedTile) {
                    cachedTile = tileKey;
                    TileTexture tile = world.getTile(tileX, tileZ);
                    explored = tile != null && !CLOUDS.equals(tile.id());
                }
                if (!explored) continue;
            }
            // The quad is clamped to the clip rectangle so partly visible cells do not spill
            // outside the map.
            RoadGeometry.rect(out,
                    Math.max(x0, clip[0]), Math.max(y0, clip[1]),
                    Math.min(x1, clip[2]), Math.min(y1, clip[3]));
        }
    }

    private void drawImmediate(Matrix4f matrix) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        emit(builder, matrix, outlineQuads, config.ink(), 0, false, 0);
        emit(builder, matrix, lineQuads, config.road(), 0, false, 0);
        MeshData mesh = builder.build();
        // The mesh is only drawn when the builder produced one.
        if (mesh != null) BufferUploader.drawWithShader(mesh);
        RenderSystem.disableBlend();
    }

    private static void emit(VertexConsumer consumer, Matrix4f matrix, RoadGeometry.FloatBuf quads,
                             float[] rgb, float z, boolean withLight, int light) {
        // Reads the buffer as x/y pairs. Every four vertices form one quad, matching the QUADS
        // mode and the four corners written by rect().
        for (int i = 0; i + 1 < quads.size; i += 2) {
            VertexConsumer vertex = consumer
                    .addVertex(matrix, quads.data[i], quads.data[i + 1], z)
                    .setColor(rgb[0], rgb[1], rgb[2], 1.0F);
            if (withLight) vertex.setLight(light);
        }
    }
}
