// Stand-in for Blaze3D's GlStateManager: the blend factors that HUD code names (the stand-in draws nothing).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /** The texture bound for drawing (no GL here: the id is only kept). */
    private static int boundTexture;

    public static void _bindTexture(int id) {
        boundTexture = id;
    }
    public enum SourceFactor {
        ONE(1), ZERO(0), SRC_ALPHA(770), ONE_MINUS_SRC_ALPHA(771), ONE_MINUS_DST_COLOR(775);

        /** The GL enum of the factor. */
        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ONE(1), ZERO(0), ONE_MINUS_SRC_ALPHA(771), ONE_MINUS_SRC_COLOR(769);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }

    public enum LogicOp {
        AND(5377), COPY(5379), INVERT(5386), OR(5383), XOR(5382);

        public final int value;

        LogicOp(int value) {
            this.value = value;
        }
    }

    public static void _clearColor(float r, float g, float b, float a) {
    }

    /**
     * Clears nothing here; Minecraft calls glClear with the mask.
     */
    public static void _clear(int mask, boolean checkError) {
    }
}
