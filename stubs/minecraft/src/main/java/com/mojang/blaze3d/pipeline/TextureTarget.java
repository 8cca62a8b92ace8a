// Stand-in for Blaze3D's TextureTarget: an offscreen render target of a size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        createBuffers(width, height, clearError);
    }
}
