// Small working replacement for Antique Atlas's WorldAtlasData (outside code that can't be had here): the
// explored tiles, one per 16-block chunk.
package folk.sisby.antique_atlas;

import java.util.HashMap;
import java.util.Map;

public class WorldAtlasData {
    private final Map<Long, TileTexture> tiles = new HashMap<>();

    /** Null where the tile is unexplored. */
    public TileTexture getTile(int x, int z) {
        return tiles.get(key(x, z));
    }

    /** Host: the player explored this tile. */
    public void setTile(int x, int z, TileTexture tile) {
        tiles.put(key(x, z), tile);
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
