package zip.ldz.antique_road;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.shiroha233.roadweaver.client.map.data.MapSnapshot;

/** Read-only view over RoadWeaver's road polylines for one snapshot, with rasters per grid size. */
public final class RoadIndex {
    /**
     * The shared empty index has no source, so isBuiltFrom(null) is true and a null snapshot
     * causes no rebuild.
     */
    public static final RoadIndex EMPTY = new RoadIndex(null, List.of());

    private final MapSnapshot source;
    private final List<int[][]> lines;
    /**
     * Rasters are filled lazily by raster() and keyed by grid size.
     */
    private final Map<Integer, RoadRaster> rasters = new HashMap<>();

    private RoadIndex(MapSnapshot source, List<int[][]> lines) {
        this.source = source;
        this.lines = lines;
    }

    /**
     * This is an identity check, so a new snapshot object always causes a rebuild, even when its
     * content is equal.
     */
    public boolean isBuiltFrom(MapSnapshot snapshot) { return source == snapshot; }
    public boolean isEmpty() { return lines.isEmpty(); }

    // Each distinct grid is rasterised once and kept for reuse.
    public RoadRaster raster(int grid) {
        return rasters.computeIfAbsent(grid, g -> RoadRaster.build(lines, g));
    }

    /**
     * Converts Minecraft polylines to two primitive arrays per line, skipping lines with fewer than
     * two points; O(total vertices).
     */
    public static RoadIndex build(MapSnapshot snapshot) {
        if (snapshot == null) return EMPTY;
        List<int[][]> lines = new ArrayList<>(snapshot.roadPolylines().size());
        for (List<BlockPos> road : snapshot.roadPolylines()) {
            int count = road.size();
            if (count < 2) continue;
            int[] xs = new int[count];
            int[] zs = new int[count];
            for (int i = 0; i < count; i++) {
                BlockPos pos = road.get(i);
                xs[i] = pos.getX();
                zs[i] = pos.getZ();
            }
            // Each line is stored as {xs, zs}, two arrays of equal length.
            lines.add(new int[][] {xs, zs});
        }
        // The list is copied so that the index cannot be changed through it.
        return new RoadIndex(snapshot, List.copyOf(lines));
    }
}
