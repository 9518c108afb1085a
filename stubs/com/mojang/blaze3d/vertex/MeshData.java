// Stand-in for Blaze3D's MeshData (renderer, not rebuilt): the recorded vertices.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.joml.Vector3f;

public record MeshData(VertexFormat.Mode mode, List<Vertex> vertices) {
    public static final class Vertex {
        public final Vector3f position;
        public float[] color;
        public int light;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }
}
