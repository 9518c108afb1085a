// Stand-in for Blaze3D's VertexFormat (renderer, not rebuilt).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }
}
