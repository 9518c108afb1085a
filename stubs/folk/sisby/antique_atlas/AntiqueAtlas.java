// Small working replacement for Antique Atlas's main class (outside code that can't be had here).
package folk.sisby.antique_atlas;

import net.minecraft.resources.ResourceLocation;

public final class AntiqueAtlas {
    public static final String MOD_ID = "antique_atlas";

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
