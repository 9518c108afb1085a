/*
 * Checks what the road overlay draws on the atlas screen and on the held atlas. Each test starts
 * with one road merged into the overworld's snapshot cache and a few explored tiles. It then
 * renders through onScreenRender or onRender and inspects vertex colours, positions and light. The
 * overlay reads the test's own config instance, so a field set between renders changes the next
 * one.
 */
package zip.ldz.antique_road;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import folk.sisby.antique_atlas.AntiqueAtlas;
import folk.sisby.antique_atlas.TileTexture;
import folk.sisby.antique_atlas.WorldAtlasData;
import folk.sisby.antique_atlas.gui.AtlasOverlay;
import folk.sisby.antique_atlas.gui.AtlasRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.Level;
import net.shiroha233.roadweaver.client.map.MapLoadPhase;
import net.shiroha233.roadweaver.client.map.MapViewportController.RequestRect;
import net.shiroha233.roadweaver.client.map.data.MapSnapshotCache;
import net.shiroha233.roadweaver.client.map.data.MapSnapshotStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RoadOverlayTest {
    private final RoadConfig config = new RoadConfig();
    /**
     * This overlay shares the config above, so its fields can be changed from the tests.
     */
    private final RoadOverlay overlay = new RoadOverlay(config);
    private final WorldAtlasData explored = new WorldAtlasData();
    /** Book at 10,20; a 100x80 px map at one pixel a block around 0,0; 8-block cells. */
    private final AtlasRenderer atlas = new AtlasRenderer(Level.OVERWORLD, 10, 20, 100, 80, 0, 0, 1, 8, explored);

    @BeforeEach
    void fetchedRoads() {
        Host.reset();
        MapSnapshotCache.setCurrentWorldId("world");
        MapSnapshotStore store = MapSnapshotCache.store(Host.OVERWORLD);
        store.merge(MapLoadPhase.ROADS, new RequestRect(-512, -512, 511, 511),
                Host.snapshot(Host.road(-200, 3, 200, 3, 200, 30)));
        MapSnapshotCache.putStoreSnapshot(Host.OVERWORLD, store);
        // Tiles west of x = 0 are explored, as is a cloud tile east of it.
        for (int x = -4; x < 0; x++) {
            for (int z = -3; z < 3; z++) explored.setTile(x, z, new TileTexture(AntiqueAtlas.id("plains")));
        }
        // With 8-block cells, this tile covers world x 8 to 15. The onlyExplored check shows that
        // it is not counted as explored.
        explored.setTile(1, 0, new TileTexture(AntiqueAtlas.id("clouds")));
    }

    @Test
    void screenDrawsOutlineThenRoadInsideTheMap() {
        config.onlyExplored = false;
        List<MeshData.Vertex> vertices = drawScreen();
        int firstRoad = 0;
        while (Arrays.equals(rgb(vertices.get(firstRoad)), config.ink())) firstRoad++;
        assertTrue(firstRoad > 0 && firstRoad % 4 == 0);
        for (MeshData.Vertex vertex : vertices.subList(firstRoad, vertices.size())) {
            assertArrayEquals(config.road(), rgb(vertex));
        }
        for (MeshData.Vertex vertex : vertices) {
            // The clip rectangle, relative to the book's corner.
            assertTrue(vertex.position.x >= 17 && vertex.position.x <= 117, "x " + vertex.position.x);
            assertTrue(vertex.position.y >= 11 && vertex.position.y <= 91, "y " + vertex.position.y);
        }
        // 67 is 17 plus half the 100 px width, the screen x of world x 0. With the filter off,
        // part of the road lies east of it.
        assertTrue(vertices.stream().anyMatch(vertex -> vertex.position.x > 67));

        // Book x 67 is world x 0: east of it the tiles are unexplored or clouds.
        config.onlyExplored = true;
        assertTrue(drawScreen().stream().allMatch(vertex -> vertex.position.x <= 67));

        config.enabled = false;
        BufferUploader.DRAWN.clear();
        overlay.onScreenRender(new AtlasOverlay.AtlasScreenRenderContext(atlas, new GuiGraphics()));
        // When disabled, the overlay uploads no mesh at all.
        assertTrue(BufferUploader.DRAWN.isEmpty());
    }

    @Test
    void heldAtlasUsesTheBufferSourceAndLight() {
        BufferBuilder buffer = new BufferBuilder(VertexFormat.Mode.QUADS);
        overlay.onRender(new AtlasOverlay.AtlasRenderContext(atlas, new PoseStack(), type -> buffer, 0xF000F0));
        List<MeshData.Vertex> vertices = buffer.build().vertices();
        assertEquals(0, vertices.size() % 4);
        // Every vertex carries the light value passed in the context.
        assertTrue(vertices.stream().allMatch(vertex -> vertex.light == 0xF000F0));

        // With no buffer source, nothing is uploaded directly either.
        overlay.onRender(new AtlasOverlay.AtlasRenderContext(atlas, new PoseStack(), null, 0xF000F0));
        assertTrue(BufferUploader.DRAWN.isEmpty());
        config.showOnHandheldAtlas = false;
        BufferBuilder unused = new BufferBuilder(VertexFormat.Mode.QUADS);
        overlay.onRender(new AtlasOverlay.AtlasRenderContext(atlas, new PoseStack(), type -> unused, 0xF000F0));
        // When hidden on the held atlas, nothing goes into the buffer, so build returns null.
        assertNull(unused.build());
    }

    private List<MeshData.Vertex> drawScreen() {
        BufferUploader.DRAWN.clear();
        overlay.onScreenRender(new AtlasOverlay.AtlasScreenRenderContext(atlas, new GuiGraphics()));
        // Outline and road quads arrive in a single upload per screen render.
        assertEquals(1, BufferUploader.DRAWN.size());
        return BufferUploader.DRAWN.get(0).vertices();
    }

    private static float[] rgb(MeshData.Vertex vertex) {
        return Arrays.copyOf(vertex.color, 3);
    }
}
