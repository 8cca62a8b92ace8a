// Stand-in for Mojang's GlStateManager (blaze3d): the blend factors RenderSystem takes (the stand-in draws nothing).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    }

    public enum DestFactor {
        ONE, ZERO, ONE_MINUS_SRC_ALPHA
    }
}
