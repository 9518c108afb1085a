// Stand-in for Minecraft's GameRenderer (renderer, not rebuilt): there are no shaders here.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static Object getPositionColorShader() {
        return null;
    }
}
