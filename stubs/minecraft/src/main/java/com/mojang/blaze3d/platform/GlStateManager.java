// Stand-in for Blaze3D's GlStateManager: the blend factors that HUD code names (the stand-in draws nothing).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /** The texture bound for drawing (no GL here: the id is only kept). */
    private static int boundTexture;

    public static void _bindTexture(int id) {
        boundTexture = id;
    }
    public enum SourceFactor {
        ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE_MINUS_DST_COLOR
    }

    public enum DestFactor {
        ONE, ZERO, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR
    }

    public static void _clearColor(float r, float g, float b, float a) {
    }

    public static void _clear(int mask, boolean checkError) {
    }
}
