// Stand-in for Blaze3D's BlendMode: a shader program's blend state; applying one remembers it as the last applied and
// sets it on the render system only when it differs (opaque turns blending off; no factors are drawn with here).
package com.mojang.blaze3d.shaders;

public class BlendMode {
    private static BlendMode lastApplied;

    private final boolean opaque;
    private final int srcColorFactor;
    private final int dstColorFactor;
    private final int blendFunc;

    public BlendMode() {
        this(true, 1, 0, 32774);
    }

    public BlendMode(int srcFactor, int dstFactor, int blendFunc) {
        this(false, srcFactor, dstFactor, blendFunc);
    }

    private BlendMode(boolean opaque, int srcFactor, int dstFactor, int blendFunc) {
        this.opaque = opaque;
        this.srcColorFactor = srcFactor;
        this.dstColorFactor = dstFactor;
        this.blendFunc = blendFunc;
    }

    public void apply() {
        if (this.equals(lastApplied)) {
            return;
        }
        lastApplied = this;
        if (opaque) {
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        } else {
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        }
    }

    public boolean isOpaque() {
        return opaque;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlendMode other && opaque == other.opaque && srcColorFactor == other.srcColorFactor
                && dstColorFactor == other.dstColorFactor && blendFunc == other.blendFunc;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(opaque, srcColorFactor, dstColorFactor, blendFunc);
    }
}
