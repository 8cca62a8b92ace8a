/*
 * Runs a fullscreen post-processing chain once per rendered frame, after the level has drawn, on
 * the client's main framebuffer. The per-frame event handler advances the shared AnimePostState
 * clock, projects each world-anchored effect to screen coordinates, and then runs the passes in
 * order: snapshot, bright extract, separable blur, horizontal streak blur, and a composite back
 * into the main target. The intermediate render targets are sized from the main target and rebuilt
 * when its size changes, while the quad buffer is built once. Every pass draws the same quad
 * through drawQuad, with uniforms set beforehand.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.post;

import cn.ixvemex.generated.mod47ef859b.client.ShaderCompatRenderTypes;
import cn.ixvemex.generated.mod47ef859b.client.vfx.compat.LDLib2Bridge;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeShaderRegistry;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

/**
 * Anime post pipeline built from fullscreen {@link ShaderInstance} passes.
 *
 * <h3>Dispatch chain</h3>
 * <ol>
 *   <li>{@code sceneCopy ← main} (full-res snapshot via {@code glBlitFramebuffer}).</li>
 *   <li>{@code bloomHalfA ← EXTRACT(sceneCopy)} — half-res bright extraction.</li>
 *   <li>Blur ping-pong on {@code bloomHalfA/B} (2 iterations).</li>
 *   <li>{@code anamorphicA/B} — horizontal streak blur from {@code bloomHalfA}.</li>
 *   <li>{@code main ← COMPOSITE(sceneCopy, bloomHalfA, anamorphicA)}.</li>
 * </ol>
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "mod_47ef859b")
public final class AnimePostProcessor {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Full-resolution copy of main taken at the start of the pass. */
    private static RenderTarget sceneCopy;
    /** Quarter-area bloom buffers (ping-pong). */
    private static RenderTarget bloomHalfA;
    /**
     * Scratch target for the blur ping-pong; each iteration ends with the result back in
     * bloomHalfA.
     */
    private static RenderTarget bloomHalfB;
    /** Anamorphic streak buffers (ping-pong). */
    private static RenderTarget anamorphicA;
    /**
     * Scratch target for the streak ping-pong; the final streak result ends in anamorphicA.
     */
    private static RenderTarget anamorphicB;
    /**
     * Size the targets were last built for; -1 forces a build on the first frame.
     */
    private static int cachedW = -1;
    private static int cachedH = -1;
    /** Fullscreen quad VBO in POSITION_TEX format. */
    private static VertexBuffer fullscreenQuad;
    /**
     * Zero means no previous frame is known, so the next delta falls back to a fixed 0.016 s.
     */
    private static long lastFrameNanos;
    /**
     * Set after the first caught failure so that later failures are not logged again.
     */
    private static boolean loggedError;

    private static final BlendMode BLEND_RESET_OPAQUE = new BlendMode();
    /**
     * Scratch matrix and vector reused every frame to avoid allocation; they assume all calls come
     * from the render thread.
     */
    private static final Matrix4f SCRATCH_VP = new Matrix4f();
    private static final Vector4f SCRATCH_CLIP = new Vector4f();

    private AnimePostProcessor() {}

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onRenderLevelAfter(final RenderLevelStageEvent event) {
        // Every other stage of the event is ignored, so the chain runs at most once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (ShaderCompatRenderTypes.isShadowPass()) return;

        long now = System.nanoTime();
        // The delta is taken in seconds from System.nanoTime; for example, a gap of 16,700,000 ns
        // gives 0.0167.
        float dt = lastFrameNanos == 0L ? 0.016F : (float) ((now - lastFrameNanos) * 1e-9);
        lastFrameNanos = now;
        // The clock advances before the early returns below, so effect state keeps ageing even on
        // frames where nothing is drawn.
        AnimePostState.advanceFrame(dt);

        if (!AnimePostState.hasAnyActiveEffect()) return;
        if (!AnimeShaderRegistry.isPostPipelineReady()) return;
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // Guards against a missing target or a zero-sized target, which would give zero-sized
        // intermediate buffers.
        if (main == null || main.width <= 0 || main.height <= 0) return;

        // Order matters here: projection and the pipeline both need the targets and quad to exist
        // first.
        try {
            ensureTargets(main.width, main.height);
            ensureFullscreenQuad();
            projectWorldEffects(event);
            executePipeline(main);
        } catch (Throwable t) {
            if (!loggedError) {
                loggedError = true;
                LOGGER.error("[FateVFX] Post-processing pass encountered an error; safely restored main FBO.", t);
            }
            // Rebinding main for writing means later rendering does not draw into whichever
            // intermediate target was bound when the throw happened.
            main.bindWrite(true);
        }
    }

    @SubscribeEvent
    public static void onClientLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset transient state on logout; render targets and the quad VBO are kept.
        AnimePostState.clearAll();
        // Clearing the timestamp stops the time spent logged out from becoming one huge delta on
        // the next frame.
        lastFrameNanos = 0L;
    }

    // ===================================================================
    //                          EXECUTE CHAIN
    // ===================================================================

    private static void executePipeline(final RenderTarget main) {
        ShaderInstance extractShader = AnimeShaderRegistry.postBloomExtract();
        ShaderInstance blurShader = AnimeShaderRegistry.postBlur();
        ShaderInstance compositeShader = AnimeShaderRegistry.postComposite();
        // If any of the three shaders is missing, the whole chain is skipped and nothing in main
        // is touched.
        if (extractShader == null || blurShader == null || compositeShader == null) return;
        if (fullscreenQuad == null) return;

        boolean irisActive = ShaderCompatRenderTypes.isShaderPackActive();
        // Bloom/flare are attenuated more strongly while a shader pack is active.
        float bloomStr = AnimePostState.getBloomStrength();
        float anamorphicStr = AnimePostState.getAnamorphicStrength();
        // For example, a bloom strength of 1.0 becomes 0.72 without a shader pack and 0.44 with
        // one.
        float effectiveBloom = irisActive ? bloomStr * 0.44F : bloomStr * 0.72F;
        float effectiveAnamorphic = irisActive ? anamorphicStr * 0.78F : anamorphicStr * 0.98F;
        // Both the extract and the streak stages are skipped when both strengths fall below the
        // threshold. The composite still binds bloomHalfA and anamorphicA, which then hold
        // whatever was last drawn into them.
        boolean runBloom = effectiveBloom > 0.002F || effectiveAnamorphic > 0.002F;

        // ---- 1) Snapshot main → sceneCopy (full res).
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sceneCopy.frameBufferId);
        // sceneCopy is built at main's size, so this is a 1:1 copy; NEAREST filtering is enough
        // because no scaling happens.
        GL30.glBlitFramebuffer(
            0, 0, main.width, main.height,
            0, 0, sceneCopy.width, sceneCopy.height,
            GL30.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);

        // Drops the uploader's record of its last bound buffer, because this pass binds its own
        // vertex buffer.
        BufferUploader.reset();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // Blend stays off for all passes; the finally block restores the defaults.
        RenderSystem.disableBlend();
        try {
            // ---- 2) Bloom extract → bloomHalfA (also the anamorphic source).
            if (runBloom) {
                bloomHalfA.bindWrite(true);
                extractShader.setSampler("DiffuseSampler", sceneCopy.getColorTextureId());
                setUniform4f(extractShader, "uBloomConfig",
                    AnimePostState.getBloomThreshold(),
                    AnimePostState.getBloomSoftKnee(),
                    1.18F,
                    AnimePostState.getBloomSaturation());
                setUniform4f(extractShader, "uBloomTint",
                    AnimePostState.getFlareTintR(),
                    AnimePostState.getFlareTintG(),
                    AnimePostState.getFlareTintB(),
                    0.28F);
                // The extract writes a half-size image from the full-size snapshot, so it also
                // downsamples.
                drawQuad(extractShader);

                // Inverse texel size of the half-size target; at 1920x1080 this is 1/960 by 1/540.
                float invHalfW = 1.0F / bloomHalfA.width;
                float invHalfH = 1.0F / bloomHalfA.height;

                if (effectiveBloom > 0.002F) {
                    // Separable blur, two ping-pong iterations (bloomHalfB is scratch).
                    for (int pass = 0; pass < 2; pass++) {
                        // The sample offset widens each iteration: 1.35 on the first and 2.35 on
                        // the second.
                        float offset1 = 1.35F + pass * 1.0F;
                        bloomHalfB.bindWrite(true);
                        blurShader.setSampler("DiffuseSampler", bloomHalfA.getColorTextureId());
                        setUniform4f(blurShader, "uTexelDir", invHalfW, 0.0F, offset1, 0.0F);
                        drawQuad(blurShader);
                        // The vertical half reads bloomHalfB and writes back into bloomHalfA, so
                        // the next iteration or the composite finds the result in A.
                        bloomHalfA.bindWrite(true);
                        blurShader.setSampler("DiffuseSampler", bloomHalfB.getColorTextureId());
                        setUniform4f(blurShader, "uTexelDir", 0.0F, invHalfH, offset1, 0.0F);
                        drawQuad(blurShader);
                    }
                }

                // ---- 3) Anamorphic horizontal streaks (3 passes with growing radius).
                if (effectiveAnamorphic > 0.002F) {
                    // The streak step comes from the streak target's own width and has no y
                    // component, so every streak pass blurs horizontally only.
                    float invAnaW = 1.0F / anamorphicA.width;
                    // Pass 1 reads bloomHalfA (source) → anamorphicA.
                    anamorphicA.bindWrite(true);
                    // If bloom blur was skipped, the streaks start from the unblurred extract.
                    blurShader.setSampler("DiffuseSampler", bloomHalfA.getColorTextureId());
                    setUniform4f(blurShader, "uTexelDir", invAnaW, 0.0F, 3.2F, 1.0F);
                    drawQuad(blurShader);
                    // Passes 2 and 3 ping-pong with anamorphicB, ending in anamorphicA.
                    anamorphicB.bindWrite(true);
                    blurShader.setSampler("DiffuseSampler", anamorphicA.getColorTextureId());
                    setUniform4f(blurShader, "uTexelDir", invAnaW, 0.0F, 5.4F, 1.0F);
                    drawQuad(blurShader);
                    anamorphicA.bindWrite(true);
                    blurShader.setSampler("DiffuseSampler", anamorphicB.getColorTextureId());
                    setUniform4f(blurShader, "uTexelDir", invAnaW, 0.0F, 7.6F, 1.0F);
                    // Radii grow from 3.2 to 5.4 to 7.6, and the three passes alternate targets so
                    // the result lands in anamorphicA.
                    drawQuad(blurShader);
                }
            }

            // ---- 4) Composite → main.
            main.bindWrite(true);
            compositeShader.setSampler("DiffuseSampler", sceneCopy.getColorTextureId());
            compositeShader.setSampler("BloomSampler", bloomHalfA.getColorTextureId());
            compositeShader.setSampler("AnamorphicSampler", anamorphicA.getColorTextureId());

            // Math.max keeps the division defined even if the height were zero.
            float aspect = (float) main.width / Math.max(1, main.height);
            // uScreenInfo:     (width, height, aspect ratio, elapsed time)
            setUniform4f(compositeShader, "uScreenInfo",
                main.width, main.height, aspect, AnimePostState.getElapsedTime());
            // uBloomMix:       (bloom, anamorphic, 1, shader pack active flag)
            setUniform4f(compositeShader, "uBloomMix",
                effectiveBloom, effectiveAnamorphic, 1.0F,
                irisActive ? 1.0F : 0.0F);
            // uAnamorphicTint: (r, g, b, 1)
            setUniform4f(compositeShader, "uAnamorphicTint",
                AnimePostState.getFlareTintR(),
                AnimePostState.getFlareTintG(),
                AnimePostState.getFlareTintB(),
                1.0F);
            // The second component is fixed at 1.35; the others come from the shared state.
            setUniform4f(compositeShader, "uChromaParams",
                AnimePostState.getChromaStrength(), 1.35F,
                AnimePostState.getChromaCenterX(), AnimePostState.getChromaCenterY());
            setUniform4f(compositeShader, "uImpactParams",
                AnimePostState.getImpactIntensity(),
                AnimePostState.getImpactMode().id,
                AnimePostState.getElapsedTime(),
                AnimePostState.getImpactSpeedlines());
            setUniform4f(compositeShader, "uImpactCenter",
                AnimePostState.getImpactCenterX(),
                AnimePostState.getImpactCenterY(),
                AnimePostState.getImpactThreshold(),
                AnimePostState.getImpactFlashBoost());
            setUniform4f(compositeShader, "uAtmosphere",
                AnimePostState.getWorldDarkening(),
                AnimePostState.getVignetteStrength(),
                AnimePostState.getVignetteSoftness(),
                AnimePostState.getHeatShimmerAmp());
            setUniform4f(compositeShader, "uAtmoTint",
                AnimePostState.getAtmoTintR(),
                AnimePostState.getAtmoTintG(),
                AnimePostState.getAtmoTintB(),
                AnimePostState.getAtmoTintStrength());

            // Shockwaves: up to 4 concurrent rings in (cx, cy, radius, strength) slots.
            List<AnimePostState.Shockwave> shocks = AnimePostState.getShockwaves();
            // Default ring widths for empty slots; filled slots overwrite theirs with the wave's
            // own width.
            float[] widths = {0.1F, 0.1F, 0.1F, 0.1F};
            for (int i = 0; i < 4; i++) {
                String uName = "uShock" + i;
                if (i < shocks.size()) {
                    AnimePostState.Shockwave sw = shocks.get(i);
                    setUniform4f(compositeShader, uName,
                        sw.screenX, sw.screenY,
                        sw.currentRadius(),
                        sw.currentStrength());
                    widths[i] = sw.ringWidth;
                } else {
                    // Inactive slot: centered, radius -1, strength 0.
                    setUniform4f(compositeShader, uName, 0.5F, 0.5F, -1.0F, 0.0F);
                }
            }
            // The four ring widths are packed into one vector, in slot order.
            setUniform4f(compositeShader, "uShockMeta",
                widths[0], widths[1], widths[2], widths[3]);

            // Every uniform above must be set before this call, because applying the shader
            // uploads them.
            drawQuad(compositeShader);
        } finally {
            // Reset VBO, uploader, texture units and framebuffer bindings so later
            // rendering does not inherit state from the post passes.
            VertexBuffer.unbind();
            BufferUploader.reset();
            // Texture units 2, 1 and 0 are cleared in that order, leaving unit 0 active as the
            // last one set.
            RenderSystem.activeTexture(GL13.GL_TEXTURE2);
            RenderSystem.bindTexture(0);
            RenderSystem.activeTexture(GL13.GL_TEXTURE1);
            RenderSystem.bindTexture(0);
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            RenderSystem.bindTexture(0);
            // The read and draw framebuffers are both pointed back at main; the blit changed the
            // read binding directly through GL.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
            main.bindWrite(true);
            // Restore opaque blend, depth and cull defaults.
            BLEND_RESET_OPAQUE.apply();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Binds the shader program and its samplers, draws the four-vertex quad into the currently
     * bound target, then unbinds the shader.
     */
    private static void drawQuad(final ShaderInstance shader) {
        shader.apply();
        fullscreenQuad.bind();
        fullscreenQuad.draw();
        shader.clear();
    }

    /**
     * Fill {@link AnimePostState.Shockwave#screenX} / {@link AnimePostState.Shockwave#screenY}
     * and the impact-pivot screen coordinates for every active effect this frame.
     *
     * <p>Each effect keeps its world-space anchor for its whole lifetime and the shader
     * samples the <em>screen-space</em> pivot, so the projection runs every frame.
     */
    private static void projectWorldEffects(final RenderLevelStageEvent event) {
        // Builds the projection times model-view matrix once and reuses it for every point
        // projected this frame.
        Vec3 camPos = event.getCamera().getPosition();
        SCRATCH_VP.set(event.getProjectionMatrix()).mul(event.getModelViewMatrix());

        for (AnimePostState.Shockwave sw : AnimePostState.getShockwaves()) {
            // Waves without a world anchor keep whatever screen position they already have.
            if (sw.worldPos == null) continue;
            if (projectPoint(camPos, sw.worldPos, SCRATCH_CLIP)) {
                sw.screenX = SCRATCH_CLIP.x;
                sw.screenY = SCRATCH_CLIP.y;
            } else {
                // A wave behind the camera is moved to screen centre, since its projection would
                // be meaningless.
                sw.screenX = 0.5F;
                sw.screenY = 0.5F;
            }
        }

        Vec3 impactWorld = AnimePostState.getImpactWorldCenter();
        // The impact pivot is projected only while the impact is visible above 0.004 intensity. If
        // it is behind the camera, the previous screen centre is kept.
        if (impactWorld != null && AnimePostState.getImpactIntensity() > 0.004F) {
            if (projectPoint(camPos, impactWorld, SCRATCH_CLIP)) {
                AnimePostState.setImpactScreenCenter(SCRATCH_CLIP.x, SCRATCH_CLIP.y);
            }
        }
    }

    /** @return true when clip w > 0.001 (in front of camera); clip-space x/y mapped to [0,1]. */
    private static boolean projectPoint(final Vec3 camPos, final Vec3 worldPos, final Vector4f outUv) {
        // Positions are made relative to the camera before the multiply, which matches a
        // model-view matrix that does not contain the camera translation.
        float rx = (float) (worldPos.x - camPos.x);
        float ry = (float) (worldPos.y - camPos.y);
        float rz = (float) (worldPos.z - camPos.z);
        outUv.set(rx, ry, rz, 1.0F).mul(SCRATCH_VP);
        // Points on or behind the camera plane give w near zero or negative; dividing by that
        // would flip or blow up the coordinates.
        if (outUv.w <= 1.0e-3F) return false;
        float invW = 1.0F / outUv.w;
        // Maps normalised device coordinates from -1..1 to 0..1. For example, clip x 0.5 with w 2
        // gives 0.25, and then 0.625. Off-screen points fall outside 0..1 and are not clamped.
        outUv.x = outUv.x * invW * 0.5F + 0.5F;
        outUv.y = outUv.y * invW * 0.5F + 0.5F;
        return true;
    }

    // ===================================================================
    //                          TARGETS / QUAD
    // ===================================================================

    private static void ensureTargets(final int width, final int height) {
        // The targets are rebuilt only when main's size changes, or after they have been
        // destroyed.
        if (cachedW == width && cachedH == height && sceneCopy != null) return;
        destroyTargets();
        cachedW = width;
        cachedH = height;
        // At 1920x1080 this gives bloom targets of 960x540 and streak targets of 480x108. Math.max
        // keeps a 1-pixel side from becoming 0.
        int halfW = Math.max(1, width / 2);
        int halfH = Math.max(1, height / 2);
        int anaW = Math.max(1, width / 4);
        int anaH = Math.max(1, height / 10);
        // sceneCopy must match main exactly, because the snapshot blit copies the full rectangle
        // with no scaling.
        sceneCopy = LDLib2Bridge.createColorTarget(width, height, false);
        bloomHalfA = LDLib2Bridge.createColorTarget(halfW, halfH, true);
        bloomHalfB = LDLib2Bridge.createColorTarget(halfW, halfH, true);
        anamorphicA = LDLib2Bridge.createColorTarget(anaW, anaH, true);
        anamorphicB = LDLib2Bridge.createColorTarget(anaW, anaH, true);
    }

    private static void destroyTargets() {
        // Each target is released and nulled on its own, so the method can be called again
        // whatever was built before.
        if (sceneCopy != null) {
            sceneCopy.destroyBuffers();
            sceneCopy = null;
        }
        if (bloomHalfA != null) {
            bloomHalfA.destroyBuffers();
            bloomHalfA = null;
        }
        if (bloomHalfB != null) {
            bloomHalfB.destroyBuffers();
            bloomHalfB = null;
        }
        if (anamorphicA != null) {
            anamorphicA.destroyBuffers();
            anamorphicA = null;
        }
        if (anamorphicB != null) {
            anamorphicB.destroyBuffers();
            anamorphicB = null;
        }
    }

    private static void ensureFullscreenQuad() {
        // The quad is built once and kept for the life of the client, including across logout.
        if (fullscreenQuad != null) return;
        fullscreenQuad = new VertexBuffer(VertexBuffer.Usage.STATIC);
        // The allocator is closed when the try block ends, after the mesh has been uploaded. Four
        // POSITION_TEX vertices take 80 bytes, which fits the 256-byte initial size.
        try (ByteBufferBuilder allocator = new ByteBufferBuilder(256)) {
            BufferBuilder bb = new BufferBuilder(allocator, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            // Clip-space quad covering the whole screen, UVs 0..1.
            bb.addVertex(-1.0F, -1.0F, 0.0F).setUv(0.0F, 0.0F);
            bb.addVertex(1.0F, -1.0F, 0.0F).setUv(1.0F, 0.0F);
            bb.addVertex(1.0F, 1.0F, 0.0F).setUv(1.0F, 1.0F);
            bb.addVertex(-1.0F, 1.0F, 0.0F).setUv(0.0F, 1.0F);
            MeshData mesh = bb.buildOrThrow();
            // The buffer must be bound before upload; unbinding afterwards keeps it from staying
            // bound for later vanilla draws.
            fullscreenQuad.bind();
            fullscreenQuad.upload(mesh);
            VertexBuffer.unbind();
        }
    }

    private static void setUniform4f(final ShaderInstance shader, final String name,
                                     final float a, final float b, final float c, final float d) {
        Uniform u = shader.getUniform(name);
        // A uniform the shader does not declare is silently skipped, so renaming one in a shader
        // turns its value off without any error.
        if (u != null) u.set(a, b, c, d);
    }
}
