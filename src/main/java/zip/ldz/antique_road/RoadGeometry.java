package zip.ldz.antique_road;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Pure road-map math, independent from Minecraft and Atlas classes. */
public final class RoadGeometry {
    private RoadGeometry() {
    }

    /** Growable float buffer, reused by clearing. */
    public static final class FloatBuf {
        public float[] data = new float[1024];
        public int size;

        public void add(float value) {
            // Capacity doubles when the buffer is full, for example from 1024 to 2048 floats.
            // clear() keeps the grown array.
            if (size == data.length) data = Arrays.copyOf(data, data.length * 2);
            data[size++] = value;
        }

        public void clear() {
            size = 0;
        }
    }

    /** Tests whether a screen-space rectangle overlaps the clip rectangle {x0, y0, x1, y1}. */
    public static boolean overlaps(float[] clip, float x0, float y0, float x1, float y1) {
        // The comparisons are strict, so a rectangle that only touches a clip edge does not count
        // as overlapping.
        return x1 > clip[0] && x0 < clip[2] && y1 > clip[1] && y0 < clip[3];
    }

    /** Appends the four corners of an axis-aligned quad as x/y pairs. */
    public static void rect(FloatBuf out, float x0, float y0, float x1, float y1) {
        out.add(x0); out.add(y0);
        out.add(x0); out.add(y1);
        out.add(x1); out.add(y1);
        out.add(x1); out.add(y0);
    }

    /**
     * Bounds are inclusive. With size 512, cx = 1 spans blocks 512..1023 and cx = -1 spans
     * -512..-1.
     */
    public record Cell(int cx, int cz, int size) {
        public int minX() { return cx * size; }
        public int minZ() { return cz * size; }
        public int maxX() { return cx * size + size - 1; }
        public int maxZ() { return cz * size + size - 1; }
    }

    /**
     * Lists the cells covering the area, nearest to the center first; above the limit only a square
     * around the center cell is kept.
     */
    public static List<Cell> cells(int minX, int minZ, int maxX, int maxZ, int size, int centerX, int centerZ,
                                   int maxCells) {
        // floorDiv rounds negative coordinates down, so block -1 falls in cell -1 and not in cell
        // 0.
        int c0x = Math.floorDiv(minX, size);
        int c1x = Math.floorDiv(maxX, size);
        int c0z = Math.floorDiv(minZ, size);
        int c1z = Math.floorDiv(maxZ, size);
        // The count is a long so that very wide areas cannot overflow int.
        long count = (long) (c1x - c0x + 1) * (c1z - c0z + 1);
        int centerCellX = Math.floorDiv(centerX, size);
        int centerCellZ = Math.floorDiv(centerZ, size);
        if (count > maxCells) {
            // A limit of 1600 gives radius 20, which means up to 41 by 41 cells around the center.
            int radius = (int) Math.max(1, Math.sqrt(maxCells) / 2);
            c0x = Math.max(c0x, centerCellX - radius);
            c1x = Math.min(c1x, centerCellX + radius);
            c0z = Math.max(c0z, centerCellZ - radius);
            c1z = Math.min(c1z, centerCellZ + radius);
        }
        List<Cell> out = new ArrayList<>();
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) out.add(new Cell(cx, cz, size));
        }
        out.sort(Comparator.comparingLong(cell -> {
            long dx = cell.cx() - centerCellX;
            long dz = cell.cz() - centerCellZ;
            return dx * dx + dz * dz;
        }));
        return out;
    }
}
