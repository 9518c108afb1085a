/*
 * Rasterizes world-coordinate polylines onto a square grid of cells. build floors each vertex to a
 * cell and joins successive distinct cells of one line with trace. A hash set removes duplicate
 * cells while a list keeps them in first-visit order. A second pass then gathers the cells around
 * the path, and pack, cellX and cellZ convert cells to and from long keys.
 */
package zip.ldz.antique_road;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;

/**
 * 道路的栅格：在边长为 {@code grid} 的世界栅格上记录道路经过的格子（{@link #path}），
 * 以及其外围一圈的格子（{@link #edge}）。世界坐标用 {@link Math#floorDiv} 对齐到格子边界，
 * 相邻采样点所在格子之间用格子版 Bresenham 连成连续路径。
 *
 * <p>格子坐标打包成长整型作键。
 */
public final class RoadRaster {
    public final int grid;
    /** 真实道路走的格子，打包后的键。 */
    public final long[] path;
    /** 道路外围一圈、但不在 {@link #path} 里的格子，打包后的键。 */
    public final long[] edge;

    private RoadRaster(int grid, long[] path, long[] edge) {
        this.grid = grid;
        this.path = path;
        this.edge = edge;
    }

    /** 把格子坐标 {@code (cellX, cellZ)} 打包成一个长整型键。 */
    public static long pack(int cellX, int cellZ) {
        // The mask stops a negative cellZ from sign-extending into the upper half. For example,
        // pack(-1, -2) holds 0xFFFFFFFF above and 0xFFFFFFFE below, and cellX and cellZ recover -1
        // and -2.
        return (((long) cellX) << 32) | (cellZ & 0xFFFFFFFFL);
    }

    public static int cellX(long key) {
        return (int) (key >> 32);
    }

    public static int cellZ(long key) {
        return (int) key;
    }

    /** 由世界坐标折线（每条为 {@code {xs, zs}}）构建栅格；{@code grid} 为格子边长（世界方块）。 */
    public static RoadRaster build(List<int[][]> lines, int grid) {
        LongOpenHashSet pathSet = new LongOpenHashSet();
        LongArrayList path = new LongArrayList();
        for (int[][] line : lines) {
            int[] xs = line[0];
            int[] zs = line[1];
            // The previous cell resets for each line, so separate lines are never joined to each
            // other. zs must be at least as long as xs.
            int prevX = 0;
            int prevZ = 0;
            boolean hasPrev = false;
            for (int i = 0; i < xs.length; i++) {
                // floorDiv rounds toward negative infinity. With grid 16, x = -1 falls in cell -1,
                // whereas plain division would give 0 and merge it into cell 0.
                int cx = Math.floorDiv(xs[i], grid);
                int cz = Math.floorDiv(zs[i], grid);
                // The first vertex is added on its own. Later vertices in the same cell are
                // skipped, and a move to a new cell is traced from the previous cell, which is
                // already in the set.
                if (!hasPrev) {
                    add(pathSet, path, cx, cz);
                } else if (cx != prevX || cz != prevZ) {
                    trace(pathSet, path, prevX, prevZ, cx, cz);
                }
                prevX = cx;
                prevZ = cz;
                hasPrev = true;
            }
        }

        // 外围一圈：道路格子的 3x3 邻域里不属于路面的格子（四/八邻接都覆盖）。
        LongOpenHashSet edgeSet = new LongOpenHashSet();
        LongArrayList edge = new LongArrayList();
        // This runs only after every line has been traced, so pathSet is complete and no path cell
        // can enter edge.
        for (int i = 0, n = path.size(); i < n; i++) {
            long key = path.getLong(i);
            int cx = cellX(key);
            int cz = cellZ(key);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    long nk = pack(cx + dx, cz + dz);
                    if (!pathSet.contains(nk) && edgeSet.add(nk)) {
                        edge.add(nk);
                    }
                }
            }
        }
        return new RoadRaster(grid, path.toLongArray(), edge.toLongArray());
    }

    private static void add(LongOpenHashSet set, LongArrayList list, int cx, int cz) {
        long k = pack(cx, cz);
        if (set.add(k)) {
            list.add(k);
        }
    }

    /** 在两个格子之间（从 (x0,z0) 到 (x1,z1)，不含起点）画一条格子版 Bresenham。 */
    private static void trace(LongOpenHashSet set, LongArrayList list, int x0, int z0, int x1, int z1) {
        int dx = Math.abs(x1 - x0);
        int dz = Math.abs(z1 - z0);
        int sx = x0 < x1 ? 1 : -1;
        int sz = z0 < z1 ? 1 : -1;
        // err tracks the distance from the ideal line. When both tests pass in one iteration, x
        // and z step together, so consecutive cells may touch only at a corner.
        int err = dx - dz;
        int x = x0;
        int z = z0;
        // Tracing (0,0) to (2,1): dx=2, dz=1, err=1. The first pass moves x and adds (1,0). The
        // second pass moves both and adds (2,1), the end cell, then stops.
        while (x != x1 || z != z1) {
            int e2 = 2 * err;
            if (e2 > -dz) {
                err -= dz;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                z += sz;
            }
            add(set, list, x, z);
        }
    }
}
