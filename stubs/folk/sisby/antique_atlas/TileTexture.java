// Small working replacement for Antique Atlas's TileTexture (outside code that can't be had here).
package folk.sisby.antique_atlas;

import net.minecraft.resources.ResourceLocation;

public record TileTexture(ResourceLocation id) {
}
