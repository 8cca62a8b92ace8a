// Stand-in for Blaze3D's RenderTarget: a frame buffer (a colour and a depth texture) of a size;
// nothing is drawn, so a copy between targets only copies which texture ids they hold.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextTextureId = 1;

    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public int filterMode = 9728;
    /** The frame buffer object's id (-1: none; no GL here). */
    public int frameBufferId = -1;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        createBuffers(width, height, clearError);
    }

    public void createBuffers(int width, int height, boolean clearError) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
        this.colorTextureId = nextTextureId++;
        if (useDepth) this.depthBufferId = nextTextureId++;
    }

    public void destroyBuffers() {
        colorTextureId = -1;
        depthBufferId = -1;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void copyColorFrom(RenderTarget other) {
    }

    /**
     * Does nothing here; Minecraft blits the other target's depth into this one.
     */
    public void copyDepthFrom(RenderTarget other) {
    }

    public void bindWrite(boolean setViewport) {
    }

    public void unbindWrite() {
    }

    public void bindRead() {
    }

    public void unbindRead() {
    }

    public void setClearColor(float r, float g, float b, float a) {
    }

    /**
     * Nothing is cleared here, unlike Minecraft.
     */
    public void clear(boolean clearError) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }

    public void blitToScreen(int width, int height) {
    }
}
