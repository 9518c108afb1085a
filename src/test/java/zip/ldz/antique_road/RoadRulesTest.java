package zip.ldz.antique_road;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RoadRulesTest {
    @Test
    void cellsRoundDownNegativeAndKeepTheNearestAroundTheCenter() {
        List<RoadGeometry.Cell> negative = RoadGeometry.cells(-1, -1, 0, 0, 16, 0, 0, 100);
        assertEquals(new RoadGeometry.Cell(0, 0, 16), negative.get(0));
        assertTrue(negative.contains(new RoadGeometry.Cell(-1, -1, 16)));
        assertEquals(-16, new RoadGeometry.Cell(-1, -1, 16).minX());
        assertEquals(4, negative.size());

        // 100 x 100 cells are over the limit of 1600: a square of radius 20 around cell 50, 50 stays.
        List<RoadGeometry.Cell> limited = RoadGeometry.cells(0, 0, 1599, 1599, 16, 805, 805, 1600);
        assertEquals(41 * 41, limited.size());
        assertEquals(new RoadGeometry.Cell(50, 50, 16), limited.get(0));
        long last = 0;
        for (RoadGeometry.Cell cell : limited) {
            long distance = (long) (cell.cx() - 50) * (cell.cx() - 50) + (long) (cell.cz() - 50) * (cell.cz() - 50);
            assertTrue(distance >= last && Math.abs(cell.cx() - 50) <= 20 && Math.abs(cell.cz() - 50) <= 20);
            last = distance;
        }
    }

    @Test
    void rasterTracesCellsAndRingsThemWithEdges() {
        RoadRaster negative = RoadRaster.build(List.<int[][]>of(new int[][] {{-20, -1}, {-20, -1}}), 16);
        assertArrayEquals(new long[] {RoadRaster.pack(-2, -2), RoadRaster.pack(-1, -1)}, negative.path);
        assertEquals(-2, RoadRaster.cellX(negative.path[0]));
        assertEquals(-2, RoadRaster.cellZ(negative.path[0]));

        // (0,0) to (2,1) steps through (1,0); a second line far away is not joined to the first.
        RoadRaster diagonal = RoadRaster.build(List.of(new int[][] {{0, 32}, {0, 16}}, new int[][] {{160}, {0}}), 16);
        assertArrayEquals(new long[] {RoadRaster.pack(0, 0), RoadRaster.pack(1, 0), RoadRaster.pack(2, 1),
                RoadRaster.pack(10, 0)}, diagonal.path);
        // The 3x3 rings around the path, less the path: 14 cells around the first line, 8 around the second.
        assertEquals(22, diagonal.edge.length);
        assertTrue(Arrays.stream(diagonal.edge).noneMatch(cell -> Arrays.stream(diagonal.path).anyMatch(p -> p == cell)));
    }
}
