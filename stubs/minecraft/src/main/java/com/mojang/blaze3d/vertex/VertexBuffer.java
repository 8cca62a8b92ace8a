// Stand-in for Blaze3D's VertexBuffer: vertices uploaded to the GPU to be drawn again; the stand-in keeps the count of
// the last upload and draws nothing.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public enum Usage { STATIC, DYNAMIC }

    private static VertexBuffer bound;

    public final Usage usage;
    private int indexCount;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    public void bind() {
        bound = this;
    }

    public static void unbind() {
        bound = null;
    }

    public void upload(MeshData mesh) {
        indexCount = mesh.vertexCount();
        mesh.close();
    }

    public void draw() {
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    /**
     * Always false, even after close, unlike Blaze3D's.
     */
    public boolean isInvalid() {
        return false;
    }

    @Override
    public void close() {
        if (bound == this) {
            bound = null;
        }
    }
}
