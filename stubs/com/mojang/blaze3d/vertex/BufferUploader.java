// Stand-in for Blaze3D's BufferUploader (renderer, not rebuilt): keeps the drawn meshes for the host to read.
package com.mojang.blaze3d.vertex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BufferUploader {
    public static final List<MeshData> DRAWN = new CopyOnWriteArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
    }
}
