/*
 * Client-side render and input hooks for the mod's visual effects, driven by NeoForge events. At
 * three level stages it draws a world-anchored grid, snapshots opaque depth, and then, after the
 * level is drawn, layers refraction volumes, fullscreen color passes, additive clock, sigil, orb
 * and trail quads, breath particles and other renderers over the main target. Most passes copy the
 * main color target into one shared scene-copy texture and sample it, so each copy has to come
 * right before its own draw. A per-tick poll sets stage flags and a per-frame cache holds the
 * field list, letting the render handlers skip entity scans when nothing is near. Camera shake and
 * the hit flash run on static timers that level ticks advance, and reflective Iris/Oculus
 * detection switches off depth sampling when a shader pack is active.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/** Eschaton client effects: black hole lens, space folds, water orbs, re-genesis domain, breath, hit flash, desaturation/chromatic, and camera shake. */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonShader {
    /**
     * Each field is filled by its callback in register and stays null until shaders load. Every
     * draw path either checks the shader it uses for null or is only reached when that check has
     * already passed.
     */
    private static ShaderInstance blackHoleShader, blackHoleDiskShader, spaceFoldRefractShader,
            waterOrbShader, shockwaveShader, reGenesisShader, genesisClockShader, genesisSigilShader,
            planeShiftOrbShader, planeShiftTrailShader,
            breathPuffShader, breathExposureShader, breathUpsampleShader,
            hitFlashShader, desaturateShader, chromaticShader, divineDimShader;
    /**
     * Package-private, unlike the other shaders, so other classes in this package can read the
     * instance that register stores here.
     */
    static ShaderInstance subtitleGlowShader;
    /** Half-resolution target for the breath core and glow passes. */
    private static TextureTarget breathTarget;
    /** Breath screen effects: local exposure tint plus bloom from nearby emissive-white flames. */
    private static final long BREATH_PUFF_TTL_MILLIS = 350L;
    /**
     * Size multiplier for pass 2, the wide glow, against 1.0 for the puff and core passes.
     */
    private static final float BREATH_GLOW_SCALE = 2.1F;
    /**
     * Subsample factor given to EschatonBreathPuffs.fillBuffer for the glow pass only; the other
     * passes pass 1.
     */
    private static final int BREATH_GLOW_SUBSAMPLE = 3;
    /**
     * The breath target is the main size divided by this value: 1920x1080 gives 960x540.
     */
    private static final int BREATH_DIVISOR = 2;
    /**
     * Near-cull scale for the puff and core passes, passed through to
     * EschatonBreathPuffs.fillBuffer.
     */
    private static final float BREATH_NEAR_CULL = 1.2F;
    /**
     * Larger near-cull scale for the glow pass, which also draws puffs at 2.1 times the size.
     */
    private static final float BREATH_GLOW_NEAR_CULL = 1.8F;
    /**
     * Multiplies the smoothed exposure to give the "Exposure" uniform, so a full exposure of 1.0
     * sends 0.75.
     */
    private static final float BREATH_EXPOSURE_STOPS = 0.75F;
    /**
     * Tint color sent as the breath exposure "Tint" uniform.
     */
    private static final float BREATH_TINT_R = 0.72F, BREATH_TINT_G = 0.44F, BREATH_TINT_B = 1.0F;
    /**
     * Multiplies the smoothed exposure to give the "Cast" uniform: exposure 1.0 gives 0.55.
     */
    private static final float BREATH_TINT_STRENGTH = 0.55F;
    /**
     * Time constant in seconds while exposure rises. At 60 fps, dt 0.016 gives a per-frame blend
     * factor of 1 - exp(-0.04), about 0.039.
     */
    private static final float BREATH_EXPOSURE_ATTACK_SECONDS = 0.40F;
    /**
     * Time constant in seconds while exposure falls, three times the attack, so the tint lingers
     * after the flame stops.
     */
    private static final float BREATH_EXPOSURE_RELEASE_SECONDS = 1.20F;
    /**
     * Flames this close or closer get the full distance weight.
     */
    private static final double BREATH_EXPOSURE_NEAR = 12.0D;
    /**
     * Flames at or past this distance get zero weight. Between 12 and 96 the weight falls
     * linearly, so 54 blocks gives 0.5.
     */
    private static final double BREATH_EXPOSURE_RANGE = 96.0D;
    /**
     * Facing is the cosine between the look vector and the direction to the flame. At -0.10 or
     * below the weight is 0, so flames slightly behind the view plane still count a little.
     */
    private static final double BREATH_EXPOSURE_FACING_MIN = -0.10D;
    /**
     * Facing at or above 0.55 gives full weight; 0.225 is halfway and gives 0.5.
     */
    private static final double BREATH_EXPOSURE_FACING_FULL = 0.55D;

    /**
     * Smoothed exposure in 0..1, carried between frames and moved toward the per-frame target by
     * updateBreathExposure.
     */
    private static float breathExposure;
    /**
     * System.nanoTime of the last exposure update. -1 means no update yet, and the first frame
     * then assumes a 16 ms step.
     */
    private static long breathExposureNanos = -1L;
    /**
     * Full-size, color-only copy of the main target. It is shared by every refraction and
     * fullscreen pass, and each one refreshes it right before sampling.
     */
    private static TextureTarget sceneCopyTarget;
    /**
     * Full-size target that holds a snapshot of the main depth buffer. Depth-aware passes sample
     * it instead of the live depth they are drawing against.
     */
    private static TextureTarget opaqueDepthTarget;
    /**
     * Half-resolution color target that receives the black hole disk pass before the lens pass
     * samples it.
     */
    private static TextureTarget diskTarget;

    /**
     * Full scale in blocks of the black hole sphere mesh, before the fade-in and fade-out factors
     * are applied.
     */
    private static final float VISUAL_RADIUS = 12.0F;
    private static final double QUERY_RANGE = 160.0D;

    /**
     * Peak grid strength; the grid ramp and the proximity fade are multiplied by it.
     */
    private static final float REGEN_MAX_GRID = 1.0F;
    /**
     * Peak dim strength before the domain unfolds. Ramp 1 and fade 1 give 0.8.
     */
    private static final float REGEN_MAX_DIM = 0.8F;
    /**
     * Color the scene is dimmed toward, sent as the DimTint uniform together with the G and B
     * parts below.
     */
    private static final float REGEN_DIM_TINT_R = 0.18F;
    private static final float REGEN_DIM_TINT_G = 0.26F;
    private static final float REGEN_DIM_TINT_B = 0.23F;
    /**
     * Grid cell size in blocks. It is sent as GridCell and also divides the camera position when
     * GridPhase is computed.
     */
    private static final float REGEN_GRID_CELL = 4.0F;

    /**
     * Keeps the disk target at half the main size, at least 1x1: 1280x721 becomes 640x360. It is
     * created on first use, resized only when the size changes, and set to linear filtering on
     * every call so the upscaled sample is smoothed.
     */
    private static void ensureDiskTarget(RenderTarget mainTarget) {
        int w = Math.max(1, mainTarget.width / 2);
        int h = Math.max(1, mainTarget.height / 2);
        if (diskTarget == null) {
            diskTarget = new TextureTarget(w, h, false, Minecraft.ON_OSX);
        } else if (diskTarget.width != w || diskTarget.height != h) {
            diskTarget.resize(w, h, Minecraft.ON_OSX);
        }
        diskTarget.setFilterMode(GL11.GL_LINEAR);
    }

    /**
     * Sets the uniforms that the disk and lens shaders share, so both passes see the same camera
     * position, time and depth mode. Time is game ticks plus the partial tick, times 0.04.
     * UseDepth goes through safeGetUniform and is written even when the shader lacks it.
     */
    private static void applyBlackHoleUniforms(
            ShaderInstance shader, Vector3f cameraObjectSpace, float partialTick, boolean shaderPack) {
        if (shader.getUniform("CameraPos") != null) {
            shader.getUniform("CameraPos").set(cameraObjectSpace.x, cameraObjectSpace.y, cameraObjectSpace.z);
        }
        if (shader.getUniform("Time") != null && Minecraft.getInstance().level != null) {
            shader.getUniform("Time").set((Minecraft.getInstance().level.getGameTime() + partialTick) * 0.04F);
        }
        shader.safeGetUniform("UseDepth").set(shaderPack ? 0.0F : 1.0F);
    }

    /**
     * Loads every mod shader from the mod's resource namespace and stores it through its callback,
     * including two that belong to other renderers. Each vertex format has to match what the
     * matching draw builds: POSITION for the fullscreen quads, PARTICLE for the breath quads,
     * POSITION_TEX_COLOR for the trail ribbons. The IOException from a missing or bad shader
     * resource is not caught here.
     */
    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "black_hole"), DefaultVertexFormat.POSITION_COLOR),
                shader -> blackHoleShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "black_hole_disk"), DefaultVertexFormat.POSITION_COLOR),
                shader -> blackHoleDiskShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "space_fold_refract"), DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> spaceFoldRefractShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "water_orb"), DefaultVertexFormat.POSITION_COLOR),
                shader -> waterOrbShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "shockwave"), DefaultVertexFormat.POSITION_COLOR),
                shader -> shockwaveShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "re_genesis"), DefaultVertexFormat.POSITION),
                shader -> reGenesisShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "genesis_clock"), DefaultVertexFormat.POSITION),
                shader -> genesisClockShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "genesis_sigil"), DefaultVertexFormat.POSITION),
                shader -> genesisSigilShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "plane_shift_orb"), DefaultVertexFormat.POSITION),
                shader -> planeShiftOrbShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "plane_shift_trail"), DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> planeShiftTrailShader = shader);
        // PARTICLE format, because drawBreathPass builds its QUADS buffer in
        // DefaultVertexFormat.PARTICLE.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "breath_puff"), DefaultVertexFormat.PARTICLE),
                shader -> breathPuffShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "breath_exposure"), DefaultVertexFormat.POSITION),
                shader -> breathExposureShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "hit_flash"), DefaultVertexFormat.POSITION),
                shader -> hitFlashShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "desaturate"), DefaultVertexFormat.POSITION),
                shader -> desaturateShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "chromatic"), DefaultVertexFormat.POSITION),
                shader -> chromaticShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "divine_dim"), DefaultVertexFormat.POSITION),
                shader -> divineDimShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "subtitle_glow"), DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> subtitleGlowShader = shader);
        // Stored in EschatonShardRenderer's static field, not in this class.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "eschaton_shards"), DefaultVertexFormat.POSITION_COLOR),
                shader -> EschatonShardRenderer.shardShader = shader);
        // Stored in GoldenAegisRenderer's static field.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "golden_aegis"), DefaultVertexFormat.POSITION_COLOR),
                shader -> GoldenAegisRenderer.shader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "breath_upsample"), DefaultVertexFormat.POSITION),
                shader -> breathUpsampleShader = shader);
    }

    /**
     * Sends each level stage to its passes. AFTER_CUTOUT_BLOCKS draws the re-genesis grid,
     * AFTER_BLOCK_ENTITIES snapshots opaque depth, and AFTER_LEVEL draws everything else in a
     * fixed order. Under a shader pack the whole handler returns during the Iris shadow pass, so
     * no effect draws into shadow maps.
     */
    @SubscribeEvent
    public static void renderLevelStage(RenderLevelStageEvent event) {
        boolean shaderPack = isShaderPackActive();
        if (shaderPack && isShadowPass()) {
            return;
        }
        // The quality toggles are read once per event, so every stage of one event sees the same
        // settings.
        boolean fxBlackHole = EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.BLACK_HOLE);
        boolean fxSpaceFold = EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.SPACE_FOLD);
        boolean fxBreath = EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.BREATH);
        boolean fxReGenesis = EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.RE_GENESIS);
        boolean fxPlaneShift = EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.PLANE_SHIFT);
        boolean fxDebug = EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.DEBUG);
        // The lens path runs only in LENS render mode and only once the shader has loaded, which
        // lets renderBlackHoles use blackHoleShader without its own null check.
        boolean blackHoleActive = fxBlackHole
                && ModConfig.getRenderMode() == ModConfig.RenderMode.LENS
                && blackHoleShader != null;
        // Orbs need the DEBUG toggle, at least one of the two orb shaders, and an orb found by the
        // per-tick poll.
        boolean orbActive = fxDebug && (waterOrbShader != null || shockwaveShader != null) && stageWaterOrb;

        // The grid is drawn before translucent geometry, so later water, particles and effects in
        // this frame draw over it.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            if (fxReGenesis) renderReGenesisGrid(event, shaderPack);
            return;
        }

        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            // The && binds tighter than the ||, so the field term counts only when both
            // fxReGenesis and stageField are true. The depth snapshot is skipped under a shader
            // pack because those paths set UseDepth to 0.
            if ((blackHoleActive || orbActive || fxReGenesis && stageField) && !shaderPack) {
                captureOpaqueDepth(event);
            }
            return;
        }

        // Order matters here. The refraction passes sample a scene copy that already holds what
        // was drawn before them, the fullscreen grading then covers them, and the clock, sigil,
        // plane-shift and breath passes come after the dim and desaturate passes so those passes
        // do not darken them.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            if (fxSpaceFold) renderSpaceFolds(event);
            if (blackHoleActive) renderBlackHoles(event, shaderPack);
            if (orbActive) renderWaterOrbs(event, shaderPack);

            if (fxDebug || fxReGenesis) EschatonShardRenderer.renderShards(event);
            if (fxReGenesis) EschatonShardRenderer.renderDomainShells(event);
            if (fxDebug || fxReGenesis) EschatonShardRenderer.renderShardGlow(event);

            // The flash draws only inside its time window and only when the screen-effect setting
            // is on.
            if (flashActive() && EschatonRenderSettings.anyScreenFx()) {
                renderHitFlash(event);
            }
            // Anything at or below 0.001 skips the fullscreen pass entirely instead of drawing a
            // pass with no visible effect.
            float desaturation = fxReGenesis ? computeDesaturation(event) : 0.0F;
            if (desaturation > 0.001F) {
                renderFullscreen(desaturateShader, "Desaturate", desaturation);
            }
            // In COMPAT divine mode only the re-genesis value drives chromatic aberration.
            // Otherwise the stronger of it and the divine-descent value is used.
            boolean divineCompat = EschatonRenderSettings.divineMode() == EschatonRenderSettings.DivineMode.COMPAT;
            float chromatic = fxReGenesis ? computeChromatic(event) : 0.0F;
            if (!divineCompat) chromatic = Math.max(chromatic, DivineDescentSync.chromatic());
            if (chromatic > 0.0001F) renderFullscreen(chromaticShader, "Chromatic", chromatic);
            // The divine dim needs screen effects enabled and a loaded shader, and it is skipped
            // in COMPAT mode.
            if (!divineCompat && EschatonRenderSettings.anyScreenFx() && divineDimShader != null) {
                float divineDim = DivineDescentDim.amount();
                if (divineDim > 0.001F) renderFullscreen(divineDimShader, "Dim", divineDim);
            }
            // The re-genesis dim pass also draws the grid under a shader pack, since the
            // cutout-stage grid pass returns early then.
            if (fxReGenesis) renderReGenesisDim(event, shaderPack);

            if (fxReGenesis) renderGenesisClock(event, shaderPack);
            if (fxReGenesis) renderGenesisSigil(event, shaderPack);
            DivineDescentSigilRenderer.render(event);

            if (fxPlaneShift) renderPlaneShiftOrbs(event, shaderPack);
            if (fxPlaneShift) renderPlaneShiftTrails(event);

            if (fxBreath) renderBreathPuffs(event);

            GoldenAegisRenderer.render(event);
        }
    }

    /**
     * Impact camera shake. Applied via the angle event so it never touches gameplay input; every
     * weight below is relative to the current frame's yaw/pitch/roll.
     */
    private static int shakeFrames = 0;
    private static int shakeAge = 0;           // ticks since the shake began (phase origin)
    /**
     * Sets the decay time constant in shakeEnvelope. At 60 ticks that is 60 / 3.5, about 17.1
     * ticks, so after 17 ticks the amplitude has fallen to about 37 percent.
     */
    private static int shakeDuration = 60;
    /**
     * Starting amplitude in degrees, replaced by triggerShake when a stronger kick arrives or no
     * shake is running.
     */
    private static float shakeAmplitude = 3.0F; // base angle in degrees
    /**
     * Drawn anew on every kick in [0, 2π) so that repeated kicks do not start from the same pose.
     */
    private static float shakeSeed;             // random per-kick phase offset
    /** Base oscillation frequency (rad/tick at full strength). */
    private static final double SHAKE_BASE_FREQ = 0.85D;
    /**
     * Per-axis scale on the shared amplitude. Pitch is slightly weaker than yaw, and roll is about
     * a third of it.
     */
    private static final float SHAKE_YAW_WEIGHT = 1.0F;
    private static final float SHAKE_PITCH_WEIGHT = 0.85F;
    private static final float SHAKE_ROLL_WEIGHT = 0.35F;
    /** Decorrelate the axes so the shake reads as rumble, not a pendulum. */
    private static final double SHAKE_YAW_PHASE = 0.0D;
    private static final double SHAKE_PITCH_PHASE = 2.1D;
    private static final double SHAKE_ROLL_PHASE = 4.3D;
    /** Subtle FOV push-pop in degrees. */
    private static final double SHAKE_FOV_AMPLITUDE = 1.6D;
    /** Decay time constant as a fraction of the kick duration. */
    private static final float SHAKE_DECAY_DIVISOR = 3.5F;

    /**
     * Adds the shake to the frame's camera angles. t combines whole ticks of shake age with the
     * render partial tick, so motion is smooth between ticks. The three axes use frequencies 1.0,
     * 1.13 and 0.71 times the base. shakeNoise stays within ±1, so no axis moves by more than amp
     * times its weight in degrees. Example: at t = 1.5 with a 60-tick kick, the envelope is about
     * 0.92, so yaw can move up to about 2.75 degrees.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shakeFrames <= 0) {
            return;
        }
        double t = shakeAge + event.getPartialTick();
        float amp = shakeAmplitude * shakeEnvelope(t);
        event.setYaw(event.getYaw()
                + shakeNoise(t, shakeSeed + SHAKE_YAW_PHASE, SHAKE_BASE_FREQ) * amp * SHAKE_YAW_WEIGHT);
        event.setPitch(event.getPitch()
                + shakeNoise(t, shakeSeed + SHAKE_PITCH_PHASE, SHAKE_BASE_FREQ * 1.13D) * amp * SHAKE_PITCH_WEIGHT);
        event.setRoll(event.getRoll()
                + shakeNoise(t, shakeSeed + SHAKE_ROLL_PHASE, SHAKE_BASE_FREQ * 0.71D) * amp * SHAKE_ROLL_WEIGHT);
    }

    /**
     * Pushes the FOV with a single sine at 0.85 × 0.73, about 0.62 rad per tick. It uses the same
     * envelope and seed as the angle shake, so both fade together, with a peak of ±1.6 degrees.
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (shakeFrames <= 0) {
            return;
        }
        double t = shakeAge + event.getPartialTick();
        double wobble = Math.sin(SHAKE_BASE_FREQ * 0.73D * t + shakeSeed * 1.9D) * shakeEnvelope(t);
        event.setFOV(event.getFOV() + wobble * SHAKE_FOV_AMPLITUDE);
    }

    /** Quick attack over 1.5 ticks, then exponential decay scaled by the kick duration. */
    private static float shakeEnvelope(double ageTicks) {
        float attack = Mth.clamp((float) ageTicks / 1.5F, 0.0F, 1.0F);
        float decay = (float) Math.exp(-ageTicks / Math.max(1.0F, shakeDuration / SHAKE_DECAY_DIVISOR));
        return attack * decay;
    }

    /** Three detuned sines so the motion does not repeat visibly. */
    private static float shakeNoise(double t, double phase, double baseFreq) {
        return (float) (0.6D * Math.sin(baseFreq * t + phase)
                + 0.28D * Math.sin(baseFreq * 1.73D * t + phase * 1.7D)
                + 0.12D * Math.sin(baseFreq * 2.91D * t + phase * 2.6D));
    }

    /**
     * Per-tick client driver for the mod's client state. It runs only on client levels. Key
     * presses are drained in while loops so that several presses buffered in one tick each take
     * effect. The per-tick stage poll runs last, after any shake or flash changes made earlier in
     * the tick.
     */
    @SubscribeEvent
    public static void onClientTick(LevelTickEvent.Post event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        EschatonWardSync.tick();
        EschatonSpellCastSync.tick();
        EschatonCooldowns.tick();
        DivineDescentSync.tick();
        EschatonSkillWheel.tick();
        // A key mapping is read only when it is not null.
        if (EschatonKeys.skillCast != null) {
            while (EschatonKeys.skillCast.consumeClick()) {
                // Casts the remembered skill once for each press buffered since the last tick.
                EschatonSkillWheel.castRemembered();
            }
        }
        if (EschatonKeys.gearSkill != null) {
            while (EschatonKeys.gearSkill.consumeClick()) {
                // Sends one toggle packet to the server for each buffered press.
                PacketDistributor.sendToServer(new WarriorSoulTogglePayload());
            }
        }
        // Shake timing counts ticks, not render frames: the frame counter goes down by one each
        // tick while the age goes up by one.
        if (shakeFrames > 0) {
            shakeFrames--;
            shakeAge++;
        }
        if (EschatonKeys.openRenderSettings != null) {
            while (EschatonKeys.openRenderSettings.consumeClick()) {
                // A screen opens only when none is showing. Extra presses drained in the same tick
                // do nothing once the first has opened it.
                if (Minecraft.getInstance().screen == null) {
                    Minecraft.getInstance().setScreen(new EschatonRenderScreen());
                }
            }
        }
        if (EschatonKeys.openHudEditor != null) {
            while (EschatonKeys.openHudEditor.consumeClick()) {
                if (Minecraft.getInstance().screen == null) {
                    Minecraft.getInstance().setScreen(new EschatonHudEditorScreen());
                }
            }
        }
        // The particle-based breath ticks only when the fancy breath effect is off. With it on,
        // renderBreathPuffs draws the breath instead.
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.BREATH)) {
            EschatonBreathParticles.tick();
        }
        EschatonCompatibleParticles.tick();
        refreshStageActivity();
    }

    /** Per-tick poll for nearby effect entities so the render path can skip its scans. */
    private static void refreshStageActivity() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            stageSpaceFold = false;
            stageField = false;
            stageWaterOrb = false;
            return;
        }
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        List<SpaceFoldEntity> folds = minecraft.level.getEntitiesOfClass(
                SpaceFoldEntity.class, new AABB(camera, camera).inflate(160.0D));
        stageSpaceFold = !folds.isEmpty();
        for (SpaceFoldEntity fold : folds) {
            // Set.add returns false for a UUID that is already there, so each fold that has dealt
            // damage triggers its flash only once while its UUID stays in the set.
            if (fold.hasDamaged() && FLASHED_FOLDS.add(fold.getUUID())) {
                triggerFlash(300);
            }
        }
        // Evicts the oldest UUID in insertion order from the LinkedHashSet. Only one entry goes
        // per tick, so a set that grows past 512 shrinks back one tick at a time.
        if (FLASHED_FOLDS.size() > 512) {
            FLASHED_FOLDS.remove(FLASHED_FOLDS.iterator().next());
        }
        stageField = !minecraft.level.getEntitiesOfClass(
                ReGenesisFieldEntity.class, new AABB(camera, camera).inflate(64.0D)).isEmpty();
        stageWaterOrb = !minecraft.level.getEntitiesOfClass(
                WaterOrbEntity.class, new AABB(camera, camera).inflate(160.0D)).isEmpty();
        EschatonBreathSync.active(System.currentTimeMillis(), BREATH_PUFF_TTL_MILLIS);
    }

    /**
     * flashEndMillis starts at 0, so no flash is active until triggerFlash sets a window.
     */
    private static boolean flashActive() {
        return System.currentTimeMillis() < flashEndMillis;
    }

    /**
     * Starts a flash window of the given length from now and always adds a 60-tick, 3-degree
     * shake. It does nothing while screen effects are off, so neither the flash nor the shake
     * starts.
     */
    public static void triggerFlash(int millis) {
        if (!EschatonRenderSettings.anyScreenFx()) {
            return;
        }
        long now = System.currentTimeMillis();
        flashStartMillis = now;
        flashEndMillis = now + millis;
        triggerShake(60, 3.0F);
    }

    /**
     * Merges a new kick into any shake already running. The amplitude is replaced only when no
     * shake is running or the new one is stronger. The duration uses the larger of the ticks left
     * and the requested ticks, read before shakeFrames changes. Age resets, so the envelope
     * attacks again. Example: with 20 ticks left at amplitude 5, triggerShake(60, 3) keeps
     * amplitude 5 and sets both counters to 60.
     */
    public static void triggerShake(int frames, float amp) {
        if (!EschatonRenderSettings.anyScreenFx()) {
            return;
        }
        if (shakeFrames <= 0 || amp > shakeAmplitude) {
            shakeAmplitude = amp;
        }
        shakeDuration = Math.max(shakeFrames, frames);
        shakeFrames = Math.max(shakeFrames, frames);
        shakeAge = 0;
        shakeSeed = (float) (Math.random() * Math.PI * 2.0D);
    }

    /**
     * Copies the scene and redraws it through the flash shader with the current pattern step. It
     * draws the same two triangles over -1..1 that every fullscreen pass here uses, with the
     * model-view set to identity.
     */
    private static void renderHitFlash(RenderLevelStageEvent event) {
        if (hitFlashShader == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        ensureSceneCopyTarget(mainTarget);
        // The shader samples the copy, not the main target it writes to, because one texture
        // cannot be both read and drawn to in the same pass.
        EschatonGlUtil.copyColor(mainTarget, sceneCopyTarget);
        // Binds the main target for drawing before the guarded draw; passing false leaves the
        // viewport as it is.
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            // With blending off, the shader output fully replaces each pixel, so the shader has to
            // pass the scene through itself.
            RenderSystem.disableBlend();
            RenderSystem.depthMask(false);
            hitFlashShader.setSampler("DiffuseSampler", sceneCopyTarget.getColorTextureId());
            long elapsed = System.currentTimeMillis() - flashStartMillis;
            // The step advances every 45 ms and wraps around the six-entry pattern. Example: 200
            // ms after the flash starts, 200 / 45 = 4, so FlashMode gets FLASH_PATTERN[4], which
            // is 3.
            int step = (int) (elapsed / FLASH_STEP_MILLIS) % FLASH_PATTERN.length;
            if (hitFlashShader.getUniform("FlashMode") != null) {
                hitFlashShader.getUniform("FlashMode").set(FLASH_PATTERN[step]);
            }
            RenderSystem.setShader(() -> hitFlashShader);
            BufferBuilder bufferBuilder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, 1.0F, 0.0F);
            MeshData built = bufferBuilder.build();
            if (built != null) {
                BufferUploader.drawWithShader(built);
            }
        }
    }

    /**
     * Scales desaturation by how far the nearest field that has not yet unfolded is through its
     * windup, and by how close the camera is. Unfolded fields are skipped, so desaturation ends
     * when the domain unfolds. Example: at 56 blocks, with phase 50 of a 100-tick windup, ramp 0.5
     * × fade (64 - 56) / 16 = 0.5 × 0.85 gives about 0.21.
     */
    private static float computeDesaturation(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return 0.0F;
        }
        // The stage flag comes from the per-tick poll and lets frames with no field nearby skip
        // the scan.
        if (!stageField) {
            return 0.0F;
        }
        Vec3 camera = event.getCamera().getPosition();
        List<ReGenesisFieldEntity> fields = frameFields(camera);
        double nearest = Double.MAX_VALUE;
        float phase = 0.0F;
        float windup = 1.0F;
        for (ReGenesisFieldEntity field : fields) {
            if (field.isUnfolded()) {
                continue;
            }
            double distance = field.position().distanceToSqr(camera);
            // Distances are compared squared to avoid a square root per field; only the winner is
            // rooted afterwards.
            if (distance < nearest) {
                nearest = distance;
                // The partial tick is added so the ramp moves smoothly between ticks.
                phase = field.getPhase() + event.getPartialTick().getGameTimeDeltaPartialTick(true);
                windup = field.getWindup();
            }
        }
        // All fields found were unfolded, so nothing is desaturated.
        if (nearest == Double.MAX_VALUE) {
            return 0.0F;
        }
        // Math.max keeps the divisor at 1 or more, so a zero or negative windup cannot divide by
        // zero.
        float ramp = Mth.clamp(phase / Math.max(1.0F, windup), 0.0F, 1.0F);
        // Full strength within 48 blocks, fading linearly to zero at 64. Example: 60 blocks gives
        // 0.25.
        float fade = (float) Mth.clamp((64.0D - Math.sqrt(nearest)) / 16.0D, 0.0D, 1.0D);
        return ramp * fade * MAX_DESATURATION;
    }

    /**
     * Same ramp and fade as computeDesaturation, scaled to MAX_CHROMATIC, except that unfolded
     * fields also count here, so the aberration stays on after the domain unfolds. Example: within
     * 48 blocks at full ramp the channel offset is 0.02.
     */
    private static float computeChromatic(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return 0.0F;
        }
        if (!stageField) {
            return 0.0F;
        }
        Vec3 camera = event.getCamera().getPosition();
        List<ReGenesisFieldEntity> fields = frameFields(camera);
        if (fields.isEmpty()) {
            return 0.0F;
        }
        double nearest = Double.MAX_VALUE;
        float phase = 0.0F;
        float windup = 1.0F;
        for (ReGenesisFieldEntity field : fields) {
            double distance = field.position().distanceToSqr(camera);
            if (distance < nearest) {
                nearest = distance;
                phase = field.getPhase() + event.getPartialTick().getGameTimeDeltaPartialTick(true);
                windup = field.getWindup();
            }
        }
        float ramp = Mth.clamp(phase / Math.max(1.0F, windup), 0.0F, 1.0F);
        float fade = (float) Mth.clamp((64.0D - Math.sqrt(nearest)) / 16.0D, 0.0D, 1.0D);
        return ramp * fade * MAX_CHROMATIC;
    }

    /** Draws a fullscreen pass of {@code shader} over a copy of the scene, setting one float uniform. */
    private static void renderFullscreen(ShaderInstance shader, String uniformName, float value) {
        if (shader == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        ensureSceneCopyTarget(mainTarget);
        EschatonGlUtil.copyColor(mainTarget, sceneCopyTarget);
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.disableBlend();
            RenderSystem.depthMask(false);
            // Samples the copy made just above while writing into the main target.
            shader.setSampler("DiffuseSampler", sceneCopyTarget.getColorTextureId());
            // The uniform is set only when the shader declares it, so a shader without that
            // uniform still draws.
            if (shader.getUniform(uniformName) != null) {
                shader.getUniform(uniformName).set(value);
            }
            RenderSystem.setShader(() -> shader);
            BufferBuilder bufferBuilder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, 1.0F, 0.0F);
            MeshData built = bufferBuilder.build();
            if (built != null) {
                BufferUploader.drawWithShader(built);
            }
        }
    }

    /**
     * Instance returned by the Iris API's getInstance; it is the receiver for both API method
     * calls.
     */
    @Nullable
    private static Object irisApi;
    /**
     * Reflected isShaderPackInUse; null when the API class could not be resolved.
     */
    @Nullable
    private static Method irisShaderPackInUse;
    /** Null when the running Iris/Oculus build predates the API method. Absence is not fatal and
     * simply leaves shadow-pass suppression disabled. */
    @Nullable
    private static Method irisShadowPass;
    /**
     * Per-frame re-genesis inputs: the nearest field's center relative to the camera, and the
     * final grid and dim strengths with fade applied.
     */
    private record ReGenesisParams(Vec3 centerRel, float grid, float dim) {
    }

    /**
     * Computes the grid and dim strengths from the nearest field, whether unfolded or not. Returns
     * null when the shader is missing, the poll found no field, there is no level, or the cached
     * scan is empty.
     */
    private static ReGenesisParams reGenesisParams(RenderLevelStageEvent event) {
        if (reGenesisShader == null || !stageField) return null;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        Vec3 camera = event.getCamera().getPosition();
        List<ReGenesisFieldEntity> fields = frameFields(camera);
        if (fields.isEmpty()) {
            return null;
        }
        // Proximity fade over the outer 16 blocks of the 64-block field.
        double nearest = Double.MAX_VALUE;
        float phase = 0.0F;
        float windup = 1.0F;
        ReGenesisFieldEntity nearestField = null;
        for (ReGenesisFieldEntity field : fields) {
            double distance = field.position().distanceToSqr(camera);
            if (distance < nearest) {
                nearest = distance;
                nearestField = field;
                phase = field.getPhase() + event.getPartialTick().getGameTimeDeltaPartialTick(true);
                windup = field.getWindup();
            }
        }
        if (nearestField == null) {
            return null;
        }
        float fade = (float) Mth.clamp((64.0D - Math.sqrt(nearest)) / 16.0D, 0.0D, 1.0D);
        float ramp = Mth.clamp(phase / Math.max(1.0F, windup), 0.0F, 1.0F);
        // Example grid ramp: with a 200-tick windup at phase 166.5, (166.5 - 133) / (200 - 133) =
        // 0.5. If the windup is 134 or less, the Math.max makes the divisor 1, so the grid reaches
        // full strength within about a tick after phase 133.
        boolean unfolded = nearestField.isUnfolded();
        // The grid holds back until phase 133, then ramps in over the rest of the windup; once the
        // domain unfolds the grid stays full and the dim lifts.
        float gridRamp = unfolded ? 1.0F : Mth.clamp((phase - 133.0F) / Math.max(1.0F, windup - 133.0F), 0.0F, 1.0F);
        // Once the domain unfolds the dim drops to 0 at once rather than fading out.
        float dim = unfolded ? 0.0F : ramp * fade * REGEN_MAX_DIM;
        return new ReGenesisParams(
                nearestField.position().subtract(camera),
                gridRamp * fade * REGEN_MAX_GRID, dim);
    }

    /**
     * Draws only the grid, with no dim, at the cutout stage, depth-tested against a fresh
     * snapshot. It returns under a shader pack and leaves the grid to renderReGenesisDim.
     */
    private static void renderReGenesisGrid(RenderLevelStageEvent event, boolean shaderPack) {
        if (shaderPack) {
            return;
        }
        ReGenesisParams params = reGenesisParams(event);
        // A grid at or below 0.001 skips both the depth copy and the draw.
        if (params == null || params.grid <= 0.001F) {
            return;
        }
        // Refresh the opaque depth copy the grid is depth-tested against.
        captureOpaqueDepth(event);
        drawReGenesis(event, params.centerRel, params.grid, 0.0F, false, true);
    }

    /**
     * Dims the scene toward the domain tint. Under shader packs the cutout-stage grid pass is
     * skipped, so the grid is drawn here as well.
     */
    private static void renderReGenesisDim(RenderLevelStageEvent event, boolean shaderPack) {
        ReGenesisParams params = reGenesisParams(event);
        if (params == null) {
            return;
        }
        // Without a pack the grid is counted as zero in this skip test, since it was drawn at the
        // cutout stage, and GridDraw is then passed as 0, so this pass applies only the dim.
        float grid = shaderPack ? params.grid() : 0.0F;
        if (grid <= 0.001F && params.dim() <= 0.001F) {
            return;
        }
        drawReGenesis(event, params.centerRel, params.grid, params.dim, shaderPack, shaderPack);
    }

    /**
     * Fullscreen re-genesis pass over a fresh scene copy, drawn with the event's model-view
     * matrix. The shader gets the domain center relative to the camera, a 64-block radius matching
     * the field scan, the grid cell and world-anchored phase, the grid and dim strengths, and the
     * tint. Depth is sampled only when no pack is active and a depth snapshot exists, and UseDepth
     * reports that choice.
     */
    private static void drawReGenesis(RenderLevelStageEvent event, Vec3 centerRel, float grid,
            float dim, boolean shaderPack, boolean drawGrid) {
        Minecraft minecraft = Minecraft.getInstance();
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        ensureSceneCopyTarget(mainTarget);
        EschatonGlUtil.copyColor(mainTarget, sceneCopyTarget);
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.disableBlend();
            RenderSystem.depthMask(false);
            // opaqueDepthTarget can still be null, for example on the first frame after logging
            // out frees it, so the depth sampler is bound only when it exists.
            boolean useDepth = !shaderPack && opaqueDepthTarget != null;
            reGenesisShader.setSampler("DiffuseSampler", sceneCopyTarget.getColorTextureId());
            if (useDepth) {
                reGenesisShader.setSampler("DepthSampler", opaqueDepthTarget.getDepthTextureId());
            }
            if (reGenesisShader.getUniform("DomainCenter") != null) {
                reGenesisShader.getUniform("DomainCenter").set(
                        (float) centerRel.x, (float) centerRel.y, (float) centerRel.z);
            }
            if (reGenesisShader.getUniform("DomainRadius") != null) {
                reGenesisShader.getUniform("DomainRadius").set(64.0F);
            }
            if (reGenesisShader.getUniform("GridCell") != null) {
                reGenesisShader.getUniform("GridCell").set(REGEN_GRID_CELL);
            }
            if (reGenesisShader.getUniform("GridPhase") != null) {
                // Camera position modulo the cell size, so the grid stays anchored in world space.
                Vec3 cameraPosition = event.getCamera().getPosition();
                // Example: camera x = 10 gives 10 / 4 = 2.5, and its fractional part is 0.5, so
                // the grid is shifted half a cell to stay fixed in the world.
                reGenesisShader.getUniform("GridPhase").set(
                        (float) Mth.frac(cameraPosition.x / REGEN_GRID_CELL),
                        (float) Mth.frac(cameraPosition.z / REGEN_GRID_CELL));
            }
            if (reGenesisShader.getUniform("Grid") != null) {
                reGenesisShader.getUniform("Grid").set(grid);
            }
            if (reGenesisShader.getUniform("GridDraw") != null) {
                reGenesisShader.getUniform("GridDraw").set(drawGrid ? 1.0F : 0.0F);
            }
            if (reGenesisShader.getUniform("Dim") != null) {
                reGenesisShader.getUniform("Dim").set(dim);
            }
            if (reGenesisShader.getUniform("DimTint") != null) {
                reGenesisShader.getUniform("DimTint").set(
                        REGEN_DIM_TINT_R, REGEN_DIM_TINT_G, REGEN_DIM_TINT_B);
            }
            if (reGenesisShader.getUniform("Time") != null) {
                reGenesisShader.getUniform("Time").set(
                        (minecraft.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(true)) * 0.05F);
            }
            reGenesisShader.safeGetUniform("UseDepth").set(useDepth ? 1.0F : 0.0F);

            RenderSystem.setShader(() -> reGenesisShader);
            BufferBuilder bufferBuilder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, 1.0F, 0.0F);
            MeshData built = bufferBuilder.build();
            if (built != null) {
                BufferUploader.drawWithShader(built);
            }
        }
    }

    /**
     * Id of the field the clock and sigil phase is anchored to; Integer.MIN_VALUE means none has
     * been anchored yet.
     */
    private static int clockAnchorFieldId = Integer.MIN_VALUE;
    /**
     * Game time at which the anchored field's phase was zero, taken when the anchor was set.
     */
    private static long clockAnchorGameTime;

    /** One field scan per frame, shared by every re-genesis reader. */
    private static List<ReGenesisFieldEntity> fieldFrameCache;

    /** Drops the per-frame field cache once per rendered frame. */
    @SubscribeEvent
    public static void beforeFrame(RenderFrameEvent.Pre event) {
        // Clearing the cache makes the first frameFields call of the new frame scan again.
        fieldFrameCache = null;
    }

    /**
     * The first call in a frame scans a box extending 64 blocks around that call's camera. Later
     * calls in the same frame reuse the list whatever camera they pass. With no level an empty
     * immutable list is cached.
     */
    private static List<ReGenesisFieldEntity> frameFields(Vec3 camera) {
        List<ReGenesisFieldEntity> cached = fieldFrameCache;
        if (cached == null) {
            Minecraft minecraft = Minecraft.getInstance();
            cached = minecraft.level == null ? List.of() : minecraft.level.getEntitiesOfClass(
                    ReGenesisFieldEntity.class, new AABB(camera, camera).inflate(64.0D));
            fieldFrameCache = cached;
        }
        return cached;
    }

    /** Nearest field within the 64-block realm, or null. */
    @Nullable
    private static ReGenesisFieldEntity nearestField(Vec3 camera) {
        List<ReGenesisFieldEntity> fields = frameFields(camera);
        ReGenesisFieldEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (ReGenesisFieldEntity field : fields) {
            double distance = field.position().distanceToSqr(camera);
            if (distance < best) {
                best = distance;
                nearest = field;
            }
        }
        return best > 64.0D * 64.0D ? null : nearest;
    }

    /**
     * Smooth phase for the clock and sigil: anchored to the field's phase when a different field
     * is selected, then advanced by the level clock plus the partial tick.
     */
    private static float continuousPhase(ReGenesisFieldEntity field, float partialTick) {
        // Example: a field at phase 40 when game time is 1000 anchors at 960. At game time 1003
        // with partial tick 0.5 the phase is 43.5. Because the clock and sigil both read the same
        // nearest field in one frame, the anchor is set only once and both stay in step.
        Minecraft minecraft = Minecraft.getInstance();
        long gameTime = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        if (clockAnchorFieldId != field.getId()) {
            clockAnchorFieldId = field.getId();
            // Seed from the field's current phase so a field already underway does not restart.
            clockAnchorGameTime = gameTime - field.getPhase();
        }
        return (gameTime - clockAnchorGameTime) + partialTick;
    }

    /**
     * Full clock radius in blocks, reached when the fade-in completes.
     */
    private static final float CLOCK_RADIUS = 18.0F;
    /** Height of the clock above the field origin. */
    private static final double CLOCK_HEIGHT = 46.0D;
    private static final float CLOCK_REVERSE_HOUR_TURNS = 1.0F; // one full turn wound back during windup
    private static final float CLOCK_HOUR_PERIOD_TICKS = 200.0F; // ten seconds per revolution
    private static final float CLOCK_MINUTE_PERIOD_TICKS = 60.0F;
    /**
     * Hour period divided by minute period, 200 / 60, about 3.33: the minute hand turns that many
     * times faster than the hour hand.
     */
    private static final float CLOCK_MINUTE_FASTER = 200.0F / 60.0F;
    private static final float CLOCK_FADE_IN_TICKS = 60.0F;  // 3 s ease-in
    private static final float CLOCK_SPAWN_SCALE = 0.30F;    // starts at 30% of full diameter

    private static final float SIGIL_RADIUS = 32.0F;          // blocks
    /**
     * Ticks for the sigil to fade in and grow, ten ticks longer than the clock.
     */
    private static final float SIGIL_FADE_IN_TICKS = 70.0F;
    private static final float SIGIL_SPAWN_SCALE = 0.25F;    // starts at 25% of full diameter
    private static final float SIGIL_REVERSE_TURNS = 0.5F;   // half a turn gathered in during windup
    /**
     * Ticks per full sigil turn after the domain unfolds.
     */
    private static final float SIGIL_PERIOD_TICKS = 260.0F;

    /**
     * Sent as the OrbRadius uniform; each plane-shift orb is drawn as its own fullscreen quad with
     * this radius.
     */
    private static final float ORB_RADIUS = 0.6F;
    /**
     * The trail samples are raised by the same height, so the ribbons line up with the orbs.
     */
    private static final double ORB_HEIGHT = 1.05D;    // waist height
    private static final int ORB_MAX = 8;              // per-frame cap

    private static final float TRAIL_WIDTH = 0.26F;          // ribbon half-width in blocks at full strength

    /**
     * Written by the per-tick poll and read by the render passes to skip entity scans; the fold
     * flag only gates renderSpaceFolds.
     */
    private static boolean stageSpaceFold;
    /**
     * Fold UUIDs that have already flashed. Insertion order lets the poll evict the oldest once
     * there are more than 512.
     */
    private static final Set<UUID> FLASHED_FOLDS = new LinkedHashSet<>();
    /**
     * Package-private so that other classes in the package can read whether a re-genesis field is
     * near.
     */
    static boolean stageField;
    private static boolean stageWaterOrb;
    /**
     * Each black hole disk gets a random extra tilt of up to ±1.2 degrees about X and about Z.
     */
    private static final float RANDOM_TILT_RANGE = (float) Math.toRadians(1.2D);
    /**
     * Shared base tilt; getDiskRotation copies it before rotating, so this constant is never
     * changed.
     */
    private static final Quaternionf BASE_DISK_ROTATION = new Quaternionf()
            .rotateZ((float) Math.toRadians(1.0D))
            .rotateX((float) Math.toRadians(0.7D));

    private EschatonShader() {
    }

    /**
     * Additive clock drawn from a fullscreen quad, placed 46 blocks above the nearest field's
     * interpolated position. It fades in and grows from 30 to 100 percent over 60 ticks, winds
     * both hands backwards during windup, then runs forwards once the domain unfolds. Depth
     * testing follows the shader-pack state.
     */
    private static void renderGenesisClock(RenderLevelStageEvent event, boolean shaderPack) {
        if (genesisClockShader == null || !stageField) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        ReGenesisFieldEntity field = nearestField(camera);
        if (field == null) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        float phase = continuousPhase(field, partialTick);
        float windup = field.getWindup();
        float appear = Mth.clamp(phase / CLOCK_FADE_IN_TICKS, 0.0F, 1.0F);
        // Smoothstep easing: appear 0.5 gives 0.5, and appear 0.25 gives about 0.16, so the clock
        // starts gently. Example radius at eased 0.5: 18 × (0.3 + 0.35) = 11.7 blocks.
        float eased = appear * appear * (3.0F - 2.0F * appear);
        if (eased <= 0.001F) {
            return;
        }
        float alpha = eased;
        float radius = CLOCK_RADIUS * (CLOCK_SPAWN_SCALE + (1.0F - CLOCK_SPAWN_SCALE) * eased);
        float hourAngle;
        float minuteAngle;
        if (!field.isUnfolded()) {
            // Windup: wind the hands backwards, slow at first and accelerating.
            float u = Mth.clamp(phase / Math.max(1.0F, windup), 0.0F, 1.0F);
            // The weights 0.35 and 0.65 add up to 1, so by the end of the windup exactly one hour
            // turn has been swept. Example: u = 0.5 sweeps 0.175 + 0.081, about 0.256 turns, which
            // is an hour angle of about -1.61 rad.
            double swept = CLOCK_REVERSE_HOUR_TURNS * (0.35D * u + 0.65D * u * u * u);
            hourAngle = (float) (-swept * 6.2831855F);
            minuteAngle = hourAngle * CLOCK_MINUTE_FASTER;
        } else {
            // Time after the windup ends, so the forward motion starts from zero with the minute
            // hand making one turn per 60 ticks. The hour hand is derived from it and makes one
            // turn per 200 ticks.
            float elapsed = Math.max(0.0F, phase - windup);
            minuteAngle = elapsed / CLOCK_MINUTE_PERIOD_TICKS * 6.2831855F;
            hourAngle = minuteAngle / CLOCK_MINUTE_FASTER;
        }
        // Position is interpolated between the previous and current tick so the clock does not
        // step at 20 Hz.
        double fx = Mth.lerp(partialTick, field.xOld, field.getX());
        double fy = Mth.lerp(partialTick, field.yOld, field.getY());
        double fz = Mth.lerp(partialTick, field.zOld, field.getZ());
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            // ONE/ONE blending adds the clock's light to the scene, so it can only brighten
            // pixels.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
            boolean useDepth = !shaderPack;
            if (useDepth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.viewport(0, 0, mainTarget.width, mainTarget.height);
            genesisClockShader.safeGetUniform("UseDepth").set(useDepth ? 1.0F : 0.0F);
            genesisClockShader.safeGetUniform("ClockCenter").set(
                    (float) (fx - camera.x), (float) (fy + CLOCK_HEIGHT - camera.y), (float) (fz - camera.z));
            if (genesisClockShader.getUniform("ClockRadius") != null) {
                genesisClockShader.getUniform("ClockRadius").set(radius);
            }
            if (genesisClockShader.getUniform("HourAngle") != null) {
                genesisClockShader.getUniform("HourAngle").set(hourAngle);
            }
            if (genesisClockShader.getUniform("MinuteAngle") != null) {
                genesisClockShader.getUniform("MinuteAngle").set(minuteAngle);
            }
            if (genesisClockShader.getUniform("Alpha") != null) {
                genesisClockShader.getUniform("Alpha").set(alpha);
            }
            if (genesisClockShader.getUniform("Time") != null) {
                genesisClockShader.getUniform("Time").set((minecraft.level.getGameTime() + partialTick) * 0.05F);
            }
            RenderSystem.setShader(() -> genesisClockShader);
            BufferBuilder bufferBuilder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, 1.0F, 0.0F);
            MeshData built = bufferBuilder.build();
            if (built != null) {
                BufferUploader.drawWithShader(built);
            }
        }
    }

    /**
     * Same fade, growth and anchor scheme as the clock, but drawn at the field's own height with a
     * 32-block radius. It winds back half a turn during windup and then spins once every 260
     * ticks. It also binds the opaque depth snapshot when one exists, which the clock does not.
     */
    private static void renderGenesisSigil(RenderLevelStageEvent event, boolean shaderPack) {
        if (genesisSigilShader == null || !stageField) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        ReGenesisFieldEntity field = nearestField(camera);
        if (field == null) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        float phase = continuousPhase(field, partialTick);
        float appear = Mth.clamp(phase / SIGIL_FADE_IN_TICKS, 0.0F, 1.0F);
        float eased = appear * appear * (3.0F - 2.0F * appear);
        if (eased <= 0.001F) {
            return;
        }
        float alpha = eased;
        float radius = SIGIL_RADIUS * (SIGIL_SPAWN_SCALE + (1.0F - SIGIL_SPAWN_SCALE) * eased);
        float spin;
        if (!field.isUnfolded()) {
            float u = Mth.clamp(phase / Math.max(1.0F, field.getWindup()), 0.0F, 1.0F);
            // At u = 1 the sweep is exactly 0.5 turns, about -3.14 rad.
            double swept = SIGIL_REVERSE_TURNS * (0.35D * u + 0.65D * u * u * u);
            spin = (float) (-swept * 6.2831855F);
        } else {
            float elapsed = Math.max(0.0F, phase - field.getWindup());
            spin = elapsed / SIGIL_PERIOD_TICKS * 6.2831855F;
        }
        double fx = Mth.lerp(partialTick, field.xOld, field.getX());
        double fy = Mth.lerp(partialTick, field.yOld, field.getY());
        double fz = Mth.lerp(partialTick, field.zOld, field.getZ());
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
            boolean useDepth = !shaderPack && opaqueDepthTarget != null;
            if (useDepth) {
                RenderSystem.enableDepthTest();
                genesisSigilShader.setSampler("DepthSampler", opaqueDepthTarget.getDepthTextureId());
            } else {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.viewport(0, 0, mainTarget.width, mainTarget.height);
            genesisSigilShader.safeGetUniform("UseDepth").set(useDepth ? 1.0F : 0.0F);
            genesisSigilShader.safeGetUniform("SigilCenter").set(
                    (float) (fx - camera.x), (float) (fy - camera.y), (float) (fz - camera.z));
            if (genesisSigilShader.getUniform("SigilRadius") != null) {
                genesisSigilShader.getUniform("SigilRadius").set(radius);
            }
            if (genesisSigilShader.getUniform("Spin") != null) {
                genesisSigilShader.getUniform("Spin").set(spin);
            }
            if (genesisSigilShader.getUniform("Alpha") != null) {
                genesisSigilShader.getUniform("Alpha").set(alpha);
            }
            if (genesisSigilShader.getUniform("Time") != null) {
                genesisSigilShader.getUniform("Time").set((minecraft.level.getGameTime() + partialTick) * 0.05F);
            }
            RenderSystem.setShader(() -> genesisSigilShader);
            BufferBuilder bufferBuilder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
            bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
            bufferBuilder.addVertex(-1.0F, 1.0F, 0.0F);
            MeshData built = bufferBuilder.build();
            if (built != null) {
                BufferUploader.drawWithShader(built);
            }
        }
    }

    /**
     * Collects up to eight players carrying the plane-shift effect, in the level's player order,
     * and draws one additive fullscreen quad per player. The radius, intensity and time uniforms
     * are set once, and only OrbCenter changes between draws.
     */
    private static void renderPlaneShiftOrbs(RenderLevelStageEvent event, boolean shaderPack) {
        if (planeShiftOrbShader == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        List<Player> shifters = new ArrayList<>();
        for (Player player : minecraft.level.players()) {
            if (!player.hasEffect(GeneratedMod.PLANE_SHIFT)) {
                continue;
            }
            shifters.add(player);
            // Players after the eighth in the list get no orb this frame.
            if (shifters.size() >= ORB_MAX) {
                break;
            }
        }
        if (shifters.isEmpty()) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
            boolean useDepth = !shaderPack;
            if (useDepth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.viewport(0, 0, mainTarget.width, mainTarget.height);
            planeShiftOrbShader.safeGetUniform("UseDepth").set(useDepth ? 1.0F : 0.0F);
            if (planeShiftOrbShader.getUniform("OrbRadius") != null) {
                planeShiftOrbShader.getUniform("OrbRadius").set(ORB_RADIUS);
            }
            if (planeShiftOrbShader.getUniform("Intensity") != null) {
                planeShiftOrbShader.getUniform("Intensity").set(1.0F);
            }
            if (planeShiftOrbShader.getUniform("Time") != null) {
                planeShiftOrbShader.getUniform("Time").set((minecraft.level.getGameTime() + partialTick) * 0.05F);
            }
            RenderSystem.setShader(() -> planeShiftOrbShader);
            for (Player player : shifters) {
                double ox = Mth.lerp(partialTick, player.xOld, player.getX()) - camera.x;
                // The orb center sits 1.05 blocks above the interpolated feet position.
                double oy = Mth.lerp(partialTick, player.yOld, player.getY()) + ORB_HEIGHT - camera.y;
                double oz = Mth.lerp(partialTick, player.zOld, player.getZ()) - camera.z;
                planeShiftOrbShader.safeGetUniform("OrbCenter").set((float) ox, (float) oy, (float) oz);
                BufferBuilder bufferBuilder = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
                bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
                bufferBuilder.addVertex(1.0F, -1.0F, 0.0F);
                bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
                bufferBuilder.addVertex(-1.0F, -1.0F, 0.0F);
                bufferBuilder.addVertex(1.0F, 1.0F, 0.0F);
                bufferBuilder.addVertex(-1.0F, 1.0F, 0.0F);
                MeshData built = bufferBuilder.build();
                if (built != null) {
                    BufferUploader.drawWithShader(built);
                }
            }
        }
    }

    /**
     * Builds one buffer holding the ribbons of every player that has trail samples and draws it
     * once. Depth testing is turned on here whether or not a shader pack is active. When no player
     * adds a segment the buffer is empty and nothing is drawn.
     */
    private static void renderPlaneShiftTrails(RenderLevelStageEvent event) {
        if (planeShiftTrailShader == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        // Trail age is measured in whole game ticks, so the fade advances per tick, not per frame.
        long now = minecraft.level.getGameTime();
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
            RenderSystem.enableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.viewport(0, 0, mainTarget.width, mainTarget.height);
            RenderSystem.setShader(() -> planeShiftTrailShader);
            BufferBuilder buffer = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX_COLOR);
            for (Player player : minecraft.level.players()) {
                Deque<PlaneShiftClient.TrailSample> samples = PlaneShiftClient.trail(player.getUUID());
                if (samples != null) {
                    appendTrail(buffer, samples, camera, now);
                }
            }
            MeshData built = buffer.build();
            if (built != null) {
                BufferUploader.drawWithShader(built);
            }
        }
    }

    /** Appends one camera-facing ribbon quad per consecutive sample pair, faded by sample age. */
    private static void appendTrail(BufferBuilder buffer, Deque<PlaneShiftClient.TrailSample> samples,
            Vec3 camera, long now) {
        int count = samples.size();
        if (count < 2) {
            return;
        }
        // Positions are made relative to the camera, which puts the camera at the origin for the
        // facing calculation below.
        float[] px = new float[count];
        float[] py = new float[count];
        float[] pz = new float[count];
        float[] alpha = new float[count];
        int index = 0;
        for (PlaneShiftClient.TrailSample sample : samples) {
            px[index] = (float) (sample.x() - camera.x);
            py[index] = (float) (sample.y() + ORB_HEIGHT - camera.y);
            pz[index] = (float) (sample.z() - camera.z);
            // Ticks since the sample was recorded, divided by 44. The fade is then squared: at 22
            // ticks the fade is 0.5 and the alpha 0.25, and at 44 ticks or more it is 0.
            float age = (now - sample.born()) / 44.0F;
            float fade = Mth.clamp(1.0F - age, 0.0F, 1.0F);
            alpha[index] = fade * fade;
            index++;
        }
        for (int i = 0; i + 1 < count; i++) {
            float ax = px[i];
            float ay = py[i];
            float az = pz[i];
            float dx = px[i + 1] - ax;
            float dy = py[i + 1] - ay;
            float dz = pz[i + 1] - az;
            float length = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            // Points that coincide give no direction, so the segment is skipped rather than
            // dividing by zero.
            if (length < 0.0001F) {
                continue;
            }
            float ux = dx / length;
            float uy = dy / length;
            float uz = dz / length;
            // The brighter end decides the segment's strength, so a segment fades out only when
            // both of its ends have.
            float strength = Math.max(alpha[i], alpha[i + 1]);
            if (strength <= 0.002F) {
                continue;
            }
            float mx = (ax + px[i + 1]) * 0.5F;
            float my = (ay + py[i + 1]) * 0.5F;
            float mz = (az + pz[i + 1]) * 0.5F;
            // Side vector: segment direction crossed with the direction to the camera.
            float sx = uy * -mz - uz * -my;
            float sy = uz * -mx - ux * -mz;
            float sz = ux * -my - uy * -mx;
            float side = Mth.sqrt(sx * sx + sy * sy + sz * sz);
            // When the segment points straight at the camera the cross product vanishes. The
            // fallback takes a perpendicular in the XY plane, and if the segment lies along Z that
            // is also zero, so the X axis is used.
            if (side < 0.0001F) {
                sx = -uy;
                sy = ux;
                sz = 0.0F;
                side = Mth.sqrt(sx * sx + sy * sy);
                if (side < 0.0001F) {
                    sx = 1.0F;
                    sy = 0.0F;
                    sz = 0.0F;
                    side = 1.0F;
                }
            }
            sx /= side;
            sy /= side;
            sz /= side;
            // Width runs from 0.45 to 1.0 of the half-width as strength rises: 0.117 blocks at
            // strength 0 and 0.26 at strength 1.
            float width = TRAIL_WIDTH * (0.45F + 0.55F * strength);
            // Each quad reaches one width past both of its endpoints, so neighboring segments
            // overlap and leave no gaps at joints.
            float half = length * 0.5F + width;
            // Strength goes into vertex alpha as 0..255; RGB stays white in trailVertex.
            int color = Math.round(Mth.clamp(strength, 0.0F, 1.0F) * 255.0F);
            float lx = mx - ux * half;
            float ly = my - uy * half;
            float lz = mz - uz * half;
            float rx = mx + ux * half;
            float ry = my + uy * half;
            float rz = mz + uz * half;
            // Two triangles: left-bottom, right-bottom, right-top, then left-bottom, right-top,
            // left-top. U runs along the segment and V across it.
            trailVertex(buffer, lx - sx * width, ly - sy * width, lz - sz * width, 0.0F, 0.0F, color);
            trailVertex(buffer, rx - sx * width, ry - sy * width, rz - sz * width, 1.0F, 0.0F, color);
            trailVertex(buffer, rx + sx * width, ry + sy * width, rz + sz * width, 1.0F, 1.0F, color);
            trailVertex(buffer, lx - sx * width, ly - sy * width, lz - sz * width, 0.0F, 0.0F, color);
            trailVertex(buffer, rx + sx * width, ry + sy * width, rz + sz * width, 1.0F, 1.0F, color);
            trailVertex(buffer, lx + sx * width, ly + sy * width, lz + sz * width, 0.0F, 1.0F, color);
        }
    }

    /**
     * Writes one POSITION_TEX_COLOR vertex in white with the given alpha.
     */
    private static void trailVertex(BufferBuilder buffer, float x, float y, float z, float u, float v, int alpha) {
        buffer.addVertex(x, y, z).setColor(255, 255, 255, alpha).setUv(u, v);
    }

    /**
     * Refreshes the breath snapshots, the puff set and the smoothed exposure, then draws the
     * exposure tint when no pack is active. If puffs exist it draws them in three passes: normal
     * puffs into the main target, then core and glow into the cleared half-resolution target,
     * which is added back. The main depth is copied into that target first so the half-resolution
     * passes are hidden behind scene geometry.
     */
    private static void renderBreathPuffs(RenderLevelStageEvent event) {
        if (breathPuffShader == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        Collection<EschatonBreathSync.Snapshot> active =
                EschatonBreathSync.active(System.currentTimeMillis(), BREATH_PUFF_TTL_MILLIS);
        EschatonBreathPuffs.update(active);
        updateBreathExposure(event, active);

        boolean shaderPack = isShaderPackActive();
        // renderFullscreen sets only the "Exposure" uniform, so Tint and Cast are set beforehand.
        // Example at exposure 1.0: Cast 0.55, Exposure 0.75.
        if (!shaderPack && breathExposure > 0.002F && breathExposureShader != null) {
            breathExposureShader.safeGetUniform("Tint")
                    .set(BREATH_TINT_R, BREATH_TINT_G, BREATH_TINT_B);
            breathExposureShader.safeGetUniform("Cast").set(breathExposure * BREATH_TINT_STRENGTH);
            renderFullscreen(breathExposureShader, "Exposure", breathExposure * BREATH_EXPOSURE_STOPS);
        }
        if (!EschatonBreathPuffs.hasAny()) {
            return;
        }

        boolean useDepth = !shaderPack;
        Vec3 camera = event.getCamera().getPosition();
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        mainTarget.bindWrite(false);
        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            if (useDepth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // The modulo keeps the game time below 100000, so Time stays under 5000 as a float.
            breathPuffShader.safeGetUniform("Time").set(
                    (minecraft.level.getGameTime() % 100000L) * 0.05F);
            RenderSystem.viewport(0, 0, mainTarget.width, mainTarget.height);

            // Pass 0 draws the puffs into the main target; passes 1 and 2 draw the core and the
            // wider glow into the half-resolution breath target, which is then added back.
            drawBreathPass(event, camera, 0.0F, 1.0F, 1, BREATH_NEAR_CULL);

            ensureBreathTarget(mainTarget);
            // Passing true also sets the viewport to the half-resolution size.
            breathTarget.bindWrite(true);
            // Cleared to transparent black so the additive core and glow passes build on zero.
            GlStateManager._clearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GlStateManager._clear(GlConst.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
            EschatonGlUtil.copyDepth(mainTarget, breathTarget);
            // Bound again after the depth copy so the next passes draw into the breath target.
            breathTarget.bindWrite(true);
            drawBreathPass(event, camera, 1.0F, 1.0F, 1, BREATH_NEAR_CULL);
            drawBreathPass(event, camera, 2.0F, BREATH_GLOW_SCALE,
                    BREATH_GLOW_SUBSAMPLE, BREATH_GLOW_NEAR_CULL);
            drawBreathUpsample(mainTarget);
            // Left bound to the main target for whatever draws after the breath pass.
            mainTarget.bindWrite(false);
        }
    }

    /**
     * Same half-size rule as the disk target, but created with a depth buffer, because
     * renderBreathPuffs copies the main depth into it.
     */
    private static void ensureBreathTarget(RenderTarget mainTarget) {
        int w = Math.max(1, mainTarget.width / BREATH_DIVISOR);
        int h = Math.max(1, mainTarget.height / BREATH_DIVISOR);
        if (breathTarget == null) {
            breathTarget = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        } else if (breathTarget.width != w || breathTarget.height != h) {
            breathTarget.resize(w, h, Minecraft.ON_OSX);
        }
        breathTarget.setFilterMode(GL11.GL_LINEAR);
    }

    /**
     * Adds the breath target over the whole main target. bindWrite(true) restores the full-size
     * viewport. The separate blend adds color (ONE, ONE) while leaving destination alpha unchanged
     * (ZERO, ONE).
     */
    private static void drawBreathUpsample(RenderTarget mainTarget) {
        if (breathUpsampleShader == null || breathTarget == null) {
            return;
        }
        mainTarget.bindWrite(true);
        breathUpsampleShader.setSampler("SourceSampler", breathTarget.getColorTextureId());
        breathUpsampleShader.safeGetUniform("ScreenSize").set(mainTarget.width, mainTarget.height);
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(() -> breathUpsampleShader);
        BufferBuilder builder = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
        builder.addVertex(-1.0F, -1.0F, 0.0F);
        builder.addVertex(1.0F, -1.0F, 0.0F);
        builder.addVertex(1.0F, 1.0F, 0.0F);
        builder.addVertex(-1.0F, -1.0F, 0.0F);
        builder.addVertex(1.0F, 1.0F, 0.0F);
        builder.addVertex(-1.0F, 1.0F, 0.0F);
        MeshData built = builder.build();
        if (built != null) {
            BufferUploader.drawWithShader(built);
        }
    }

    /**
     * Exposure target: full for one's own breath, otherwise weighted by distance to the flame and
     * by how directly the camera faces it. Attack and release are exponential and independent of
     * frame rate.
     */
    private static void updateBreathExposure(RenderLevelStageEvent event,
            Collection<EschatonBreathSync.Snapshot> active) {
        long now = System.nanoTime();
        // The step is capped at 0.1 s, so after a stall the exposure moves at most one capped
        // step, not all the way to the target.
        float dt = breathExposureNanos < 0L
                ? 0.016F : Math.min((now - breathExposureNanos) / 1_000_000_000.0F, 0.10F);
        breathExposureNanos = now;
        Minecraft minecraft = Minecraft.getInstance();
        int localId = minecraft.player == null ? -1 : minecraft.player.getId();
        Vec3 camera = event.getCamera().getPosition();
        Vector3f look = event.getCamera().getLookVector();
        float target = 0.0F;
        for (EschatonBreathSync.Snapshot snapshot : active) {
            // The local player's own breath sets full exposure and ends the search.
            if (snapshot.casterId() == localId) {
                target = 1.0F;
                break;
            }
            Vec3 toFlame = snapshot.origin().subtract(camera);
            double distance = toFlame.length();
            if (distance < 0.0001D) {
                target = 1.0F;
                break;
            }
            double nearWeight = Mth.clamp(
                    (BREATH_EXPOSURE_RANGE - distance)
                            / (BREATH_EXPOSURE_RANGE - BREATH_EXPOSURE_NEAR),
                    0.0D, 1.0D);
            if (nearWeight <= 0.0D) continue;
            double facing = (toFlame.x * look.x() + toFlame.y * look.y()
                    + toFlame.z * look.z()) / distance;
            double facingWeight = Mth.clamp(
                    (facing - BREATH_EXPOSURE_FACING_MIN)
                            / (BREATH_EXPOSURE_FACING_FULL - BREATH_EXPOSURE_FACING_MIN),
                    0.0D, 1.0D);
            // The strongest flame wins. Example: a flame 54 blocks away at facing 0.225 gives 0.5
            // × 0.5 = 0.25.
            target = Math.max(target, (float) (nearWeight * facingWeight));
        }
        // The rise and the fall use separate time constants, chosen by whether the target is above
        // the current value.
        double tau = target > breathExposure
                ? BREATH_EXPOSURE_ATTACK_SECONDS : BREATH_EXPOSURE_RELEASE_SECONDS;
        float k = (float) (1.0D - Math.exp(-dt / tau));
        breathExposure += (target - breathExposure) * k;
        // Small remainders are snapped to zero so the fullscreen pass stops once its 0.002
        // threshold is reached.
        if (breathExposure < 0.001F) breathExposure = 0.0F;
    }

    /**
     * Fills a PARTICLE-format quad buffer with puffs billboarded on the camera's left and up
     * vectors, then draws it with the given pass mode. When fillBuffer adds nothing, build returns
     * null and the method returns before touching the blend state or the shader.
     */
    private static void drawBreathPass(RenderLevelStageEvent event, Vec3 camera,
            float passMode, float sizeScale, int subsample, float nearCullScale) {
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.PARTICLE);
        EschatonBreathPuffs.fillBuffer(buffer, camera,
                event.getCamera().getLeftVector(), event.getCamera().getUpVector(),
                sizeScale, subsample, nearCullScale);
        MeshData built = buffer.build();
        if (built == null) {
            return;
        }
        breathPuffShader.safeGetUniform("PassMode").set(passMode);
        // Offscreen passes add color additively; pass 0 uses ordinary alpha blending.
        if (passMode > 0.5F) {
            RenderSystem.blendFuncSeparate(
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        } else {
            RenderSystem.blendFuncSeparate(
                    GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        }
        RenderSystem.setShader(() -> breathPuffShader);
        BufferUploader.drawWithShader(built);
    }

    /**
     * Shader-pack detection through reflection, without a hard dependency: the Iris/Oculus public
     * API first, then the legacy {@code net.coderbot.iris} config. When the state cannot be read
     * the pack branch is assumed.
     */
    @Nullable
    private static Object legacyConfig;
    /**
     * Reflected areShadersEnabled on the legacy Iris config; it is used only when the v0 API
     * lookup failed.
     */
    @Nullable
    private static Method legacyAreShadersEnabled;

    /**
     * Set before the lookup runs, so resolveIris tries reflection only once per session even when
     * it fails.
     */
    private static boolean irisResolved;
    /** Whether Iris or Oculus is installed; set once by resolveIris. */
    private static boolean irisInstalled;

    /**
     * Returns true whenever an installed Iris or Oculus cannot be queried, and false when neither
     * mod is installed. In the former case callers take the shader-pack branch, which skips the
     * depth-based passes.
     */
    public static boolean isShaderPackActive() {
        resolveIris();
        if (irisShaderPackInUse != null) {
            try {
                // If this call throws, control falls through to the legacy check and then to
                // irisInstalled.
                return (Boolean) irisShaderPackInUse.invoke(irisApi);
            } catch (Throwable ignored) {
            }
        }
        if (legacyAreShadersEnabled != null) {
            try {
                return (Boolean) legacyAreShadersEnabled.invoke(legacyConfig);
            } catch (Throwable ignored) {
                // Conservative: an installed integration without readable state is treated as a pack.
                return true;
            }
        }
        // Reached with neither method available: true whenever Iris or Oculus is installed, false
        // otherwise.
        return irisInstalled;
    }

    /**
     * Looks up both mod ids, then tries the v0 API and falls back to the legacy Iris class only
     * when that throws. The fields are assigned in order, so if the shadow-pass lookup fails,
     * isShaderPackInUse stays set and the legacy lookup is still tried.
     */
    private static void resolveIris() {
        if (irisResolved) return;
        irisResolved = true;
        irisInstalled = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
        if (!irisInstalled) return;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            irisApi = api.getMethod("getInstance").invoke(null);
            irisShaderPackInUse = api.getMethod("isShaderPackInUse");
            irisShadowPass = api.getMethod("isRenderingShadowPass");
        } catch (Throwable ignored) {
            try {
                Class<?> iris = Class.forName("net.coderbot.iris.Iris");
                legacyConfig = iris.getMethod("getIrisConfig").invoke(null);
                legacyAreShadersEnabled = legacyConfig.getClass().getMethod("areShadersEnabled");
            } catch (Throwable ignoredAgain) {
            }
        }
    }

    /** Whether Iris/Oculus is currently rendering its shadow pass; false when the API is unavailable. */
    public static boolean isShadowPass() {
        resolveIris();
        if (irisShadowPass == null) return false;
        try {
            return (Boolean) irisShadowPass.invoke(irisApi);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Draws the lens for each visible, living black-hole hazard within the 160-block scan, using a
     * 30-block frustum margin for the large lens. Without a shader pack it needs the opaque depth
     * snapshot and returns if there is none.
     */
    private static void renderBlackHoles(RenderLevelStageEvent event, boolean shaderPack) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        if (!shaderPack && opaqueDepthTarget == null) {
            return;
        }

        Vec3 cameraPos = event.getCamera().getPosition();
        AABB queryBox = new AABB(cameraPos, cameraPos).inflate(160.0D);
        List<EschatonHazardEntity> blackHoles = minecraft.level.getEntitiesOfClass(
                EschatonHazardEntity.class,
                queryBox,
                entity -> entity.getType() == GeneratedMod.BLACK_HOLE.get()
                        && entity.isAlive()
                        && event.getFrustum().isVisible(entity.getBoundingBox().inflate(30.0D))
        );
        if (blackHoles.isEmpty()) {
            return;
        }

        // Sorted farthest first by negated squared distance, so each nearer hole refracts a scene
        // copy that already holds the farther ones.
        blackHoles.sort(Comparator.comparingDouble(hole -> -cameraPos.distanceToSqr(hole.position())));
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        ensureSceneCopyTarget(mainTarget);

        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            blackHoleShader.safeGetUniform("UseDepth").set(shaderPack ? 0.0F : 1.0F);

            for (EschatonHazardEntity blackHole : blackHoles) {
                // The scene copy is refreshed before each hole so it includes the holes already
                // drawn.
                EschatonGlUtil.copyColor(mainTarget, sceneCopyTarget);
                mainTarget.bindWrite(false);
                blackHoleShader.setSampler("DiffuseSampler", sceneCopyTarget.getColorTextureId());
                if (!shaderPack) {
                    blackHoleShader.setSampler("DepthSampler", opaqueDepthTarget.getDepthTextureId());
                }
                renderBlackHole(blackHole, cameraPos, partialTick, shaderPack);
            }
        }
    }

    /**
     * Draws refraction meshes for folds that have started opening and have not fully closed, using
     * a 10-block frustum margin. Folds are drawn in scan order with alpha blending, each over a
     * freshly copied scene.
     */
    private static void renderSpaceFolds(RenderLevelStageEvent event) {
        if (spaceFoldRefractShader == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // Skip the entity scan when the per-tick poll found no fold nearby.
        if (!stageSpaceFold) {
            return;
        }
        Vec3 cameraPos = event.getCamera().getPosition();
        AABB queryBox = new AABB(cameraPos, cameraPos).inflate(160.0D);
        List<SpaceFoldEntity> folds = minecraft.level.getEntitiesOfClass(
                SpaceFoldEntity.class,
                queryBox,
                entity -> entity.getProgress() > 0.0F
                        && entity.getCloseProgress() < 1.0F
                        && event.getFrustum().isVisible(entity.getBoundingBox().inflate(10.0D)));
        if (folds.isEmpty()) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        ensureSceneCopyTarget(mainTarget);

        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            RenderSystem.disableCull();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            for (SpaceFoldEntity fold : folds) {
                EschatonGlUtil.copyColor(mainTarget, sceneCopyTarget);
                mainTarget.bindWrite(false);
                spaceFoldRefractShader.setSampler("DiffuseSampler", sceneCopyTarget.getColorTextureId());
                renderSpaceFold(fold, cameraPos, partialTick);
            }
        }
    }

    /**
     * Moves the model-view to the fold's interpolated camera-relative position, builds its
     * refraction triangles through SpaceFoldRenderer and draws them with the Progress uniform. The
     * finally block pops the matrix and reapplies it even if drawing throws.
     */
    private static void renderSpaceFold(SpaceFoldEntity entity, Vec3 cameraPos, float partialTick) {
        Matrix4fStack poseStack = RenderSystem.getModelViewStack();
        poseStack.pushMatrix();
        try {
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cameraPos.x;
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cameraPos.y;
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cameraPos.z;
            poseStack.translate((float) x, (float) y, (float) z);
            RenderSystem.applyModelViewMatrix();

            BufferBuilder bufferBuilder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX_COLOR);
            SpaceFoldRenderer.renderRefraction(entity, cameraPos, bufferBuilder);
            MeshData built = bufferBuilder.build();
            if (built != null) {
                if (spaceFoldRefractShader.getUniform("Progress") != null) {
                    spaceFoldRefractShader.getUniform("Progress").set(entity.getProgress());
                }
                RenderSystem.setShader(() -> spaceFoldRefractShader);
                BufferUploader.drawWithShader(built);
            }
        } finally {
            poseStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /**
     * Either orb shader is enough to proceed; for each orb, the shockwave flag picks the shader,
     * and an orb whose shader is missing is skipped. Orbs are drawn farthest first over fresh
     * scene copies, with a frustum margin of 1.5 times each orb's cull radius.
     */
    private static void renderWaterOrbs(RenderLevelStageEvent event, boolean shaderPack) {
        if (waterOrbShader == null && shockwaveShader == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // Skip the entity scan when the per-tick poll (refreshStageActivity) found no orb nearby.
        if (!stageWaterOrb) {
            return;
        }
        Vec3 cameraPos = event.getCamera().getPosition();
        AABB queryBox = new AABB(cameraPos, cameraPos).inflate(160.0D);
        List<WaterOrbEntity> orbs = minecraft.level.getEntitiesOfClass(
                WaterOrbEntity.class,
                queryBox,
                entity -> entity.isAlive() && event.getFrustum().isVisible(entity.getBoundingBox().inflate(entity.cullRadius() * 1.5F))
        );
        if (orbs.isEmpty()) {
            return;
        }

        orbs.sort(Comparator.comparingDouble(waterOrb -> -cameraPos.distanceToSqr(waterOrb.position())));
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        ensureSceneCopyTarget(mainTarget);

        try (EschatonGlUtil.GlStateGuard ignored = new EschatonGlUtil.GlStateGuard(mainTarget)) {
            RenderSystem.getModelViewStack().identity();
            RenderSystem.getModelViewStack().mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            RenderSystem.disableCull();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.viewport(0, 0, mainTarget.width, mainTarget.height);

            for (WaterOrbEntity orb : orbs) {
                ShaderInstance shader = orb.isShockwave() ? shockwaveShader : waterOrbShader;
                if (shader == null) {
                    continue;
                }
                EschatonGlUtil.copyColor(mainTarget, sceneCopyTarget);
                mainTarget.bindWrite(false);
                shader.setSampler("DiffuseSampler", sceneCopyTarget.getColorTextureId());
                if (!shaderPack && opaqueDepthTarget != null) {
                    shader.setSampler("DepthSampler", opaqueDepthTarget.getDepthTextureId());
                }
                shader.safeGetUniform("UseDepth").set(shaderPack ? 0.0F : 1.0F);
                renderWaterOrb(orb, cameraPos, partialTick, shader);
            }
        }
    }

    /**
     * Scales a unit sphere mesh to the orb's render radius, which is at least 0.1, and passes the
     * camera position in that unit space. Example: an orb 10 blocks away with radius 2 puts the
     * camera 5 units from the center. An alpha of zero returns early, and the finally block still
     * restores the matrix.
     */
    private static void renderWaterOrb(WaterOrbEntity orb, Vec3 cameraPos, float partialTick, ShaderInstance shader) {
        Matrix4fStack poseStack = RenderSystem.getModelViewStack();
        poseStack.pushMatrix();
        try {
            double x = Mth.lerp(partialTick, orb.xOld, orb.getX()) - cameraPos.x;
            double y = Mth.lerp(partialTick, orb.yOld, orb.getY()) - cameraPos.y;
            double z = Mth.lerp(partialTick, orb.zOld, orb.getZ()) - cameraPos.z;
            // The 0.1 floor keeps the scale above zero, so the division into object space below
            // cannot blow up.
            float radius = Math.max(0.1F, orb.renderRadius(partialTick));
            poseStack.translate((float) x, (float) y, (float) z);
            poseStack.scale(radius, radius, radius);
            RenderSystem.applyModelViewMatrix();

            Vector3f cameraObjectSpace = new Vector3f((float) -x, (float) -y, (float) -z).div(radius);
            if (shader.getUniform("CameraPos") != null) {
                shader.getUniform("CameraPos").set(cameraObjectSpace.x, cameraObjectSpace.y, cameraObjectSpace.z);
            }
            if (shader.getUniform("Time") != null && Minecraft.getInstance().level != null) {
                shader.getUniform("Time").set((Minecraft.getInstance().level.getGameTime() + partialTick) * 0.04F);
            }
            if (shader.getUniform("OrbTint") != null) {
                if (orb.isBubble()) {
                    // Bubbles are tinted toward blue.
                    shader.getUniform("OrbTint").set(0.55F, 0.80F, 1.30F);
                } else {
                    shader.getUniform("OrbTint").set(1.0F, 1.0F, 1.0F);
                }
            }
            RenderSystem.setShader(() -> shader);
            int alpha = Math.round(255.0F * Mth.clamp(orb.renderOpacity(partialTick), 0.0F, 1.0F));
            if (alpha <= 0) return;
            BufferUploader.drawWithShader(EschatonSphereMesh.sphereMesh(alpha));
        } finally {
            poseStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /** Copies the main target's current depth into {@code opaqueDepthTarget}. */
    private static void captureOpaqueDepth(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        // Matched to the main target's size before the copy, so a window resize is handled.
        ensureOpaqueDepthTarget(mainTarget);
        EschatonGlUtil.copyDepth(mainTarget, opaqueDepthTarget);
        // Rebind the main target after the depth copy.
        mainTarget.bindWrite(false);
    }

    /**
     * Draws one black hole in two steps: a disk pass into the half-resolution target, then the
     * lens pass on the main target, which samples that disk. It fades in over 10 ticks of entity
     * age and out from 170 to 200 ticks. Example: age 185 gives fadeOut 0.5 and a scale of 6
     * blocks.
     */
    private static void renderBlackHole(EschatonHazardEntity entity, Vec3 cameraPos, float partialTick, boolean shaderPack) {
        Matrix4fStack poseStack = RenderSystem.getModelViewStack();
        poseStack.pushMatrix();
        try {
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cameraPos.x;
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cameraPos.y;
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cameraPos.z;

            float age = entity.tickCount + partialTick;
            float fadeIn = Mth.clamp(age / 10.0F, 0.0F, 1.0F);
            float fadeOut = 1.0F - Mth.clamp((age - 170.0F) / 30.0F, 0.0F, 1.0F);
            float scale = VISUAL_RADIUS * fadeIn * fadeOut;
            if (scale <= 0.001F) {
                return;
            }

            // The camera offset is rotated by the inverse disk rotation and divided by the scale,
            // so the shaders see the camera in the unit mesh's own frame.
            Vector3f cameraObjectSpace = new Vector3f((float) -x, (float) -y, (float) -z);
            Quaternionf diskRotation = getDiskRotation(entity);
            new Quaternionf(diskRotation).conjugate().transform(cameraObjectSpace);
            cameraObjectSpace.div(scale);

            poseStack.translate((float) x, (float) y, (float) z);
            poseStack.rotate(diskRotation);
            poseStack.scale(scale, scale, scale);
            RenderSystem.applyModelViewMatrix();
            if (blackHoleShader.getUniform("CameraPos") != null) {
                blackHoleShader.getUniform("CameraPos").set(cameraObjectSpace.x, cameraObjectSpace.y, cameraObjectSpace.z);
            }
            if (blackHoleShader.getUniform("Time") != null && Minecraft.getInstance().level != null) {
                blackHoleShader.getUniform("Time").set((Minecraft.getInstance().level.getGameTime() + partialTick) * 0.04F);
            }

            // Outside the unit sphere, with a small margin, back faces are culled. Inside it
            // culling is off so the surrounding faces stay visible. Example: a camera 15 blocks
            // away at scale 12 is at 1.5625 squared, so culling is on.
            if (cameraObjectSpace.lengthSquared() > 1.05F) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }

            RenderTarget mainTarget = Minecraft.getInstance().getMainRenderTarget();
            ensureDiskTarget(mainTarget);
            // The disk target is half resolution: set its own viewport and clear it before drawing.
            diskTarget.bindWrite(false);
            RenderSystem.viewport(0, 0, diskTarget.width, diskTarget.height);
            // Cleared to black with alpha 1 before every hole, so no earlier disk shows through.
            GlStateManager._clearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GlStateManager._clear(GlConst.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
            if (blackHoleDiskShader != null) {
                applyBlackHoleUniforms(blackHoleDiskShader, cameraObjectSpace, partialTick, shaderPack);
                if (blackHoleDiskShader.getUniform("HalfScreenSize") != null) {
                    blackHoleDiskShader.getUniform("HalfScreenSize").set(diskTarget.width, diskTarget.height);
                }
                if (!shaderPack && opaqueDepthTarget != null) {
                    blackHoleDiskShader.setSampler("DepthSampler", opaqueDepthTarget.getDepthTextureId());
                }
                RenderSystem.setShader(() -> blackHoleDiskShader);
                BufferUploader.drawWithShader(EschatonSphereMesh.sphereMesh(255));
            }

            // The viewport goes back to full size, since the disk pass set it to half size.
            mainTarget.bindWrite(false);            RenderSystem.viewport(0, 0, mainTarget.width, mainTarget.height);
            applyBlackHoleUniforms(blackHoleShader, cameraObjectSpace, partialTick, shaderPack);
            blackHoleShader.setSampler("DiskSampler", diskTarget.getColorTextureId());
            RenderSystem.setShader(() -> blackHoleShader);
            BufferUploader.drawWithShader(EschatonSphereMesh.sphereMesh(255));
        } finally {
            poseStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /**
     * Derives the orientation from the UUID alone, so a given black hole keeps the same spin and
     * tilt every frame and on every client. Three different salts give independent values: a
     * full-turn spin about Y and two small tilts, applied on top of a copy of the base rotation.
     */
    private static Quaternionf getDiskRotation(EschatonHazardEntity entity) {
        UUID uuid = entity.getUUID();
        float spin = getRandomAngle(uuid, 0x1F123BB5L);
        float tiltX = Mth.lerp(getRandomUnit(uuid, 0x52A4D17EL), -RANDOM_TILT_RANGE, RANDOM_TILT_RANGE);
        float tiltZ = Mth.lerp(getRandomUnit(uuid, 0x7C3F91D2L), -RANDOM_TILT_RANGE, RANDOM_TILT_RANGE);
        return new Quaternionf(BASE_DISK_ROTATION).rotateY(spin).rotateX(tiltX).rotateZ(tiltZ);
    }

    private static float getRandomAngle(UUID uuid, long salt) {
        return getRandomUnit(uuid, salt) * (float) (Math.PI * 2.0D);
    }

    /**
     * Combines both UUID halves with the salt, then scrambles the bits with alternating shift-xor
     * and multiply rounds. The top 63 bits are divided by Long.MAX_VALUE, giving a value in [0,
     * 1].
     */
    private static float getRandomUnit(UUID uuid, long salt) {
        long hash = uuid.getMostSignificantBits() ^ Long.rotateLeft(uuid.getLeastSignificantBits(), 17) ^ salt;
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= hash >>> 33;
        // The unsigned shift makes the value non-negative, so the quotient cannot be negative and
        // reaches 1.0 only when all 63 bits are set.
        double normalized = (hash >>> 1) / (double) Long.MAX_VALUE;
        return (float) normalized;
    }

    /**
     * Keeps the scene copy at full main-target size with no depth buffer. Linear filtering is set
     * whenever the target is created or resized, so refraction lookups between pixels are
     * smoothed.
     */
    private static void ensureSceneCopyTarget(RenderTarget mainTarget) {
        if (sceneCopyTarget == null) {
            sceneCopyTarget = new TextureTarget(mainTarget.width, mainTarget.height, false, Minecraft.ON_OSX);
            sceneCopyTarget.setFilterMode(GL11.GL_LINEAR);
        } else if (sceneCopyTarget.width != mainTarget.width || sceneCopyTarget.height != mainTarget.height) {
            sceneCopyTarget.resize(mainTarget.width, mainTarget.height, Minecraft.ON_OSX);
            sceneCopyTarget.setFilterMode(GL11.GL_LINEAR);
        }
    }

    /**
     * Full-size target with a depth buffer. Nearest filtering keeps sampled depth from being
     * blended across an object edge.
     */
    private static void ensureOpaqueDepthTarget(RenderTarget mainTarget) {
        if (opaqueDepthTarget == null) {
            opaqueDepthTarget = new TextureTarget(mainTarget.width, mainTarget.height, true, Minecraft.ON_OSX);
            opaqueDepthTarget.setFilterMode(GL11.GL_NEAREST);
        } else if (opaqueDepthTarget.width != mainTarget.width || opaqueDepthTarget.height != mainTarget.height) {
            opaqueDepthTarget.resize(mainTarget.width, mainTarget.height, Minecraft.ON_OSX);
            opaqueDepthTarget.setFilterMode(GL11.GL_NEAREST);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Release the four private offscreen render targets this client owns.
        EschatonGlUtil.destroyTarget(breathTarget);
        // Each field is nulled after it is destroyed, so the ensure methods build new targets on
        // the next world rather than reuse freed ones.
        breathTarget = null;
        EschatonGlUtil.destroyTarget(sceneCopyTarget);
        sceneCopyTarget = null;
        EschatonGlUtil.destroyTarget(opaqueDepthTarget);
        opaqueDepthTarget = null;
        EschatonGlUtil.destroyTarget(diskTarget);
        diskTarget = null;
        // Clears the client-side HUD and sync state so values from the last server do not carry
        // over.
        EschatonSkillWheel.reset();
        EschatonStatusHud.reset();
        EschatonManaSync.reset();
        EschatonWardSync.reset();
        EschatonSpellCastSync.reset();
        DivineDescentSync.reset();
        EschatonErosionSync.clear();
    }

    // ======================= Battlefield desaturation =======================

    /** Max desaturation at full windup (fraction of luminance crossfade, 0-1). */
    private static final float MAX_DESATURATION = 0.85F;
    /** Max chromatic aberration channel offset in UV units (0-1 screen space). */
    private static final float MAX_CHROMATIC = 0.020F;
    private static final double DESATURATE_RANGE = 64.0D;

    // ======================= Hit flash =======================

    private static long flashEndMillis = 0L;
    private static long flashStartMillis = 0L;
    /** Flash mode for each 45 ms step, cycled while the flash lasts. */
    private static final int FLASH_STEP_MILLIS = 45;
    /**
     * Values are sent as floats to the FlashMode uniform. One full cycle is 6 × 45 = 270 ms, so a
     * 300 ms flash shows the first step again at the end.
     */
    private static final float[] FLASH_PATTERN = {1, 2, 1, 2, 3, 4};
}
