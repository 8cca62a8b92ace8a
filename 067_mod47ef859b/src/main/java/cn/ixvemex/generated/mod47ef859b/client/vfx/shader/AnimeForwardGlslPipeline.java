/*
 * Draws registered energy effects a second time over the finished scene, once per frame, in two
 * event hooks. At AFTER_PARTICLES, when a shader pack is active, onCaptureIrisDepth blits the
 * depth of the framebuffer the pack is drawing into into a cached FBO whose colour attachment is
 * the main render target's colour texture. It marks that capture in a per-frame flag. At
 * AFTER_LEVEL, onRenderForwardGlsl reads and clears that flag and binds either that FBO or the
 * main target. It then installs the event's matrices and calls every active renderer with depth
 * test on and depth writes off, and afterwards restores the saved or default GL state.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.shader;

import cn.ixvemex.generated.mod47ef859b.client.BabylonDominionWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.CaladbolgWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.EaCinematicWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburCinematicWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburPhotonEffects;
import cn.ixvemex.generated.mod47ef859b.client.GateOfBabylonRenderer;
import cn.ixvemex.generated.mod47ef859b.client.IshtarVenusWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.LionKingRhongomyniadWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.MeleeSlashEffects;
import cn.ixvemex.generated.mod47ef859b.client.RemoteVictoryWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.RhoAiasWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.RhongomyniadWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.ShaderCompatRenderTypes;
import cn.ixvemex.generated.mod47ef859b.client.UbwWorldRenderer;
import cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.slf4j.Logger;

/**
 * Forward GLSL energy pipeline.
 *
 * <p>After the world has finished rendering, each registered effect renderer that reports itself
 * active re-draws its energy over the main scene colour, so the cost when idle is just a few
 * boolean checks.
 *
 * <p>With a shader pack active, the world depth captured at {@code AFTER_PARTICLES} is used for
 * occlusion; otherwise the main framebuffer's depth is used.
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class AnimeForwardGlslPipeline {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** A renderer that can re-draw its energy forward after the world is rendered. */
    @FunctionalInterface
    public interface ForwardPassRenderer {
        /** Cheap gate for whether this renderer has anything to draw. */
        boolean isActive();

        /** Re-draw the renderer's effects. */
        default void render(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos) {}
    }

    /** An energy effect that can be re-drawn forward after the world is rendered. */
    public interface ActiveForwardRenderer {
        /**
         * Polled before every draw and in hasAnyActiveRenderer, so it is called several times per
         * frame and should stay cheap.
         */
        boolean isActive();

        /**
         * Called only inside the forward pass, with depth testing set to LEQUAL, depth writes off,
         * culling off, and the event's projection and model-view installed.
         */
        void renderForwardGlsl(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos);
    }

    /**
     * Copy-on-write lets the per-frame loops read without locking, and writes only happen on
     * registration.
     */
    private static final List<ActiveForwardRenderer> RENDERERS = new CopyOnWriteArrayList<>();

    /** Blend reset applied after the forward pass. */
    private static final BlendMode BLEND_RESET_OPAQUE = new BlendMode();
    /**
     * Set before the defaults are added, so a call made during registration returns at once and
     * does not add them twice.
     */
    private static volatile boolean defaultsRegistered;
    /**
     * True only while the renderer loop in onRenderForwardGlsl runs. isInForwardPass exposes it to
     * code called from that loop.
     */
    private static volatile boolean inForwardPass;

    /** Set in onCaptureIrisDepth when a fresh world depth was copied this frame. */
    private static boolean capturedIrisDepthThisFrame;
    /**
     * Shared by the capture failure paths and the incomplete-FBO path, so only the first of these
     * depth fallbacks is ever logged.
     */
    private static boolean loggedDepthFallback;
    /**
     * Limits the render-loop error log to the first failure, so a renderer that throws every frame
     * does not flood the log.
     */
    private static boolean loggedRenderError;

    /**
     * Holds only static hooks and state and is never instantiated.
     */
    private AnimeForwardGlslPipeline() {
    }

    // ==================================================================
    //  Public API
    // ==================================================================

    /**
     * Registers the built-in effect renderers once. Further renderers can be added with
     * {@link #register(ActiveForwardRenderer)}.
     */
    public static void ensureDefaultRenderersRegistered() {
        // Later calls return here, so hasAnyActiveRenderer can call this every frame for the cost
        // of one field read.
        if (defaultsRegistered) return;
        defaultsRegistered = true;
        // Registration order is the order in which the loop in onRenderForwardGlsl draws these
        // effects each frame.
        register(forwardOf(
                UbwWorldRenderer::isForwardActive, UbwWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                LionKingRhongomyniadWorldRenderer::isForwardActive, LionKingRhongomyniadWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                IshtarVenusWorldRenderer::isForwardActive, IshtarVenusWorldRenderer::renderForwardGlsl));
        // Excalibur cinematic, Rhongomyniad + Caladbolg launches, and Gate of Babylon.
        register(forwardOf(
                EaCinematicWorldRenderer::isForwardActive, EaCinematicWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                ExcaliburCinematicWorldRenderer::isForwardActive, ExcaliburCinematicWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                ExcaliburPhotonEffects::isForwardActive, ExcaliburPhotonEffects::renderForwardGlsl));
        register(forwardOf(
                RemoteVictoryWorldRenderer::isForwardActive, RemoteVictoryWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                RhongomyniadWorldRenderer::isForwardActive, RhongomyniadWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                CaladbolgWorldRenderer::isForwardActive, CaladbolgWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                GateOfBabylonRenderer::isForwardActive, GateOfBabylonRenderer::renderForwardGlsl));
        register(forwardOf(
                BabylonDominionWorldRenderer::isForwardActive, BabylonDominionWorldRenderer::renderForwardGlsl));
        register(forwardOf(
                RhoAiasWorldRenderer::isForwardActive, RhoAiasWorldRenderer::renderForwardGlsl));
        // Melee slash sheets.
        register(forwardOf(
                MeleeSlashEffects::isForwardActive, MeleeSlashEffects::renderForwardGlsl));
        // Anime lightning bolts, gated by hasActiveBolts().
        register(forwardOf(
                AnimeLightningRenderer::hasActiveBolts, AnimeLightningRenderer::renderForwardGlsl));
    }

    /**
     * Wraps a static active check and a static draw method into one renderer. Each call returns a
     * new object with identity equality, so register's contains check never treats two of these as
     * the same.
     */
    private static ActiveForwardRenderer forwardOf(BooleanSupplier activeCheck, ForwardRenderCallback callback) {
        return new ActiveForwardRenderer() {
            @Override
            public boolean isActive() {
                return activeCheck.getAsBoolean();
            }

            @Override
            public void renderForwardGlsl(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos) {
                callback.render(event, pose, camPos);
            }
        };
    }

    /**
     * Matches the shape of the static renderForwardGlsl method references passed to forwardOf.
     */
    @FunctionalInterface
    private interface ForwardRenderCallback {
        void render(RenderLevelStageEvent event, PoseStack pose, Vec3 camPos);
    }

    /**
     * Null is ignored. A renderer already in the list, by equals, is not added again, so the same
     * instance never draws twice in a frame.
     */
    public static void register(ActiveForwardRenderer renderer) {
        if (renderer == null || RENDERERS.contains(renderer)) return;
        RENDERERS.add(renderer);
    }

    /**
     * Reads the volatile flag. It is true only between the loop's start and its finally block.
     */
    public static boolean isInForwardPass() {
        return inForwardPass;
    }

    /** True if at least one renderer voted active. Allocation-free; fine to call per frame. */
    private static boolean hasAnyActiveRenderer() {
        // Lazy registration here means the first frame that reaches either hook installs the
        // built-in renderers, with no separate setup call.
        ensureDefaultRenderersRegistered();
        // The indexed loop with a cached size allocates no iterator. Entries are only ever
        // appended, so every index below n stays valid.
        for (int i = 0, n = RENDERERS.size(); i < n; i++) {
            if (RENDERERS.get(i).isActive()) return true;
        }
        return false;
    }

    // ==================================================================
    //  Frame hook #1 — AFTER_PARTICLES: capture the shader pack's depth
    // ==================================================================

    /**
     * With a shader pack active, copies the depth attachment of the currently bound draw
     * framebuffer into our own depth texture, so the forward energy pass can test against it.
     *
     * <p>Does nothing when no shader pack is active.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCaptureIrisDepth(RenderLevelStageEvent event) {
        // The event fires for every render stage, and this hook only acts at AFTER_PARTICLES.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Reset this frame's flag at the start of every sequence so an early bail (no energy
        // renders, shadow pass, missing render target, …) doesn't recycle last frame's true.
        capturedIrisDepthThisFrame = false;
        // Shadow-pass stages belong to the shader pack's shadow rendering, not the main view, so
        // no depth is captured from them.
        if (ShaderCompatRenderTypes.isShadowPass()) return;
        // Without a shader pack the main FBO depth is used directly — nothing to capture.
        if (!ShaderCompatRenderTypes.isShaderPackActive()) return;
        // Without the energy shader, onRenderForwardGlsl returns early as well, so a capture would
        // go unused.
        if (AnimeShaderRegistry.animeEnergy() == null) return;
        if (!hasAnyActiveRenderer()) return;

        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // A target with zero size could not size the FBO or the blit.
        if (main == null || main.width <= 0 || main.height <= 0) return;

        // Both bindings are saved so the finally block can put back the pack's framebuffers
        // exactly.
        int prevDrawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevReadFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        // Zero, or the main FBO itself, means no separate pack framebuffer is bound, and main's
        // depth is used later without a copy.
        if (prevDrawFbo <= 0 || prevDrawFbo == main.frameBufferId) return;

        try {
            // Asks whether the pack's depth attachment is a texture or a renderbuffer, because the
            // two need different queries for format and size.
            int attType = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
            int attName = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
            // No depth attachment means there is nothing to copy. The return inside try still runs
            // the finally rebinds.
            if (attType == GL11.GL_NONE || attName <= 0) return;

            // Fallbacks used when the queries give nothing: a 24-bit depth format at the main
            // target's size.
            int srcFormat = GL14.GL_DEPTH_COMPONENT24;
            int srcW = main.width;
            int srcH = main.height;
            if (attType == GL11.GL_TEXTURE) {
                // The texture is bound only to read its level-0 parameters, and the previous 2D
                // binding is put back right after.
                int prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, attName);
                int queriedFmt = GL11.glGetTexLevelParameteri(
                        GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
                int queriedW = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
                int queriedH = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);
                // A depth blit fails unless source and destination depth formats match, so the
                // queried format decides the format of our copy.
                if (queriedFmt > 0) srcFormat = normalizeDepthInternalFormat(queriedFmt);
                // The pack may render at another size. For example, a 960x540 source is stretched
                // onto a 1920x1080 main target by the blit below.
                if (queriedW > 0 && queriedH > 0) { srcW = queriedW; srcH = queriedH; }
            } else if (attType == GL30.GL_RENDERBUFFER) {
                // Same query as the texture branch, done through the renderbuffer binding, which
                // is restored afterwards.
                int prevRb = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);
                GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, attName);
                int queriedFmt = GL30.glGetRenderbufferParameteri(
                        GL30.GL_RENDERBUFFER, GL30.GL_RENDERBUFFER_INTERNAL_FORMAT);
                int queriedW = GL30.glGetRenderbufferParameteri(
                        GL30.GL_RENDERBUFFER, GL30.GL_RENDERBUFFER_WIDTH);
                int queriedH = GL30.glGetRenderbufferParameteri(
                        GL30.GL_RENDERBUFFER, GL30.GL_RENDERBUFFER_HEIGHT);
                GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, prevRb);
                if (queriedFmt > 0) srcFormat = normalizeDepthInternalFormat(queriedFmt);
                if (queriedW > 0 && queriedH > 0) { srcW = queriedW; srcH = queriedH; }
            }

            // Our depth texture takes the source's depth format but the main target's size, so it
            // lines up pixel for pixel with the colour it will be drawn against.
            ensureForwardFbo(main.width, main.height, main.getColorTextureId(), srcFormat);
            // An incomplete FBO cannot receive the blit, and the flag stays false, so the next
            // pass uses main's depth.
            if (!forwardFboComplete) return;

            // Clears stale errors, so the error read after the blit can come only from the blit.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {} // drain any stale errors so the post-blit check is unambiguous
            // Reads from the pack's framebuffer and writes into ours. The finally block restores
            // both bindings.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevDrawFbo);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, forwardFbo);
            // Only depth is copied, with GL_NEAREST, the only filter GL accepts for depth blits.
            GL30.glBlitFramebuffer(0, 0, srcW, srcH, 0, 0, main.width, main.height,
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            // A format mismatch shows up only here as a GL error, not as an exception, so success
            // is confirmed before the flag is set.
            int err = GL11.glGetError();
            if (err == GL11.GL_NO_ERROR) {
                capturedIrisDepthThisFrame = true;
            } else if (!loggedDepthFallback) {
                // Logged once. Later frames keep trying the blit without logging again.
                loggedDepthFallback = true;
                LOGGER.warn("[FateVFX] Iris depth blit returned GL error 0x{} (fmt=0x{}); falling back to main FBO depth.",
                        Integer.toHexString(err), Integer.toHexString(srcFormat));
            }
        } catch (Throwable t) {
            // Any exception during the query, rebuild or blit also leaves the flag false, so the
            // next pass falls back to main's depth.
            if (!loggedDepthFallback) {
                loggedDepthFallback = true;
                LOGGER.warn("[FateVFX] Failed to capture Iris world depth; falling back to main FBO depth.", t);
            }
        } finally {
            // Runs on every path inside the try, so the pack finds its own read and draw
            // framebuffers bound again.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevReadFbo);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDrawFbo);
        }
    }

    // ==================================================================
    //  Frame hook #2 — AFTER_LEVEL: run the registered renderers
    // ==================================================================

    /**
     * Runs the active renderers. Projection + model-view are set from this event for the duration
     * of the pass, then restored.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderForwardGlsl(RenderLevelStageEvent event) {
        // Only AFTER_LEVEL runs the pass, which follows the AFTER_PARTICLES capture in the same
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        // The flag is read before any early return and then cleared at once, so a capture is used
        // by at most one pass and never carried into a later frame.
        boolean useCapturedDepth = capturedIrisDepthThisFrame
                && forwardFboComplete && forwardFbo != 0;
        capturedIrisDepthThisFrame = false;

        if (ShaderCompatRenderTypes.isShadowPass()) return;
        if (AnimeShaderRegistry.animeEnergy() == null) return;
        if (!hasAnyActiveRenderer()) return;

        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        if (main == null || main.width <= 0 || main.height <= 0) return;

        // Only use the captured depth FBO if it was filled this frame and still matches the
        // main render target.
        if (useCapturedDepth) {
            // The cached FBO shares main's colour texture and size. For example, after a window
            // resize from 1920 to 2560 wide, cachedW no longer matches and main's depth is used
            // instead.
            if (cachedMainColorTex != main.getColorTextureId()
                    || cachedW != main.width || cachedH != main.height) {
                // FBO is stale (resize / main rebuild). Fall back to main for this frame; the
                // hook #1 will rebuild on the next frame's capture.
                useCapturedDepth = false;
            }
        }

        // Save state we mutate.
        Matrix4f savedProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        // Saved with the projection so the finally block can restore both in one
        // setProjectionMatrix call.
        VertexSorting savedSort = RenderSystem.getVertexSorting();
        float savedFogStart = RenderSystem.getShaderFogStart();
        float savedFogEnd = RenderSystem.getShaderFogEnd();
        // Copied into locals so the restore does not depend on the array's contents after
        // setShaderColor runs.
        float[] savedCol = RenderSystem.getShaderColor();
        float scR = savedCol[0], scG = savedCol[1], scB = savedCol[2], scA = savedCol[3];
        // The push here is matched by the pop in the finally block, which puts the previous
        // model-view back.
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();

        // Install this frame's projection + model-view from the event.
        mvStack.set(event.getModelViewMatrix());
        // Uploads the new model-view matrix so shaders bound by the renderers see this event's
        // matrix.
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(event.getProjectionMatrix(), VertexSorting.DISTANCE_TO_ORIGIN);
        // Pushes fog start and end far out, so energy within normal view distance is not faded by
        // fog.
        RenderSystem.setShaderFogStart(2400.0F);
        RenderSystem.setShaderFogEnd(4800.0F);
        // A white, opaque shader colour means leftover tint from earlier draws does not colour the
        // effects.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

        if (useCapturedDepth) {
            // This FBO writes colour into main's colour texture while testing against the captured
            // pack depth. The viewport is set by hand because binding through GL does not set it.
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, forwardFbo);
            GL11.glViewport(0, 0, main.width, main.height);
        } else {
            // bindWrite(true) binds main for drawing and sets its viewport, so the effects test
            // against main's own depth.
            main.bindWrite(true);
        }

        // Drop any previously bound vertex buffer before drawing.
        BufferUploader.reset();

        // Unbind any sampler object on texture unit 0 for our pass; restored in the finally block.
        int prevActiveTex = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        // Also updates RenderSystem's cached active unit, so its later texture calls target the
        // unit GL actually has active.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        int prevSampler0 = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
        // A sampler object bound to unit 0 would override the filtering and wrapping of the
        // textures the renderers bind.
        GL33.glBindSampler(0, 0);

        RenderSystem.enableDepthTest();
        // Depth test LEQUAL against the world's depth.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        // Depth writes off: the world's depth gates the energy, but the energy leaves no depth behind.
        RenderSystem.depthMask(false);
        // Culling is off so faces wound away from the camera still draw.
        RenderSystem.disableCull();
        // Set just before the try, so the finally block clears it on every path.
        inForwardPass = true;

        try {
            // One PoseStack is shared by every renderer in the loop, so pushes and pops left
            // unbalanced by one renderer carry into the next.
            PoseStack pose = new PoseStack();
            Vec3 camPos = event.getCamera().getPosition();
            // The try wraps the whole loop, so one renderer throwing skips the remaining renderers
            // for this frame only.
            for (int i = 0, n = RENDERERS.size(); i < n; i++) {
                ActiveForwardRenderer r = RENDERERS.get(i);
                if (!r.isActive()) continue;
                r.renderForwardGlsl(event, pose, camPos);
            }
        } catch (Throwable t) {
            if (!loggedRenderError) {
                loggedRenderError = true;
                LOGGER.error("[FateVFX] Error in AFTER_LEVEL custom GLSL 3D energy pass; restored clean GL state.", t);
            }
        } finally {
            inForwardPass = false;
            // Leaves no vertex buffer bound for the vanilla drawing that follows.
            VertexBuffer.unbind();
            BufferUploader.reset();

            // Restore sampler 0 binding + active texture unit before any vanilla draw sees it.
            GL33.glBindSampler(0, prevSampler0);
            // Restores the unit saved before the pass, in both GL and RenderSystem's cache, so the
            // two stay in agreement.
            GL13.glActiveTexture(prevActiveTex);
            RenderSystem.activeTexture(prevActiveTex);

            // Always rebinds main, even after drawing into the captured FBO, so later stages draw
            // to the main target.
            main.bindWrite(true);

            // Pops the matrix pushed before the pass and uploads the restored model-view.
            mvStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(savedProj, savedSort);
            RenderSystem.setShaderFogStart(savedFogStart);
            RenderSystem.setShaderFogEnd(savedFogEnd);
            RenderSystem.setShaderColor(scR, scG, scB, scA);
            // Reset blend state.
            BLEND_RESET_OPAQUE.apply();
            // Depth writes, culling and blending go back to fixed defaults rather than saved
            // values, so later draws start from depth writes on, culling on and blend off.
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Reset the per-frame flags on log-out.
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears both flags so a capture or an interrupted pass from the old world cannot carry
        // over into the next session.
        capturedIrisDepthThisFrame = false;
        inForwardPass = false;
    }

    // ==================================================================
    //  Internal — forward FBO cache
    // ==================================================================

    private static int forwardFbo = 0;
    /**
     * Depth texture attached to forwardFbo. It is created and deleted together with the FBO.
     */
    private static int capturedDepthTex = 0;
    /**
     * These four values key the FBO cache. A change in any of them, or an incomplete FBO, forces a
     * rebuild in ensureForwardFbo.
     */
    private static int cachedW = -1;
    private static int cachedH = -1;
    private static int cachedDepthFormat = -1;
    private static int cachedMainColorTex = -1;
    /**
     * False until a build passes the completeness check, and set back to false first whenever the
     * FBO is destroyed.
     */
    private static boolean forwardFboComplete = false;

    /**
     * Returns early when the cached FBO matches. An incomplete FBO fails the reuse test, so each
     * later call tears it down and tries again.
     */
    private static void ensureForwardFbo(int width, int height, int mainColorTexId, int depthInternalFormat) {
        if (forwardFbo != 0
                && cachedW == width && cachedH == height
                && cachedDepthFormat == depthInternalFormat
                && cachedMainColorTex == mainColorTexId
                && forwardFboComplete) {
            return;
        }
        // The old objects are deleted before the keys are updated, so a build that fails partway
        // never leaves stale names cached.
        destroyForwardFbo();
        cachedW = width;
        cachedH = height;
        cachedDepthFormat = depthInternalFormat;
        cachedMainColorTex = mainColorTexId;

        // Saved and restored in the finally block. Binding GL_FRAMEBUFFER there sets both read and
        // draw, and onCaptureIrisDepth then rebinds both.
        int prevDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            forwardFbo = GL30.glGenFramebuffers();
            capturedDepthTex = GL11.glGenTextures();

            // Packed depth-stencil formats need the DEPTH_STENCIL base format and attachment
            // point. Plain depth formats use DEPTH_COMPONENT.
            boolean packedStencil = depthInternalFormat == GL30.GL_DEPTH24_STENCIL8
                    || depthInternalFormat == GL30.GL_DEPTH32F_STENCIL8;
            int baseFormat = packedStencil ? GL30.GL_DEPTH_STENCIL : GL11.GL_DEPTH_COMPONENT;
            int dataType;
            // Even with no pixel data, GL checks that the format and type pair is valid. For
            // example, DEPTH24_STENCIL8 takes DEPTH_STENCIL with UNSIGNED_INT_24_8.
            switch (depthInternalFormat) {
                case GL14.GL_DEPTH_COMPONENT16 -> dataType = GL11.GL_UNSIGNED_SHORT;
                case GL30.GL_DEPTH_COMPONENT32F -> dataType = GL11.GL_FLOAT;
                case GL30.GL_DEPTH24_STENCIL8 -> dataType = GL30.GL_UNSIGNED_INT_24_8;
                case GL30.GL_DEPTH32F_STENCIL8 -> dataType = GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV;
                default -> dataType = GL11.GL_UNSIGNED_INT;
            }

            int depthAttachment = packedStencil
                    ? GL30.GL_DEPTH_STENCIL_ATTACHMENT
                    : GL30.GL_DEPTH_ATTACHMENT;

            GL11.glBindTexture(GL11.GL_TEXTURE_2D, capturedDepthTex);
            // A null data pointer (0L) allocates storage for the texture without uploading
            // anything, since the blit fills it.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, depthInternalFormat,
                    width, height, 0, baseFormat, dataType, 0L);
            // Non-mipmap filters keep this single-level texture complete, because the default
            // minification filter expects mipmaps.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, forwardFbo);
            // Attaching main's colour texture means anything drawn into this FBO lands directly in
            // the main scene image.
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, mainColorTexId, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, depthAttachment,
                    GL11.GL_TEXTURE_2D, capturedDepthTex, 0);

            // Sends fragment output to the shared colour attachment.
            GL20.glDrawBuffers(GL30.GL_COLOR_ATTACHMENT0);
            int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
            // Only a complete FBO is used. Otherwise callers fall back to the main target's depth.
            forwardFboComplete = (status == GL30.GL_FRAMEBUFFER_COMPLETE);
            if (!forwardFboComplete && !loggedDepthFallback) {
                loggedDepthFallback = true;
                LOGGER.warn("[FateVFX] Forward GLSL FBO incomplete (status=0x{}, depthFmt=0x{}); falling back to main depth.",
                        Integer.toHexString(status), Integer.toHexString(depthInternalFormat));
            }
        } finally {
            // Restores the texture binding saved above, so the texture unit holds what it held
            // before the rebuild.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevDraw);
        }
    }

    /**
     * Sized depth formats pass through unchanged. The unsized GL_DEPTH_STENCIL maps to a packed
     * 24-bit format, and anything else becomes 24-bit depth, so glTexImage2D always gets a sized
     * format.
     */
    private static int normalizeDepthInternalFormat(int queried) {
        return switch (queried) {
            case GL14.GL_DEPTH_COMPONENT16,
                 GL14.GL_DEPTH_COMPONENT24,
                 GL14.GL_DEPTH_COMPONENT32,
                 GL30.GL_DEPTH_COMPONENT32F,
                 GL_DEPTH24_STENCIL8,
                 GL_DEPTH32F_STENCIL8 -> queried;
            case GL_DEPTH_STENCIL -> GL_DEPTH24_STENCIL8;
            default -> GL14.GL_DEPTH_COMPONENT24;
        };
    }

    /**
     * Clears the complete flag first, so no caller can use the FBO while it is being deleted.
     */
    private static void destroyForwardFbo() {
        forwardFboComplete = false;
        if (forwardFbo != 0) {
            GL30.glDeleteFramebuffers(forwardFbo);
            forwardFbo = 0;
        }
        if (capturedDepthTex != 0) {
            GL11.glDeleteTextures(capturedDepthTex);
            capturedDepthTex = 0;
        }
    }

    /**
     * Local constants used as cases in normalizeDepthInternalFormat's switch. A queried value
     * equal to one of them is returned unchanged.
     */
    private static final int GL_DEPTH24_STENCIL8 = 35056;
    private static final int GL_DEPTH32F_STENCIL8 = 36013;
    private static final int GL_DEPTH_STENCIL = GL30.GL_DEPTH_STENCIL;
}
