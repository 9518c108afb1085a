/*
 * Holds the mod id and builds the resource location that the road overlay is registered under with
 * the atlas renderer.
 */
package zip.ldz.antique_road;

import net.minecraft.resources.ResourceLocation;

/** Shared constants. */
public final class AntiqueRoad {
    public static final String MOD_ID = "antique_road";

    private AntiqueRoad() {
    }

    public static ResourceLocation overlayId() {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, "roads");
    }
}
