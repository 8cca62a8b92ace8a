/*
 * Keeps a fixed ring of up to 32 recent melee slashes on the client and draws each one as layered
 * crescent geometry in the forward world-render pass until it ages out. spawn writes a slot's
 * origin, direction, hit point, style and combo into parallel arrays and advances a shared cursor.
 * renderForwardGlsl retires expired slots, then, for each live slot in range, opens a per-slot
 * energy material context and draws an optional dark underlay, a luminous crescent and a textured
 * streak. The drawing helpers read the same slot arrays and the frame up normal cached at the
 * start of each render call, so they only work when called from inside that render pass. A
 * separate event handler throttles empty-air swings and reports them to the server.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.MeleeSlashHandler;
import cn.ixvemex.generated.mod47ef859b.ModNetwork;
import cn.ixvemex.generated.mod47ef859b.client.vfx.integration.IshtarEmiyaVfxDirector;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset;
import cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeProceduralTextures;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Melee slash streaks rendered in the forward pass with the GLSL energy material.
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class MeleeSlashEffects {
    /**
     * Capacity of the slot ring. When all 32 slots are live, the next spawn overwrites the oldest
     * slot, because the cursor simply wraps.
     */
    private static final int    MAX_SLASHES      = 32;
    /**
     * Lifetime in seconds for every style except 7. It sets both when a slot expires and the
     * progress p = age / lifetime that drives all easing.
     */
    private static final double LIFETIME_SEC     = 0.36;
    /**
     * Longer lifetime for style 7. For example, at 280 ms style 7 is at p = 0.5, while other
     * styles are at p ≈ 0.78.
     */
    private static final double CRANE_FINISHER_LIFETIME_SEC = 0.56;

    /**
     * Only style 7 gets the longer lifetime. Expiry and progress both call this, so a slot reaches
     * p = 1 exactly when it is retired.
     */
    private static double lifetimeForStyle(byte style) {
        return style == 7 ? CRANE_FINISHER_LIFETIME_SEC : LIFETIME_SEC;
    }
    /**
     * Stored squared so it can be compared with distSqr without a square root. Slots whose origin
     * is beyond 128 blocks are skipped for drawing but still count as alive.
     */
    private static final double MAX_RENDER_DIST_SQR = 128 * 128;
    /**
     * emitCrescentRibbon samples 0..36 inclusive, so each ribbon has 37 points and up to 36 quads.
     */
    private static final int    ARC_SEGMENTS     = 36;

    /**
     * Parallel per-slot arrays that share one index. START_MS is the wall-clock start time, O* the
     * origin, D* the raw direction (normalized later in computeBasis) and H* the hit position.
     * ACTIVE marks which slots are live.
     */
    private static final long[]    START_MS = new long[MAX_SLASHES];
    private static final double[]  OX       = new double[MAX_SLASHES];
    private static final double[]  OY       = new double[MAX_SLASHES];
    private static final double[]  OZ       = new double[MAX_SLASHES];
    private static final double[]  DX       = new double[MAX_SLASHES];
    private static final double[]  DY       = new double[MAX_SLASHES];
    private static final double[]  DZ       = new double[MAX_SLASHES];
    private static final double[]  HX       = new double[MAX_SLASHES];
    private static final double[]  HY       = new double[MAX_SLASHES];
    private static final double[]  HZ       = new double[MAX_SLASHES];
    private static final byte[]    STYLE    = new byte[MAX_SLASHES];
    private static final byte[]    COMBO    = new byte[MAX_SLASHES];
    private static final boolean[] HAS_HIT  = new boolean[MAX_SLASHES];
    private static final boolean[] ACTIVE   = new boolean[MAX_SLASHES];
    /**
     * Next slot that spawn writes. It wraps modulo MAX_SLASHES and is never reset, not even by
     * clear.
     */
    private static int cursor;
    /**
     * Cached number of live slots, so the early exits need no scan. spawn raises it only when it
     * fills a free slot, and the render pass recounts it after expiring slots.
     */
    private static int activeCount;

    /** Throttles client-predicted air swings to one per 340 ms. */
    private static long lastAirSwingMs;

    /**
     * Scratch vector filled with the frame's up normal on each render. The frameN* scalars copy it
     * so every emit helper can pass the normal as three floats; frameNy starts at 1 so it reads as
     * straight up before the first render.
     */
    private static final Vector3f FRAME_UP = new Vector3f(0, 1, 0);
    private static float frameNx, frameNy = 1.0f, frameNz;

    /**
     * Static-only holder; it is never instantiated.
     */
    private MeleeSlashEffects() {}

    /**
     * Writes a slash into the cursor slot and stamps it with the current wall-clock time. Whatever
     * was in that slot is overwritten, live or not. Example: with cursor 31, slot 31 is written
     * and the cursor wraps to 0.
     */
    public static void spawn(double ox, double oy, double oz, double dx, double dy, double dz,
                             double hx, double hy, double hz,
                             byte style, byte combo, boolean hasHit) {
        int slot = cursor;
        cursor = (cursor + 1) % MAX_SLASHES;
        // Counts the slot only if it was free, so overwriting a still-live slot leaves activeCount
        // unchanged and accurate.
        if (!ACTIVE[slot]) activeCount++;
        START_MS[slot] = System.currentTimeMillis();
        OX[slot] = ox;
        OY[slot] = oy;
        OZ[slot] = oz;
        DX[slot] = dx;
        DY[slot] = dy;
        DZ[slot] = dz;
        HX[slot] = hx;
        HY[slot] = hy;
        HZ[slot] = hz;
        STYLE[slot]   = style;
        COMBO[slot]   = combo;
        HAS_HIT[slot] = hasHit;
        // Marked live only after every field of the slot has been filled in.
        ACTIVE[slot]  = true;

        // The same slash is also forwarded to the vfx director as vectors with its style and hit
        // flag; this is separate from this class's own crescent drawing.
        IshtarEmiyaVfxDirector.onMeleeSlash(
                new Vec3(ox, oy, oz), new Vec3(dx, dy, dz), new Vec3(hx, hy, hz), style, hasHit);
    }

    /**
     * Deactivates every slot and zeroes the count. The slot data stays in the arrays but is
     * ignored until spawn overwrites it.
     */
    public static void clear() {
        for (int i = 0; i < MAX_SLASHES; i++) ACTIVE[i] = false;
        activeCount = 0;
    }

    /** Sends an air swing to the server when a slash-style item is swung at nothing. */
    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // Ignores events with no player, and events whose level is not client-side.
        Player player = event.getEntity();
        if (player == null || !event.getLevel().isClientSide()) return;
        // A negative style from resolveStyle means the held item has no slash style, so only
        // styled items send air swings.
        if (MeleeSlashHandler.resolveStyle(event.getItemStack()) < 0) return;
        // Requires the attack cooldown to be at least 65% recharged, queried with a 0.5
        // partial-tick argument.
        if (player.getAttackStrengthScale(0.5F) < 0.65F) return;
        long now = System.currentTimeMillis();
        // Throttles to one send per 340 ms. The timestamp moves only when a send happens, so
        // swings at 0, 200 and 400 ms send at 0 and 400.
        if (now - lastAirSwingMs < 340L) return;
        lastAirSwingMs = now;
        ModNetwork.sendMeleeAirSwing();
    }

    /**
     * Reflects the count from the last spawn or render. It can still be true for slots that
     * expired since the last render; the next renderForwardGlsl retires those.
     */
    public static boolean isForwardActive() {
        return activeCount > 0;
    }

    /**
     * Per-frame entry point. It expires old slots, and if any remain it draws each one within
     * range, using the given pose stack and camera position for camera-relative output.
     */
    public static void renderForwardGlsl(RenderLevelStageEvent event, PoseStack poseStack, Vec3 camPos) {
        if (activeCount <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, all slashes are dropped instead of being kept or drawn.
        if (mc.level == null) { clear(); return; }

        long nowMs = System.currentTimeMillis();
        int alive = 0;
        for (int i = 0; i < MAX_SLASHES; i++) {
            if (!ACTIVE[i]) continue;
            // Age in seconds. A negative age, which happens if the clock moves backwards, is
            // treated as expired just like an age past the lifetime.
            double age = (nowMs - START_MS[i]) * 0.001;
            if (age < 0 || age >= lifetimeForStyle(STYLE[i])) {
                ACTIVE[i] = false;
                continue;
            }
            alive++;
        }
        // The recount replaces activeCount, which fixes any drift from slots that expired since
        // they were spawned.
        activeCount = alive;
        if (alive <= 0) return;

        MultiBufferSource.BufferSource buffers = ShaderCompatRenderTypes.worldImmediateBufferSource();
        // Shader time in seconds is reduced modulo one minute, so it stays within 0 to 60 and
        // jumps back to 0 each minute.
        float timeSec = (nowMs % 60_000L) * 0.001f;

        poseStack.pushPose();
        // Translating by minus the camera lets the helpers emit absolute world coordinates that
        // end up camera-relative.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
        Matrix4f mat = poseStack.last().pose();

        // The up normal is read once per frame from the current normal matrix and shared by all
        // slots through the frameN* fields.
        Matrix3f normMat = poseStack.last().normal();
        ShaderCompatRenderTypes.extractUpNormal(normMat, FRAME_UP);
        frameNx = FRAME_UP.x;
        frameNy = FRAME_UP.y;
        frameNz = FRAME_UP.z;

        // The outer finally always flushes remaining batches and pops the pose, even if drawing a
        // slot throws.
        try {
            for (int i = 0; i < MAX_SLASHES; i++) {
                if (!ACTIVE[i]) continue;
                // Range is checked against the slash origin only, not against the hit point or the
                // arc extent.
                if (distSqr(OX[i], OY[i], OZ[i], camPos) > MAX_RENDER_DIST_SQR) continue;

                byte style = STYLE[i];
                // Clamped progress from 0 to 1. For example, style 0 at 180 ms gives 0.18 / 0.36 =
                // 0.5.
                double p = Mth.clamp((nowMs - START_MS[i]) * 0.001 / lifetimeForStyle(style), 0, 1);
                // Dissolve stays 0 until p = 0.38, then smoothsteps to 1 at p = 1. Midway, at p =
                // 0.69, it is 0.5.
                float dissolve = (float) smooth(p, 0.38, 1.0);
                AnimeEnergyPreset preset = presetForStyle(style);
                // Opens a material context for this slot using its direction, a fixed 0.65 and the
                // dissolve value. It must be closed by endForwardContext, which the inner finally
                // guarantees.
                AnimeEnergyMaterial.beginForwardContext(
                        preset, timeSec, camPos, new Vec3(DX[i], DY[i], DZ[i]), 0.65f, dissolve
                );
                try {
                    // Styles that get a dark underlay shell beneath the luminous blade.
                    if (style == 0
                            || style == 2
                            || style == 5
                            || style == 6
                            || style == 7) {
                        // The dark shell is drawn and its batch ended before the luminous pass, so
                        // it is submitted first. Only styles 0, 2, 5, 6 and 7 get it.
                        RenderType darkType = ShaderCompatRenderTypes.translucentSolid();
                        VertexConsumer dvc = buffers.getBuffer(darkType);
                        renderDarkCrescent(dvc, mat, i, p);
                        buffers.endBatch(darkType);
                    }
                    // Every style gets the luminous crescent. Its batch is ended right away so the
                    // next render type starts from an empty buffer.
                    RenderType lumType = ShaderCompatRenderTypes.luminousSolid();
                    VertexConsumer lvc = buffers.getBuffer(lumType);
                    renderLuminousCrescent(lvc, mat, i, p);
                    buffers.endBatch(lumType);
                    // The textured streak takes its render type from prepareEnergy and flushes
                    // itself.
                    renderProceduralBrushSlash(buffers, mat, i, p, timeSec);
                } finally {
                    // Closes the per-slot material context even when drawing fails, so the next
                    // slot starts a fresh one.
                    AnimeEnergyMaterial.endForwardContext();
                }
            }
        } finally {
            buffers.endBatch();
            poseStack.popPose();
        }
    }

    /**
     * Maps the style byte to a shader preset. Styles 6 and 7 share one preset; 1, 5 and any other
     * value fall back to the default.
     */
    private static AnimeEnergyPreset presetForStyle(byte style) {
        return switch (style) {
            case 0 -> AnimeEnergyPreset.ENUMA_ELISH;
            case 2 -> AnimeEnergyPreset.RHONGOMYNIAD;
            case 3 -> AnimeEnergyPreset.LION_KING;
            case 4 -> AnimeEnergyPreset.ISHTAR_VENUS;
            case 6, 7 -> AnimeEnergyPreset.EMIYA_TRACE;
            default -> AnimeEnergyPreset.EXCALIBUR;
        };
    }

    /**
     * One shared, mutable parameter object is reused for every streak. renderProceduralBrushSlash
     * reconfigures it in place for each slot before prepareEnergy reads it.
     */
    private static final AnimeEnergyMaterial.Params SLASH_ENERGY_PARAMS =
            AnimeEnergyMaterial.Params.fromPreset(AnimeEnergyPreset.EXCALIBUR);

    /**
     * Textured energy streak swept along the slash arc.
     */
    private static void renderProceduralBrushSlash(
            MultiBufferSource.BufferSource buffers, Matrix4f mat, int slot, double p, float timeSec) {
        // The streak fades from full at p = 0.36 to none at p = 1. It is skipped entirely once
        // fade drops to 0.03 or below.
        float fade = (float) (1.0 - smooth(p, 0.36, 1.0));
        if (fade <= 0.03f) return;

        byte style = STYLE[slot];
        int combo = COMBO[slot];
        Vec3[] basis = new Vec3[3];
        computeBasis(slot, basis);
        Vec3 fwd = basis[0];
        Vec3 sRight = basis[1];
        Vec3 sUp = basis[2];
        // The arc reveal completes at p = 0.30. At p = 0.15, t = 0.5, so the sweep is
        // easeOutCubic(0.5) = 0.875 of the arc.
        double sweep = easeOutCubic(Mth.clamp(p / 0.30, 0, 1));
        // The radius grows from 0.9× to 1.15× the base radius over the lifetime. For style 0 combo
        // 0 at p = 1 that is 4.35 × 1.15 ≈ 5.0.
        double rad = baseRadius(style, combo) * (0.9 + 0.25 * easeOutCubic(p));
        double halfSpan = arcHalfSpanRad(style, combo);
        // Combo 1 runs the arc the opposite way.
        double dirSign = combo == 1 ? -1.0 : 1.0;
        // The arc centre drifts forward from 0.38 to 0.94 blocks along fwd as the slash ages.
        Vec3 center = new Vec3(OX[slot], OY[slot], OZ[slot]).add(fwd.scale(0.38 + 0.56 * p));

        AnimeEnergyPreset preset = presetForStyle(style);
        float dissolve = (float) smooth(p, 0.42, 1.0);
        SLASH_ENERGY_PARAMS
                .applyPreset(preset)
                .dissolve(dissolve);
        // Overrides applied after the preset: noise mode 0, the slash-streak texture scrolling at
        // -2.4 in u and none in v, and one HDR pass.
        SLASH_ENERGY_PARAMS.noiseMode = 0;
        SLASH_ENERGY_PARAMS.texture = AnimeProceduralTextures.slashStreak();
        SLASH_ENERGY_PARAMS.scrollU1 = -2.4f;
        SLASH_ENERGY_PARAMS.scrollV1 = 0f;
        SLASH_ENERGY_PARAMS.irisHdrPasses = 1;

        // Style 5 overrides the primary colour by combo, with one colour set for combo 1 and
        // another for all other combos.
        if (style == 5) {
            SLASH_ENERGY_PARAMS.primaryR = combo == 1 ? 0.92f : 0.96f;
            SLASH_ENERGY_PARAMS.primaryG = combo == 1 ? 0.94f : 0.24f;
            SLASH_ENERGY_PARAMS.primaryB = combo == 1 ? 1.0f : 0.22f;
        }

        RenderType rt = AnimeEnergyMaterial.prepareEnergy(SLASH_ENERGY_PARAMS, timeSec);
        VertexConsumer vc = buffers.getBuffer(rt);

        // Band thickness in blocks: 1.55 for style 7, 1.25 for styles 0 and 6, and 1.02 otherwise.
        double width = style == 7 ? 1.55
                : style == 0 || style == 6
                ? 1.25
                : 1.02;
        int segs = 24;
        // The 24 segments split only the revealed fraction of the arc. Each segment's bounds are
        // its share of the whole arc times sweep.
        for (int s = 0; s < segs; s++) {
            double f0 = (double) s / segs * sweep;
            double f1 = (double) (s + 1) / segs * sweep;
            // Skips zero-width segments. At sweep 0 every segment is skipped and nothing is
            // emitted.
            if (f1 <= f0 + 1e-4) continue;
            // Arc fraction maps linearly from -halfSpan to +halfSpan, mirrored by dirSign. At f =
            // 0.5 the angle is 0, pointing straight along fwd.
            double a0 = dirSign * Mth.lerp(f0, -halfSpan, halfSpan);
            double a1 = dirSign * Mth.lerp(f1, -halfSpan, halfSpan);
            Vec3 r0 = fwd.scale(Math.cos(a0)).add(sRight.scale(Math.sin(a0)));
            Vec3 r1 = fwd.scale(Math.cos(a1)).add(sRight.scale(Math.sin(a1)));
            // The outer edge bulges slightly toward mid-arc: 1.02× radius at the ends and 1.06× at
            // the middle.
            double rOut0 = rad * (1.02 + 0.04 * Math.sin(f0 * Math.PI));
            double rOut1 = rad * (1.02 + 0.04 * Math.sin(f1 * Math.PI));
            // The inner radius is floored at 0.25, so a narrow arc never folds through its centre.
            double rIn0 = Math.max(0.25, rOut0 - width);
            double rIn1 = Math.max(0.25, rOut1 - width);
            Vec3 out0 = center.add(r0.scale(rOut0));
            Vec3 out1 = center.add(r1.scale(rOut1));
            Vec3 in1 = center.add(r1.scale(rIn1));
            Vec3 in0 = center.add(r0.scale(rIn0));
            // u runs 0 to 1 by segment index regardless of sweep, so the full texture is
            // compressed into whatever part of the arc is revealed.
            float u0 = (float) ((double) s / segs);
            float u1 = (float) ((double) (s + 1) / segs);
            // Outer edge sits near v = 0, inner edge near v = 1.
            AnimeEnergyMaterial.emitEnergyQuad(vc, mat, SLASH_ENERGY_PARAMS, timeSec,
                    (float) out0.x, (float) out0.y, (float) out0.z, u0, 0.06f,
                    (float) out1.x, (float) out1.y, (float) out1.z, u1, 0.06f,
                    (float) in1.x, (float) in1.y, (float) in1.z, u1, 0.96f,
                    (float) in0.x, (float) in0.y, (float) in0.z, u0, 0.96f,
                    (float) sUp.x, (float) sUp.y, (float) sUp.z, 0.72f * fade);
        }
        // All quads are submitted together with the same parameters once the loop ends.
        AnimeEnergyMaterial.flush(buffers, rt, SLASH_ENERGY_PARAMS);

    }

    /**
     * Squared Euclidean distance from a point to the camera, compared with MAX_RENDER_DIST_SQR.
     */
    private static double distSqr(double x, double y, double z, Vec3 cam) {
        double dx = x - cam.x, dy = y - cam.y, dz = z - cam.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Each combo uses a cross-motion basis (horizontal/vertical swings read differently). */
    private static void computeBasis(int slot, Vec3[] outBasis) {
        // A near-zero stored direction falls back to +Z instead of being normalized, which avoids
        // a NaN basis.
        Vec3 fwd = new Vec3(DX[slot], DY[slot], DZ[slot]);
        if (fwd.lengthSqr() < 1e-6) fwd = new Vec3(0, 0, 1);
        else fwd = fwd.normalize();
        // When fwd is nearly vertical (|y| ≥ 0.94), world X is used as the reference instead of Y,
        // so the cross product does not collapse.
        Vec3 worldUp = Math.abs(fwd.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // These two cross products give a right and an up axis, both perpendicular to fwd and to
        // each other.
        Vec3 baseRight = fwd.cross(worldUp).normalize();
        Vec3 baseUp = baseRight.cross(fwd).normalize();

        int combo = COMBO[slot];
        byte style = STYLE[slot];
        // Signed tilt (degrees) of the slash plane around the forward axis, per combo step.
        float tiltDeg;
        // Tilt table. Combo 0 tilts -28° (style 2: -14°). Combo 1 tilts +30° (style 2: +22°). Any
        // other combo tilts -28° for styles 5 to 7, -4° for style 2 and +5° otherwise.
        if (combo == 0) tiltDeg = style == 2 ? -14f : -28f;
        else if (combo == 1) tiltDeg = style == 2 ? 22f : 30f;
        else tiltDeg = style == 5 || style == 6
                || style == 7
                ? -28f : style == 2 ? -4f : 5f;
        // Rotates the right/up pair about fwd by the tilt. At -28°, c ≈ 0.883 and s ≈ -0.469.
        float rad = tiltDeg * Mth.DEG_TO_RAD;
        double c = Mth.cos(rad);
        double s = Mth.sin(rad);
        Vec3 slashRight = baseRight.scale(c).add(baseUp.scale(s)).normalize();
        Vec3 slashUp = baseUp.scale(c).subtract(baseRight.scale(s)).normalize();
        // Callers pass a three-element array and read it as forward, slash-right, slash-up in that
        // order.
        outBasis[0] = fwd;
        outBasis[1] = slashRight;
        outBasis[2] = slashUp;
    }

    /**
     * Half of the arc angle; the visible arc spans twice this. For example, the default combo 0
     * uses 74°, giving a 148° arc.
     */
    private static double arcHalfSpanRad(byte style, int combo) {
        if (style == 2) {
            return combo == 2 ? Math.toRadians(125) : Math.toRadians(86);
        }
        if (style == 7) {
            return Math.toRadians(104);
        }
        return combo == 2 ? Math.toRadians(92) : Math.toRadians(74);
    }

    /**
     * Base radius by style. Combo 2 scales it by 1.16 for every style except 7; for example, style
     * 5 combo 2 gives 3.65 × 1.16 ≈ 4.23.
     */
    private static double baseRadius(byte style, int combo) {
        double r;
        if (style == 0) {
            r = 4.35;
        } else if (style == 3) {
            r = 4.75;
        } else if (style == 4) {
            r = 4.85;
        } else if (style == 7) {
            r = 5.65;
        } else if (style == 6) {
            r = 4.85;
        } else if (style == 5) {
            r = 3.65;
        } else if (style == 1) {
            r = 3.85;
        } else {
            r = 4.25;
        }
        if (combo == 2 && style != 7) r *= 1.16;
        return r;
    }

    /**
     * Dark underlay drawn beneath the luminous blade. Its sweep completes at p = 0.34 and it
     * starts fading at p = 0.42, slightly later than the luminous layer.
     */
    private static void renderDarkCrescent(VertexConsumer vc, Matrix4f mat, int slot, double p) {
        byte style = STYLE[slot];
        int combo = COMBO[slot];
        Vec3[] basis = new Vec3[3];
        computeBasis(slot, basis);
        Vec3 fwd = basis[0];
        Vec3 sRight = basis[1];
        Vec3 sUp = basis[2];
        double sweep = easeOutCubic(Mth.clamp(p / 0.34, 0, 1));
        float fade = (float) (1.0 - smooth(p, 0.42, 1.0));
        if (fade <= 0.02f) return;

        // The radius eases from 0.88× to 1.12× base, the same curve the luminous crescent uses, so
        // the two layers stay aligned.
        double rad = baseRadius(style, combo) * (0.88 + 0.24 * easeOutCubic(p));
        double halfSpan = arcHalfSpanRad(style, combo);
        double dirSign = combo == 1 ? -1.0 : 1.0;
        Vec3 center = new Vec3(OX[slot], OY[slot], OZ[slot]).add(fwd.scale(0.35 + 0.55 * p));

        // Style 0 gets one dark ribbon plus up to four cracks at 20%, 40%, 60% and 80% along the
        // arc. Each crack appears only once the sweep has passed its position.
        if (style == 0) {
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.06, 1.48, halfSpan, dirSign, sweep,
                    0.14, 0.03f, 0.00f, 0.015f, fade * 0.82f, 0.04f, 0.00f, 0.02f, 0f);
            for (int c = 0; c < 4; c++) {
                double frac = 0.20 + c * 0.20;
                if (frac > sweep) continue;
                double ang = dirSign * Mth.lerp(frac, -halfSpan, halfSpan);
                Vec3 rDir = fwd.scale(Math.cos(ang)).add(sRight.scale(Math.sin(ang)));
                Vec3 p0 = center.add(rDir.scale(rad * 0.96));
                // Odd-numbered cracks reach 12% farther out, and cracks alternate 0.38 above and
                // below the slash plane.
                Vec3 p1 = center.add(rDir.scale(rad * (1.24 + (c % 2) * 0.12)))
                        .add(sUp.scale((c % 2 == 0 ? 1.0 : -1.0) * 0.38));
                emitMicroCrack(vc, mat, p0, p1, sUp, 0.11, 0.025f, 0f, 0.012f, fade * 0.88f);
            }
        } else if (style == 5
                || style == 6
                || style == 7) {
            // Style 6 and style 7 each scale the ribbon width, thickness and alpha chosen below.
            boolean over = style == 6;
            boolean crane = style == 7;
            // Tapered dark shell, widest for the crane finisher.
            double ribW = crane ? 1.85 : over ? 1.48 : 1.12;
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.04, ribW, halfSpan, dirSign,
                    sweep, crane ? 0.14 : 0.09, 0.025f, 0.028f, crane ? 0.055f : over ? 0.045f : 0.035f,
                    fade * (crane ? 0.82f : over ? 0.74f : 0.68f), 0.015f, 0.015f, 0.030f, 0f);
            // Combo 2, and style 7 always, add a second ribbon on a crossed basis. crossR =
            // 0.56·right − 0.83·up is turned about 56° from the slash plane, and this ribbon runs
            // in the mirrored direction.
            if (combo == 2 || crane) {
                Vec3 crossR = sRight.scale(0.56).subtract(sUp.scale(0.83)).normalize();
                Vec3 crossU = sUp.scale(0.56).add(sRight.scale(0.83)).normalize();
                emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 1.04, ribW * 0.96, halfSpan,
                        -dirSign, sweep, crane ? 0.14 : 0.09, 0.045f, 0.035f, crane ? 0.085f : 0.065f,
                        fade * (crane ? 0.78f : 0.68f), 0.020f, 0.018f, 0.045f, 0f);
            }
            if (crane || over) {
                // Cracks are spread evenly from 16% to 84% of the arc. With six cracks for style 7
                // the spacing is 0.68 / 5 = 0.136.
                int cracks = crane ? 6 : 4;
                for (int c = 0; c < cracks; c++) {
                    double frac = 0.16 + c * (0.68 / Math.max(1, cracks - 1));
                    if (frac > sweep) continue;
                    double ang = dirSign * Mth.lerp(frac, -halfSpan, halfSpan);
                    Vec3 rDir = fwd.scale(Math.cos(ang)).add(sRight.scale(Math.sin(ang)));
                    Vec3 p0 = center.add(rDir.scale(rad * 0.94));
                    Vec3 p1 = center.add(rDir.scale(rad * (crane ? 1.32 : 1.18)))
                            .add(sUp.scale((c % 2 == 0 ? 1.0 : -1.0) * 0.42));
                    emitMicroCrack(vc, mat, p0, p1, sUp, crane ? 0.13 : 0.09, 0.025f, 0.025f, 0.045f, fade * 0.82f);
                }
            }
        } else {
            // Among the styles renderForwardGlsl sends here, only style 2 reaches this branch.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.04, 1.25, halfSpan, dirSign,
                    sweep, 0.10, 0.03f, 0.07f, 0.15f, fade * 0.58f, 0.02f, 0.04f, 0.10f, 0f);
        }
    }

    /**
     * Bright layered blade drawn for every style, with per-style extras. Its sweep completes at p
     * = 0.32 and it fades from p = 0.38.
     */
    private static void renderLuminousCrescent(VertexConsumer vc, Matrix4f mat, int slot, double p) {
        byte style = STYLE[slot];
        int combo = COMBO[slot];
        Vec3[] basis = new Vec3[3];
        computeBasis(slot, basis);
        Vec3 fwd = basis[0];
        Vec3 sRight = basis[1];
        Vec3 sUp = basis[2];
        double sweep = easeOutCubic(Mth.clamp(p / 0.32, 0, 1));
        float fade = (float) (1.0 - smooth(p, 0.38, 1.0));
        if (fade <= 0.02f) return;

        double rad = baseRadius(style, combo) * (0.88 + 0.24 * easeOutCubic(p));
        double halfSpan = arcHalfSpanRad(style, combo);
        double dirSign = combo == 1 ? -1.0 : 1.0;
        Vec3 center = new Vec3(OX[slot], OY[slot], OZ[slot]).add(fwd.scale(0.35 + 0.55 * p));

        // Each style stacks wide, mid and narrow ribbons at slightly different radii, passing
        // outer and inner colours with inner alpha 0.
        if (style == 3) {
            // Soft halo + white-gold core + spear spine with rings.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.06, 1.18, halfSpan, dirSign,
                    sweep, 0.08, 1.0f, 0.96f, 0.86f, fade * 0.72f, 1.0f, 0.86f, 0.48f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.0, 0.92, halfSpan, dirSign,
                    sweep, 0.05, 1.0f, 0.84f, 0.24f, fade * 0.94f, 1.0f, 0.68f, 0.14f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.30, halfSpan, dirSign,
                    sweep, 0.02, 1.0f, 1.0f, 0.96f, fade * 0.99f, 1.0f, 0.94f, 0.68f, 0f);
            // The thrust grows with the sweep from 45% to 100% of its full length, which is 4.8,
            // or 6.6 on combo 2.
            double thrustLen = (combo == 2 ? 6.6 : 4.8) * (0.45 + 0.55 * sweep);
            Vec3 spearStart = center.add(fwd.scale(0.65));
            Vec3 spearTip = center.add(fwd.scale(thrustLen));
            ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz, spearStart, spearTip,
                    combo == 2 ? 0.20 : 0.13, 1.0f, 0.97f, 0.84f, fade * 0.95f);
            ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz,
                    center.add(fwd.scale(thrustLen * 0.45)), fwd, (0.55 + p * 1.15) * (combo == 2 ? 1.25 : 1.0),
                    0.24, 28, 1.0f, 0.86f, 0.32f, fade * 0.82f);
            ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz,
                    center.add(fwd.scale(thrustLen * 0.78)), fwd, (0.32 + p * 0.82) * (combo == 2 ? 1.25 : 1.0),
                    0.18, 28, 1.0f, 0.98f, 0.88f, fade * 0.90f);
            // The spark count and colour pair differ per style; the same helper places the sparks
            // along the arc for all of them.
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p, 14, 1.0f, 0.88f, 0.34f, 1.0f, 1.0f, 0.94f, fade);
        } else if (style == 1) {
            // Pale blue halo + golden blade + warm white core.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.05, 1.26, halfSpan, dirSign, sweep,
                    0.08, 0.70f, 0.94f, 1.0f, fade * 0.42f, 0.55f, 0.86f, 1.0f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.0, 1.12, halfSpan, dirSign, sweep,
                    0.06, 1.0f, 0.80f, 0.16f, fade * 0.92f, 1.0f, 0.62f, 0.08f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.98, 0.34, halfSpan, dirSign, sweep,
                    0.02, 1.0f, 0.99f, 0.90f, fade * 0.99f, 1.0f, 0.92f, 0.56f, 0f);
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p, 12, 1.0f, 0.86f, 0.26f, 1.0f, 0.99f, 0.88f, fade);
        } else if (style == 0) {
            // Red outer blade + orange mid band + hot white core.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.02, 1.32, halfSpan, dirSign, sweep,
                    0.10, 1.0f, 0.09f, 0.06f, fade * 0.90f, 0.78f, 0.03f, 0.04f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.96, 0.68, halfSpan, dirSign, sweep,
                    0.05, 1.0f, 0.64f, 0.14f, fade * 0.94f, 1.0f, 0.20f, 0.06f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.26, halfSpan, dirSign, sweep,
                    0.02, 1.0f, 0.98f, 0.88f, fade * 0.98f, 1.0f, 0.82f, 0.32f, 0f);
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p, 10, 1.0f, 0.22f, 0.10f, 1.0f, 0.92f, 0.54f, fade);
        } else if (style == 5) {
            // Twin blades: red shell on most swings, pale steel on combo 1; the finisher adds a crossed cut.
            boolean bakuyaLead = combo == 1;
            // Combo 1 uses the pale palette; every other combo uses the red one.
            if (!bakuyaLead) {
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.02, 1.08, halfSpan, dirSign, sweep,
                        0.07, 1.0f, 0.20f, 0.11f, fade * 0.90f, 0.72f, 0.05f, 0.04f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.34, halfSpan, dirSign, sweep,
                        0.03, 1.0f, 0.95f, 0.92f, fade * 0.98f, 1.0f, 0.40f, 0.22f, 0f);
            } else {
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.02, 1.12, halfSpan, dirSign, sweep,
                        0.07, 0.86f, 0.93f, 1.0f, fade * 0.92f, 0.50f, 0.60f, 0.78f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.36, halfSpan, dirSign, sweep,
                        0.03, 1.0f, 1.0f, 1.0f, fade * 0.99f, 0.84f, 0.95f, 1.0f, 0f);
            }
            // Combo 2 adds a crossed blade in the mirrored direction, plus a ring and two crossed
            // slits at a focus point.
            if (combo == 2) {
                Vec3 crossR = sRight.scale(0.56).subtract(sUp.scale(0.83)).normalize();
                Vec3 crossU = sUp.scale(0.56).add(sRight.scale(0.83)).normalize();
                emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 1.02, 1.10, halfSpan, -dirSign, sweep,
                        0.07, 0.88f, 0.94f, 1.0f, fade * 0.94f, 0.52f, 0.64f, 0.82f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 0.99, 0.34, halfSpan, -dirSign, sweep,
                        0.03, 1.0f, 1.0f, 1.0f, fade * 0.99f, 0.82f, 0.94f, 1.0f, 0f);
                // The focus sits 0.78 radius ahead of the centre along fwd.
                Vec3 xFocus = center.add(fwd.scale(rad * 0.78));
                ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, xFocus, fwd,
                        0.45 + p * 1.45, 0.16 * fade, 28, 0.16f, 0.98f, 0.84f, fade * 0.78f);
                ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, xFocus, sRight, sUp,
                        1.65 * (0.55 + 0.45 * sweep), 0.075, 1.0f, 0.34f, 0.24f, fade * 0.85f);
                ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, xFocus, crossR, crossU,
                        1.65 * (0.55 + 0.45 * sweep), 0.075, 0.92f, 0.96f, 1.0f, fade * 0.88f);
            }
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p, 12, 1.0f, 0.26f, 0.16f, 0.94f, 0.98f, 1.0f, fade);
        } else if (style == 6) {
            // Feathered two-tone blade; the finisher adds a crossed wing and a ring.
            boolean bakuyaLead = combo == 1;
            // Same colour split as style 5: combo 1 uses the pale palette and other combos the red
            // one, each with feathered plumes.
            if (!bakuyaLead) {
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.04, 1.46, halfSpan, dirSign, sweep,
                        0.10, 0.98f, 0.20f, 0.16f, fade * 0.92f, 0.58f, 0.06f, 0.08f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.62, halfSpan, dirSign, sweep,
                        0.05, 0.52f, 0.64f, 0.72f, fade * 0.88f, 0.20f, 0.96f, 0.84f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.98, 0.28, halfSpan, dirSign, sweep,
                        0.02, 1.0f, 0.96f, 0.94f, fade * 0.99f, 1.0f, 0.44f, 0.34f, 0f);
                emitFeatheredWingPlumes(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p,
                        8, 0.98f, 0.24f, 0.20f, 0.88f, 0.94f, 0.98f, fade);
            } else {
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.04, 1.48, halfSpan, dirSign, sweep,
                        0.10, 0.82f, 0.78f, 1.0f, fade * 0.92f, 0.48f, 0.44f, 0.78f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.58, halfSpan, dirSign, sweep,
                        0.05, 0.94f, 0.92f, 1.0f, fade * 0.94f, 0.68f, 0.66f, 0.94f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.98, 0.28, halfSpan, dirSign, sweep,
                        0.02, 1.0f, 1.0f, 1.0f, fade * 0.99f, 0.88f, 0.86f, 1.0f, 0f);
                emitFeatheredWingPlumes(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p,
                        8, 0.84f, 0.80f, 1.0f, 1.0f, 0.98f, 1.0f, fade);
            }
            // The combo 2 extras mirror style 5's crossed blade, with six extra plumes and a wider
            // 36-segment ring.
            if (combo == 2) {
                Vec3 crossR = sRight.scale(0.56).subtract(sUp.scale(0.83)).normalize();
                Vec3 crossU = sUp.scale(0.56).add(sRight.scale(0.83)).normalize();
                emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 1.04, 1.44, halfSpan, -dirSign, sweep,
                        0.10, 0.84f, 0.80f, 1.0f, fade * 0.94f, 0.48f, 0.44f, 0.78f, 0f);
                emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 0.98, 0.30, halfSpan, -dirSign, sweep,
                        0.02, 1.0f, 1.0f, 1.0f, fade * 0.99f, 0.86f, 0.84f, 1.0f, 0f);
                emitFeatheredWingPlumes(vc, mat, center, fwd, crossR, crossU, rad, halfSpan, -dirSign, sweep, p,
                        6, 0.86f, 0.82f, 1.0f, 1.0f, 0.98f, 1.0f, fade);
                ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz,
                        center.add(fwd.scale(rad * 0.68)), fwd, 0.75 + p * 2.35, 0.28 * fade, 36,
                        0.20f, 0.96f, 0.88f, fade * 0.86f);
            }
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p, 14, 0.98f, 0.26f, 0.20f, 0.88f, 0.84f, 1.0f, fade);
        } else if (style == 4) {
            // Rose crescent + arrow thrust with rings.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.05, 1.24, halfSpan, dirSign, sweep,
                    0.08, 1.0f, 0.30f, 0.84f, fade * 0.86f, 0.82f, 0.14f, 0.68f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.78, halfSpan, dirSign, sweep,
                    0.05, 1.0f, 0.82f, 0.28f, fade * 0.92f, 1.0f, 0.44f, 0.84f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.98, 0.28, halfSpan, dirSign, sweep,
                    0.02, 1.0f, 0.98f, 1.0f, fade * 0.99f, 1.0f, 0.76f, 0.96f, 0f);
            // The arrow length grows with the sweep, like the style 3 spear, to a full 5.0 or 7.0
            // on combo 2.
            double arrowLen = (combo == 2 ? 7.0 : 5.0) * (0.45 + 0.55 * sweep);
            ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz,
                    center.add(fwd.scale(0.55)), center.add(fwd.scale(arrowLen)), combo == 2 ? 0.22 : 0.14,
                    1.0f, 0.88f, 1.0f, fade * 0.96f);
            ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz,
                    center.add(fwd.scale(arrowLen * 0.42)), fwd, (0.58 + p * 1.25) * (combo == 2 ? 1.28 : 1.0),
                    0.22, 28, 1.0f, 0.38f, 0.88f, fade * 0.88f);
            ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz,
                    center.add(fwd.scale(arrowLen * 0.74)), fwd, (0.36 + p * 0.88) * (combo == 2 ? 1.28 : 1.0),
                    0.18, 28, 1.0f, 0.96f, 1.0f, fade * 0.92f);
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p, 14, 1.0f, 0.36f, 0.86f, 1.0f, 0.86f, 0.34f, fade);
        } else if (style == 7) {
            // Crane finisher: crossed wide wings, feathered plumes, shockwave rings, lightning arms and a star flare.
            Vec3 crossR = sRight.scale(0.56).subtract(sUp.scale(0.83)).normalize();
            Vec3 crossU = sUp.scale(0.56).add(sRight.scale(0.83)).normalize();
            // Style 7 ignores combo for direction: the main blade always runs +1 and the crossed
            // blade −1.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.05, 1.78, halfSpan, 1.0, sweep,
                    0.13, 1.0f, 0.18f, 0.14f, fade * 0.94f, 0.56f, 0.05f, 0.06f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.99, 0.72, halfSpan, 1.0, sweep,
                    0.06, 0.20f, 0.98f, 0.86f, fade * 0.78f, 0.10f, 0.56f, 0.66f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.98, 0.34, halfSpan, 1.0, sweep,
                    0.03, 1.0f, 0.96f, 0.94f, fade * 1.00f, 1.0f, 0.46f, 0.34f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 1.05, 1.78, halfSpan, -1.0, sweep,
                    0.13, 0.84f, 0.78f, 1.0f, fade * 0.95f, 0.46f, 0.40f, 0.80f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 0.99, 0.70, halfSpan, -1.0, sweep,
                    0.06, 0.96f, 0.94f, 1.0f, fade * 0.92f, 0.68f, 0.64f, 0.96f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, crossR, crossU, rad * 0.98, 0.34, halfSpan, -1.0, sweep,
                    0.03, 1.0f, 1.0f, 1.0f, fade * 1.00f, 0.88f, 0.86f, 1.0f, 0f);
            emitFeatheredWingPlumes(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, 1.0, sweep, p,
                    8, 1.0f, 0.24f, 0.18f, 1.0f, 0.92f, 0.88f, fade);
            emitFeatheredWingPlumes(vc, mat, center, fwd, crossR, crossU, rad, halfSpan, -1.0, sweep, p,
                    8, 0.84f, 0.80f, 1.0f, 1.0f, 0.98f, 1.0f, fade);
            // Rings, lightning arms and star slits all centre on a focus 0.56 radius ahead.
            Vec3 strikeFocus = center.add(fwd.scale(rad * 0.56));
            ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, strikeFocus, fwd,
                    0.85 + easeOutCubic(p) * 3.85, 0.42 * fade, 44, 0.98f, 0.32f, 0.26f, fade * 0.88f);
            ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, strikeFocus, fwd,
                    0.52 + easeOutCubic(p) * 2.65, 0.26 * fade, 40, 0.20f, 0.98f, 0.88f, fade * 0.92f);
            // The third ring lies horizontal, about world up, 0.92 blocks below the focus, and
            // expands the widest.
            ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz,
                    strikeFocus.add(0, -0.92, 0), new Vec3(0, 1, 0), 0.75 + easeOutCubic(p) * 4.25,
                    0.36 * fade, 40, 0.86f, 0.84f, 1.0f, fade * 0.72f);
            // Each lightning arm spans up to 3.25 blocks each side of the focus, growing with the
            // sweep.
            double armSpan = 3.25 * (0.45 + 0.55 * sweep);
            // The lightning seed comes from the slot's start time plus progress, so each slash
            // gets its own pattern. The second arm offsets the seed by 11.7 so the two arms
            // differ.
            ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                    strikeFocus.subtract(sRight.scale(armSpan)), strikeFocus.add(sRight.scale(armSpan)),
                    0.34, 10, START_MS[slot] * 0.01 + p * 18.0, 0.075, true,
                    1.0f, 0.26f, 0.22f, fade * 0.92f);
            ShaderCompatRenderTypes.drawRefinedLightningArc(vc, mat, frameNx, frameNy, frameNz,
                    strikeFocus.subtract(crossR.scale(armSpan)), strikeFocus.add(crossR.scale(armSpan)),
                    0.34, 10, START_MS[slot] * 0.01 + p * 18.0 + 11.7, 0.075, true,
                    0.82f, 0.84f, 1.0f, fade * 0.92f);
            // The star slits grow from 1.7 to 3.4 blocks. Their width shrinks with fade, and two
            // narrower white slits form a core.
            double starLen = 3.4 * (0.5 + 0.5 * easeOutCubic(p));
            ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, strikeFocus, sRight, sUp,
                    starLen, 0.16 * fade, 1.0f, 0.30f, 0.22f, fade * 0.95f);
            ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, strikeFocus, crossR, crossU,
                    starLen, 0.16 * fade, 0.86f, 0.84f, 1.0f, fade * 0.95f);
            ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, strikeFocus, sRight, sUp,
                    starLen * 0.65, 0.065 * fade, 1.0f, 1.0f, 1.0f, fade * 1.00f);
            ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, strikeFocus, crossR, crossU,
                    starLen * 0.65, 0.065 * fade, 1.0f, 1.0f, 1.0f, fade * 1.00f);
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, 1.0, sweep, p, 18, 1.0f, 0.28f, 0.20f, 0.88f, 0.86f, 1.0f, fade);
        } else {
            // Default: cyan blade with a golden inner edge.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.02, 1.24, halfSpan, dirSign, sweep,
                    0.08, 0.16f, 0.68f, 1.0f, fade * 0.90f, 0.08f, 0.36f, 0.90f, 0f);
            // The inner golden edge sits at 0.86 radius, well inside the blade.
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 1.0, 0.42, halfSpan, dirSign, sweep,
                    0.03, 0.78f, 0.98f, 1.0f, fade * 0.98f, 0.35f, 0.85f, 1.0f, 0f);
            emitCrescentRibbon(vc, mat, center, fwd, sRight, sUp, rad * 0.86, 0.24, halfSpan, dirSign, sweep,
                    0.02, 1.0f, 0.90f, 0.46f, fade * 0.92f, 0.96f, 0.72f, 0.22f, 0f);
            emitArcSparks(vc, mat, center, fwd, sRight, sUp, rad, halfSpan, dirSign, sweep, p, 12, 0.28f, 0.86f, 1.0f, 1.0f, 0.92f, 0.56f, fade);
        }
        // Hit impact is drawn only for slashes flagged as hits, only during the first 72% of their
        // life, and into the same luminous buffer.
        if (HAS_HIT[slot] && p < 0.72) {
            renderHitImpact3D(vc, mat, fwd, sRight, sUp, slot, p);
        }
    }

    /**
     * Tapered 3D ribbon: thick outer spine, thin inner edge, fade toward both tips.
     */
    private static void emitCrescentRibbon(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 center,
            Vec3 fwd,
            Vec3 sRight,
            Vec3 sUp,
            double outerR,
            double maxWidth,
            double halfSpan,
            double dirSign,
            double sweep,
            double thicknessY,
            float rOut,
            float gOut,
            float bOut,
            float aOut,
            float rIn,
            float gIn,
            float bIn,
            float aIn) {
        // Nothing is drawn until 4% of the arc is revealed, or when the outer alpha is negligible.
        if (sweep < 0.04 || aOut <= 0.01f) return;
        // The arc starts at the fixed end and stops at the current sweep. With dirSign 1, halfSpan
        // 74° and sweep 0.5, it runs from −74° to 0°.
        double startAng = -dirSign * halfSpan;
        double endAng = dirSign * Mth.lerp(sweep, -halfSpan, halfSpan);
        Vec3 prevOut = null;
        Vec3 prevIn = null;
        float prevA = 0f;
        for (int i = 0; i <= ARC_SEGMENTS; i++) {
            double f = i / (double) ARC_SEGMENTS;
            double ang = Mth.lerp(f, startAng, endAng);
            // A sine envelope that is 0 at both tips and 1 at mid-arc. Width and alpha are both
            // shaped from it.
            double env = Math.sin(f * Math.PI);
            // Blade taper: widest past mid-arc, thinning to both tips.
            double bladeProfile = Math.pow(env, 0.62) * (0.55 + 0.55 * f);
            // At f = 0.5 the profile is 1 × 0.825, giving width 0.825·maxWidth. It peaks slightly
            // past the middle because of the (0.55 + 0.55f) ramp.
            double w = maxWidth * bladeProfile;
            double ca = Math.cos(ang);
            double sa = Math.sin(ang);
            Vec3 radial = fwd.scale(ca).add(sRight.scale(sa));
            // Outer edge shifts along sUp across the arc; inner edge sits half a thickness below.
            Vec3 curOut = center.add(radial.scale(outerR)).add(sUp.scale(thicknessY * (0.5 - f)));
            // The inner radius is floored at 0.45 blocks, even when the width exceeds the outer
            // radius.
            Vec3 curIn = center.add(radial.scale(Math.max(0.45, outerR - w)))
                    .add(sUp.scale(-thicknessY * 0.5));
            // Outer alpha falls to 0 at the tips. Inner alpha is passed through unchanged as aIn.
            float curA = (float) (aOut * Math.pow(env, 0.48));
            // The first sample only seeds the previous edge. Later quads are skipped when both
            // their ends are nearly transparent, which drops the invisible tips.
            if (prevOut != null && Math.max(prevA, curA) > 0.015f) {
                ShaderCompatRenderTypes.emitQuadGradDouble(
                        vc, mat, frameNx, frameNy, frameNz,
                        prevOut, curOut, curIn, prevIn,
                        rOut, gOut, bOut, (prevA + curA) * 0.5f,
                        rIn, gIn, bIn, aIn);
            }
            prevOut = curOut;
            prevIn = curIn;
            prevA = curA;
        }
    }

    /**
     * A short jagged bolt between two points. Its seed comes from the start position, so a crack
     * at the same spot keeps the same shape from frame to frame.
     */
    private static void emitMicroCrack(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 start,
            Vec3 end,
            Vec3 up,
            double width,
            float r,
            float g,
            float b,
            float a) {
        ShaderCompatRenderTypes.drawRefinedLightningArc(
                vc, mat, frameNx, frameNy, frameNz, start, end,
                0.24, 5, start.x * 3.1 + start.z * 5.7, width * 0.75, false, r, g, b, a);
    }

    /**
     * Plumes sit at evenly spaced arc fractions from 14% to 88%. Each appears once the sweep
     * passes it and is drawn as a slit with a capsule core.
     */
    private static void emitFeatheredWingPlumes(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 center,
            Vec3 fwd,
            Vec3 sRight,
            Vec3 sUp,
            double rad,
            double halfSpan,
            double dirSign,
            double sweep,
            double p,
            int count,
            float r1,
            float g1,
            float b1,
            float r2,
            float g2,
            float b2,
            float fade) {
        for (int k = 0; k < count; k++) {
            // With count 8, the spacing is 0.74 / 7 ≈ 0.106. The max(1, …) guard prevents division
            // by zero when count is 1.
            double f = 0.14 + (k / (double) Math.max(1, count - 1)) * 0.74;
            if (f > sweep) continue;
            double ang = dirSign * Mth.lerp(f, -halfSpan, halfSpan);
            double ca = Math.cos(ang);
            double sa = Math.sin(ang);
            Vec3 radial = fwd.scale(ca).add(sRight.scale(sa));
            // The tangent follows the direction of travel along the arc, since dirSign flips it
            // together with the angle.
            Vec3 tangent = sRight.scale(ca * dirSign).subtract(fwd.scale(sa * dirSign)).normalize();
            double plumeLen = (1.15 + 0.55 * Math.sin(f * Math.PI)) * (0.65 + 0.55 * easeOutCubic(p));
            // Each plume points outward and back against the travel direction, tilted alternately
            // up and down by 0.16.
            Vec3 plumeDir = radial.scale(0.76).subtract(tangent.scale(0.58)).add(sUp.scale(k % 2 == 0 ? 0.16 : -0.16)).normalize();
            // The plume root sits on the arc and drifts outward from 0.94× to 1.12× radius as
            // progress goes from 0 to 1.
            Vec3 root = center.add(radial.scale(rad * (0.94 + 0.18 * p)));
            Vec3 tip = root.add(plumeDir.scale(plumeLen));
            Vec3 mid = root.lerp(tip, 0.48);
            ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, mid, plumeDir, sUp,
                    plumeLen * 0.58, 0.088 * fade, r1, g1, b1, fade * 0.88f);
            ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz, root, tip,
                    0.036 * fade, r2, g2, b2, fade * 0.94f);
        }
    }

    /**
     * Short capsule streaks placed along the revealed arc that drift outward and shift vertically
     * as the slash ages.
     */
    private static void emitArcSparks(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 center,
            Vec3 fwd,
            Vec3 sRight,
            Vec3 sUp,
            double rad,
            double halfSpan,
            double dirSign,
            double sweep,
            double p,
            int count,
            float r1,
            float g1,
            float b1,
            float r2,
            float g2,
            float b2,
            float fade) {
        for (int k = 0; k < count; k++) {
            // Sparks sit at centred fractions. With 12 sparks they fall at 1/24, 3/24 and so on up
            // to 23/24.
            double f = (k + 0.5) / count;
            if (f > sweep) continue;
            double ang = dirSign * Mth.lerp(f, -halfSpan, halfSpan);
            double ca = Math.cos(ang);
            double sa = Math.sin(ang);
            Vec3 radial = fwd.scale(ca).add(sRight.scale(sa));
            Vec3 tangent = sRight.scale(ca * dirSign).subtract(fwd.scale(sa * dirSign)).normalize();
            // Outward drift grows with progress at three rates chosen by k % 3, up to 2.05 blocks
            // at p = 1.
            double drift = p * (1.15 + (k % 3) * 0.45);
            // The vertical offset spreads over five levels from −0.48 to +0.48, then rises or
            // sinks with progress for even and odd k.
            double elev = ((k % 5) - 2) * 0.24 + p * (k % 2 == 0 ? 0.35 : -0.20);
            Vec3 p0 = center.add(radial.scale(rad * (0.86 + (k % 4) * 0.08) + drift)).add(sUp.scale(elev));
            Vec3 p1 = p0.add(tangent.scale(0.55 + (k % 3) * 0.28));
            // Every third spark is "hot": it is thicker, uses the second colour and has higher
            // alpha.
            boolean hot = k % 3 == 0;
            ShaderCompatRenderTypes.drawSmoothCapsule(vc, mat, frameNx, frameNy, frameNz, p0, p1,
                    hot ? 0.055 : 0.042, hot ? r2 : r1, hot ? g2 : g1, hot ? b2 : b1, fade * (hot ? 0.92f : 0.76f));
        }
    }

    /**
     * Burst at the stored hit position: an expanding ring facing along fwd and three crossed lens
     * slits, coloured by style.
     */
    private static void renderHitImpact3D(
            VertexConsumer vc,
            Matrix4f mat,
            Vec3 fwd,
            Vec3 sRight,
            Vec3 sUp,
            int slot,
            double p) {
        // Local progress runs from 0 to 1 over the first 72% of the slash's life.
        float lp = (float) (p / 0.72);
        // For example, at lp = 0.5, fade = 0.5 × 0.775 ≈ 0.39, reaching 0 at lp = 1.
        float fade = (1f - lp) * (1f - lp * 0.45f);
        if (fade <= 0.02f) return;
        byte style = STYLE[slot];
        int combo = COMBO[slot];
        Vec3 hitPos = new Vec3(HX[slot], HY[slot], HZ[slot]);
        // The ring grows from 0.48 to 2.43 blocks, or to 2.93 on combo 2.
        double ringR = 0.48 + easeOutCubic(lp) * (combo == 2 ? 2.45 : 1.95);
        // The slit length grows from 1.45 to 2.6, and combo 2 scales it by 1.22.
        double slitL = (1.45 + lp * 1.15) * (combo == 2 ? 1.22 : 1.0);

        float r1;
        float g1;
        float b1;
        float r2;
        float g2;
        float b2;
        // r1/g1/b1 is the outer colour and r2/g2/b2 the hot core, picked by style. Styles 2, 4 and
        // unknown values use the cyan fallback.
        if (style == 0) {
            r1 = 1.0f;
            g1 = 0.22f;
            b1 = 0.14f;
            r2 = 1.0f;
            g2 = 0.94f;
            b2 = 0.78f;
        } else if (style == 1) {
            r1 = 1.0f;
            g1 = 0.86f;
            b1 = 0.26f;
            r2 = 1.0f;
            g2 = 0.99f;
            b2 = 0.90f;
        } else if (style == 3) {
            r1 = 1.0f;
            g1 = 0.88f;
            b1 = 0.38f;
            r2 = 1.0f;
            g2 = 1.0f;
            b2 = 0.96f;
        } else if (style == 5) {
            r1 = 1.0f;
            g1 = 0.28f;
            b1 = 0.16f;
            r2 = 0.96f;
            g2 = 0.98f;
            b2 = 1.0f;
        } else if (style == 6
                || style == 7) {
            r1 = 1.0f;
            g1 = 0.28f;
            b1 = 0.22f;
            r2 = 0.88f;
            g2 = 0.86f;
            b2 = 1.0f;
        } else {
            r1 = 0.28f;
            g1 = 0.86f;
            b1 = 1.0f;
            r2 = 0.88f;
            g2 = 0.98f;
            b2 = 1.0f;
        }
        // The ring and first two slits use the outer colour, with the second slit on swapped axes
        // to form a cross. The last, thinner slit uses the core colour.
        ShaderCompatRenderTypes.drawGlowingRing(vc, mat, frameNx, frameNy, frameNz, hitPos, fwd,
                ringR, 0.28 * (1 - lp * 0.35), 32, r1, g1, b1, fade * 0.86f);
        ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, hitPos, sRight, sUp,
                slitL, 0.14, r1, g1, b1, fade * 0.92f);
        ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, hitPos, sUp, sRight,
                slitL * 0.65, 0.10, r1, g1, b1, fade * 0.82f);
        ShaderCompatRenderTypes.drawSharpLensSlit(vc, mat, frameNx, frameNy, frameNz, hitPos, sRight, sUp,
                slitL * 0.72, 0.055, r2, g2, b2, fade * 0.98f);
    }

    /**
     * Clamps to 0 to 1, then applies 1 − (1 − t)³. For example, t = 0.5 gives 0.875.
     */
    private static double easeOutCubic(double t) {
        double u = 1.0 - Mth.clamp(t, 0, 1);
        return 1.0 - u * u * u;
    }

    /**
     * Smoothstep of t between start and end, clamped to 0 to 1. For example, t = 0.69 with 0.38 to
     * 1.0 gives x = 0.5 and result 0.5.
     */
    private static double smooth(double t, double start, double end) {
        double x = Mth.clamp((t - start) / (end - start), 0, 1);
        return x * x * (3.0 - 2.0 * x);
    }
}
