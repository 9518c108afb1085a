// Stand-in for Blaze3D's BufferBuilder (renderer, not rebuilt): records each vertex's position through the
// matrix, its colour and its light.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final List<MeshData.Vertex> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(new MeshData.Vertex(pose.transformPosition(x, y, z, new Vector3f())));
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        vertices.get(vertices.size() - 1).color = new float[] {red, green, blue, alpha};
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        vertices.get(vertices.size() - 1).light = light;
        return this;
    }

    /** Null when no vertex was added. */
    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(mode, List.copyOf(vertices));
    }
}
