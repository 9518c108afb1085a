// Stand-in for Minecraft's GuiGraphics (renderer, not rebuilt): its pose stack; flush() draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
    }
}
