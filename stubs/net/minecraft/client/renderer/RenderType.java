// Stand-in for Minecraft's RenderType (renderer, not rebuilt).
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType TEXT_BACKGROUND_SEE_THROUGH = new RenderType();

    public static RenderType textBackgroundSeeThrough() {
        return TEXT_BACKGROUND_SEE_THROUGH;
    }
}
