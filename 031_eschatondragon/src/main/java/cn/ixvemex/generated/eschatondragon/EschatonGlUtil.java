package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

/** GL helpers of the effect passes: a state guard and copies between render targets. */
final class EschatonGlUtil {

    private EschatonGlUtil() {
    }

    /**
     * Restores what a pass changes (blend, depth, cull, shader colour, the target bound for
     * writing and its viewport) when it closes.
     */
    static final class GlStateGuard implements AutoCloseable {
        private final RenderTarget target;

        /**
         * A null target makes close restore only the fixed state and leave the binding and
         * viewport alone.
         */
        GlStateGuard(RenderTarget target) {
            this.target = target;
        }

        @Override
        public void close() {
            // Resets the shared defaults a pass may change. The blend function is reset before
            // blending is switched off, so the next enable starts from the default.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            // The target's full width and height become the viewport again, undoing any smaller
            // viewport a pass set.
            if (target != null) {
                target.bindWrite(false);
                RenderSystem.viewport(0, 0, target.width, target.height);
            }
        }
    }

    /** Copies the colour of {@code from} into {@code to} (sized alike). */
    static void copyColor(RenderTarget from, RenderTarget to) {
        // A null on either side does nothing.
        if (from == null || to == null) return;
        to.copyColorFrom(from);
        // After the copy the source is bound for writing again, so later draws go to it.
        from.bindWrite(false);
    }

    /** Copies the depth of {@code from} into {@code to}. */
    static void copyDepth(RenderTarget from, RenderTarget to) {
        if (from == null || to == null) return;
        to.copyDepthFrom(from);
        from.bindWrite(false);
    }

    /**
     * Null is allowed and does nothing.
     */
    static void destroyTarget(TextureTarget target) {
        if (target != null) target.destroyBuffers();
    }
}
