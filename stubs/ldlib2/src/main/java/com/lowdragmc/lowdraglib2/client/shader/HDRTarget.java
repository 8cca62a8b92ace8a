// Stand-in for LDLib2's HDRTarget (com.lowdragmc.lowdraglib2.client.shader.HDRTarget): a render target with a
// floating-point colour format.
package com.lowdragmc.lowdraglib2.client.shader;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class HDRTarget extends RenderTarget {
    public final int internalFormat;

    public HDRTarget(int width, int height, int internalFormat, boolean useDepth) {
        super(useDepth);
        this.internalFormat = internalFormat;
        this.createBuffers(width, height, false);
    }

    public void setFilterMode(int filterMode, boolean force) {
        this.filterMode = filterMode;
    }
}
