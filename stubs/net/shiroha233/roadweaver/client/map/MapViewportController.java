// Small working replacement for RoadWeaver's MapViewportController (outside code that can't be had here).
package net.shiroha233.roadweaver.client.map;

import java.util.ArrayList;
import java.util.List;

public final class MapViewportController {
    /** Inclusive block bounds. */
    public record RequestRect(int minX, int minZ, int maxX, int maxZ) {
    }

    /** The parts of {@code rect} that no loaded rect covers. */
    public static List<RequestRect> missingRects(RequestRect rect, List<RequestRect> loaded) {
        List<RequestRect> missing = List.of(rect);
        for (RequestRect cover : loaded) {
            List<RequestRect> rest = new ArrayList<>();
            for (RequestRect part : missing) subtract(part, cover, rest);
            missing = rest;
        }
        return missing;
    }

    private static void subtract(RequestRect r, RequestRect c, List<RequestRect> out) {
        if (c.maxX() < r.minX() || c.minX() > r.maxX() || c.maxZ() < r.minZ() || c.minZ() > r.maxZ()) {
            out.add(r);
            return;
        }
        if (c.minX() > r.minX()) out.add(new RequestRect(r.minX(), r.minZ(), c.minX() - 1, r.maxZ()));
        if (c.maxX() < r.maxX()) out.add(new RequestRect(c.maxX() + 1, r.minZ(), r.maxX(), r.maxZ()));
        int minX = Math.max(r.minX(), c.minX());
        int maxX = Math.min(r.maxX(), c.maxX());
        if (c.minZ() > r.minZ()) out.add(new RequestRect(minX, r.minZ(), maxX, c.minZ() - 1));
        if (c.maxZ() < r.maxZ()) out.add(new RequestRect(minX, c.maxZ() + 1, maxX, r.maxZ()));
    }
}
