/*
 * Draws the Quetzal's client-side spell effects as translucent coloured quads built by hand.
 * renderWorld works in the entity's local space and draws several layers: an optional veil and
 * spell mesh prepared by spellFrame, a shield of tilted rings, and per-action sequences of rings,
 * shockwaves, rays and stars timed by the action tick counter. renderAttached draws wing trails
 * and a head halo after the model has moved the pose onto its parts. Every shape is built from
 * ring, beam or point, which all end in vertex; four consecutive vertex calls form one quad, so
 * the target render types use quad mode. Each m_85836_ call is matched by an m_85849_ before
 * returning.
 */
package cn.ixvemex.generated.mod4a201094;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LawEaterEffects {
    /**
     * Colours are packed as 0xRRGGBB; vertex splits them into byte channels.
     */
    private static final int VIOLET = 0xAD69FF;
    private static final int CYAN   = 0x65DFFF;
    private static final int GOLD   = 0xFFE1A0;
    private static final int WHITE  = 0xEAF6FF;
    /**
     * A full turn in radians; ring arcs are fractions of it.
     */
    private static final float TAU = (float) (Math.PI * 2.0);

    private LawEaterEffects() {}

    // Configured detail level, reduced when the camera is far from the entity.
    public static int detail(QuetzalEntity e) {
        // The distance below is squared, so it is compared with squared radii. Beyond 80 blocks
        // the result is 0, which drops every optional extra. Between 50 and 80 blocks it is capped
        // at 1; for example, configured 2 at 60 blocks gives 1.
        int configured = LawEaterClientConfig.EFFECT_DETAIL.get();
        double distance = Minecraft.m_91087_().f_91063_.m_109153_()
            .m_90583_().m_82557_(e.m_20182_());
        if (distance > 80.0 * 80.0) return 0;
        if (distance > 50.0 * 50.0) return Math.min(1, configured);
        return configured;
    }

    /**
     * Returns a brightness factor. Action 5 ramps from 0.35 to 1 over 50 ticks, and action 6 from
     * 0.60 to 1 over 85 ticks. Other non-zero actions rise to 1 when animationProgress is 0.5.
     * Idle adds a ±0.15 wave on 0.65.
     */
    public static float glow(QuetzalEntity e, float partialTick) {
        int action = e.getAction();
        float ticks = e.getActionTicks(partialTick);
        if (action == 5) return 0.35f + 0.65f * smooth(ticks / 50f);
        if (action == 6) return 0.60f + 0.40f * smooth(ticks / 85f);
        if (action != 0) return 0.65f + 0.35f *
            (float) Math.sin(e.animationProgress(partialTick) * Math.PI);
        return 0.65f + 0.15f * Mth.m_14031_((e.f_19797_ + partialTick) * 0.07f);
    }

    /**
     * Action 5 grows the model from 0.04 to full size over the first 38 ticks. Action 6 holds full
     * size until tick 98, then shrinks it to 0.01 by tick 119; for example, at tick 108.5 the
     * input is 0.5, giving 1 - 0.99*0.5 = 0.505.
     */
    public static float modelScale(QuetzalEntity e, float partialTick) {
        if (e.getAction() == 5)
            return 0.04f + 0.96f * smooth(e.getActionTicks(partialTick) / 38f);
        if (e.getAction() == 6)
            return 1f - 0.99f * smooth((e.getActionTicks(partialTick) - 98f) / 21f);
        return 1f;
    }

    // Smoothstep over the clamped [0, 1] range.
    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0f, 1f);
        // Example: 0.25 gives 0.0625 * 2.5 = 0.15625. Inputs outside [0, 1] saturate to 0 or 1, so
        // offsets can be used as start delays.
        return value * value * (3f - 2f * value);
    }

    /**
     * Zero outside the open window (start, start + duration), with a half-sine peak of 1 at the
     * midpoint; for example, start 0 and duration 16 peak at tick 8.
     */
    private static float pulse(float ticks, float start, float duration) {
        float p = (ticks - start) / duration;
        return (p <= 0f || p >= 1f) ? 0f : Mth.m_14031_(p * 3.1415927f);
    }
    public static void renderWorld(QuetzalEntity e, float partialTick, PoseStack pose,
                                   MultiBufferSource buffers) {
        if (e.m_20145_()) return;
        int action = e.getAction();
        int detail = detail(e);
        // Ring smoothness is 32, 48 or 64 segments for detail 0, 1 and 2.
        int seg = 32 + detail * 16;
        float t = e.f_19797_ + partialTick;
        float a = e.getActionTicks(partialTick);
        // Null unless the action has a spell mesh; that null result also decides which branch
        // below runs.
        LawEaterSpellMesh.Frame spell = spellFrame(e, partialTick, detail);

        pose.m_85836_();
        // The veil goes to its own VOID_VEIL buffer before anything is drawn into the astral
        // buffer.
        if (spell != null && (action == 3
                || action == 9
                || action == 11)) {
            LawEaterSpellMesh.renderVeil(spell, meshSink(pose, buffers.m_6299_(LawEaterRenderTypes.VOID_VEIL)));
        }
        // A single astral consumer is shared by every shape drawn after this point.
        VertexConsumer v = buffers.m_6299_(LawEaterRenderTypes.ASTRAL);
        if (action != 6)
            renderShield(e, partialTick, pose, v, t, seg, detail);

        if (action == 5) {
            // in scales the halo radii from 0 to full over ticks 0–25, and out fades its alpha
            // from 1 to 0 over ticks 76–100.
            float in = smooth(a / 25f), out = 1f - smooth((a - 76f) / 24f);
            pose.m_85836_();
            pose.m_85837_(0, 2.20, 0);
            pose.m_252781_(Axis.f_252529_.m_252977_(72f));
            ring(pose, v, 5.8f * in, 0.11f, 0f, 0f, TAU, CYAN, 0.80f * out, seg);
            ring(pose, v, 6.2f * in, 0.055f, 0f, t * 0.014f, TAU * 0.82f, VIOLET, 0.60f * out, seg);
            if (detail > 0) sigils(pose, v, 6.65f * in, -t * 0.016f, out, 12);
            pose.m_85849_();
            // The cyan wave runs over ticks 28–70 and the violet wave over ticks 68–96, each
            // spreading outward from radius 0.5.
            shockwave(pose, v, a, 28f, 42f, 11f, CYAN, seg);
            shockwave(pose, v, a, 68f, 28f, 13f, VIOLET, seg);
            if (detail > 0) spiral(pose, v, t, out, 4.5f, seg);
        } else if (action == 6) {
            // p is the share of the 120-tick sequence done; stars uses it to pull the star orbits
            // inward.
            float p = Mth.m_14036_(a / 120f, 0f, 1f);
            // The horizon ring holds radius 8 until tick 65, then shrinks to 2 by tick 108; for
            // example, at tick 86.5 the input is 0.5, giving 2 + 6*0.5 = 5.
            float horizon = 2f + 6f * (1f - smooth((a - 65f) / 43f));
            ring(pose, v, horizon, 0.10f, 1.5f, -t * 0.025f, TAU, VIOLET, 0.70f, seg);
            if (detail > 0) {
                pose.m_85836_();
                pose.m_85837_(0, 2.50, 0);
                pose.m_252781_(Axis.f_252529_.m_252977_(65f));
                ring(pose, v, horizon * 0.80f, 0.06f, 0f, t * 0.040f, TAU, CYAN, 0.65f, seg);
                pose.m_85849_();
            }
            // Gives 8, 16 or 24 rays by detail.
            int rays = 8 + detail * 8;
            // breach rises over ticks 30–90 and collapses to 0 over ticks 110–120; it drives both
            // the length and the width of the rays.
            float breach = smooth((a - 30f) / 60f) * (1f - smooth((a - 110f) / 10f));
            for (int i = 0; i < rays; i++) {
                // Each index steps the azimuth by 2.399963 rad, and the elevation swings within
                // ±0.85 rad by index.
                float az = i * 2.399963f + t * 0.009f;
                float el = Mth.m_14031_(i * 4.77f) * 0.85f;
                Vec3 dir = new Vec3(Math.cos(az) * Math.cos(el), Math.sin(el),
                    Math.sin(az) * Math.cos(el));
                // The base length of 4 to 14 is wobbled by ±20% per ray over time.
                float len = (4.0f + 10.0f * breach) * (1f + 0.2f * Mth.m_14031_(i * 7.3f + t * 0.13f));
                beam(pose, v, new Vec3(0, 2.8, 0), new Vec3(0, 2.8, 0).m_82549_(dir.m_82490_(len)),
                    0.040f + 0.130f * breach, i % 3 == 0 ? GOLD : VIOLET, breach * 0.55f);
            }
            shockwave(pose, v, a, 70f, 30f, 13f, VIOLET, seg);
            shockwave(pose, v, a, 105f, 15f, 17f, CYAN, seg);
            if (detail > 0) stars(pose, v, t, p, 18 + detail * 8);
        } else if (spell != null) {
            LawEaterSpellMesh.render(spell, meshSink(pose, v));
        } else if (detail == 2 && e.m_21223_() < e.m_21233_() * 0.5f) {
            ring(pose, v, 3.2f, 0.02f, 1.4f, t * 0.009f, TAU * 0.65f, VIOLET, 0.12f, seg);
        }
        pose.m_85849_();
    }
    private static LawEaterSpellMesh.Point meshPoint(Vec3 p) {
        return new LawEaterSpellMesh.Point(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    /**
     * The configured brightness is read once per sink. Each quad corner keeps its own alpha,
     * scaled by that brightness.
     */
    private static LawEaterSpellMesh.Sink meshSink(PoseStack pose, VertexConsumer v) {
        float brightness = LawEaterClientConfig.SPELL_BRIGHTNESS.get().floatValue();
        return (a, b, c, d, color, aa, ab, ac, ad) -> {
            vertex(pose, v, a.x(), a.y(), a.z(), color, aa * brightness);
            vertex(pose, v, b.x(), b.y(), b.z(), color, ab * brightness);
            vertex(pose, v, c.x(), c.y(), c.z(), color, ac * brightness);
            vertex(pose, v, d.x(), d.y(), d.z(), color, ad * brightness);
        };
    }

    /**
     * Maps the action to a mesh spell and returns null for actions without one. The aim target is
     * made relative to the interpolated entity position, so the mesh is built in entity-local
     * space.
     */
    private static LawEaterSpellMesh.Frame spellFrame(QuetzalEntity e, float partialTick, int detail) {
        LawEaterSpellMesh.Spell spell = switch (e.getAction()) {
            case 1 -> LawEaterSpellMesh.Spell.FEATHER;
            case 2 -> LawEaterSpellMesh.Spell.SWEEP;
            case 3 -> LawEaterSpellMesh.Spell.RIFT;
            case 4 -> LawEaterSpellMesh.Spell.DIVE;
            case 7 -> LawEaterSpellMesh.Spell.SIPHON;
            case 8 -> LawEaterSpellMesh.Spell.STAR_RAIN;
            case 9 -> LawEaterSpellMesh.Spell.VORTEX;
            case 10 -> LawEaterSpellMesh.Spell.NOVA;
            case 11 -> LawEaterSpellMesh.Spell.ULTIMATE;
            default -> null;
        };
        if (spell == null) return null;
        Vec3 target = e.getAimPosition().m_82546_(e.m_20318_(partialTick));
        boolean locked = false;
        // A siphon locks on only when the target id resolves to a live LivingEntity within 18
        // blocks (squared 324) that also passes m_142582_. It then aims at that entity's position
        // raised by m_20192_.
        if (spell == LawEaterSpellMesh.Spell.SIPHON) {
            Entity candidate = e.m_9236_().m_6815_(e.getSiphonTargetId());
            if (candidate instanceof LivingEntity living && living.m_6084_()
                    && e.m_20280_(living) <= 18.0 * 18.0 && e.m_142582_(living)) {
                target = living.m_20318_(partialTick).m_82520_(0, living.m_20192_(), 0)
                    .m_82546_(e.m_20318_(partialTick));
                locked = true;
            }
        }
        // Ray lengths are clipped against blocks so the beams stop at walls.
        float[] rayLengths = null;
        // FEATHER gets five rays rotated by (i-2)*0.13, from -0.26 to 0.26, each at most 12 long.
        // RIFT gets one 14-long ray along the aim. Every other spell passes null lengths.
        if (spell == LawEaterSpellMesh.Spell.FEATHER || spell == LawEaterSpellMesh.Spell.RIFT) {
            // Rays start one block above the entity's position.
            Vec3 origin = new Vec3(0, 1.0, 0);
            Vec3 aim = target.m_82546_(origin).m_82541_();
            rayLengths = new float[spell == LawEaterSpellMesh.Spell.FEATHER ? 5 : 1];
            for (int i = 0; i < rayLengths.length; i++) {
                Vec3 dir = rayLengths.length == 1 ? aim
                    : aim.m_82524_((i - 2) * 0.13f);
                rayLengths[i] = rayLength(e, partialTick, origin, dir,
                    rayLengths.length == 1 ? 14f : 12f);
            }
        }
        // Yaw in degrees is converted to radians with the factor pi/180.
        return new LawEaterSpellMesh.Frame(spell, e.getReleaseTicks(partialTick),
            e.f_19797_ + partialTick, detail, meshPoint(target), rayLengths,
            e.m_146908_() * 0.017453292f, locked);
    }

    /**
     * Draws nothing while both the shield fraction and the flash are zero or below.
     */
    private static void renderShield(QuetzalEntity e, float partialTick, PoseStack pose,
                                     VertexConsumer v, float t, int seg, int detail) {
        float shield = e.getShieldFraction();
        float impact = e.getShieldFlash(partialTick);
        if (shield <= 0f && impact <= 0f) return;
        // For example, a full shield with no flash gives 0.25, and a half shield with a full flash
        // gives 0.10 + 0.075 + 0.50 = 0.675.
        float alpha = 0.10f + 0.15f * shield + 0.50f * impact;
        pose.m_85836_();
        pose.m_85837_(0, 2.20, 0);
        // Turns by the negative yaw so the ellipse follows the body. The scale that follows
        // stretches the rings 1.7 times along Z.
        pose.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));
        pose.m_85841_(1.0f, 0.78f, 1.7f);
        ring(pose, v, 3.8f + 0.16f * Mth.m_14031_(t * 0.07f), 0.025f + impact * 0.065f,
            0, t * 0.012f, TAU * 0.83f, CYAN, alpha, seg);
        if (detail > 0) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(62f));
            ring(pose, v, 3.8f, 0.025f, 0, -t * 0.016f, TAU * 0.76f, VIOLET, alpha * 0.75f, seg);
            pose.m_85849_();
            pose.m_85836_();
            pose.m_252781_(Axis.f_252529_.m_252977_(70f));
            ring(pose, v, 3.8f, 0.023f, 0, t * 0.014f, TAU * 0.80f, CYAN, alpha * 0.65f, seg);
            pose.m_85849_();
        }
        // The flash ring expands from 4.10 to 5.30 as the flash decays. It is white while any
        // shield remains and violet once the shield is gone.
        if (impact > 0f)
            ring(pose, v, 4.10f + (1f - impact) * 1.20f, 0.040f, 0, 0,
                TAU, shield > 0f ? WHITE : VIOLET, impact * 0.80f, seg);
        pose.m_85849_();
    }
    /**
     * Requires a detail level above 0. It relies on the model's moveToWing and moveToHead to place
     * the pose, and draws one wing member per side, or three at full detail.
     */
    public static void renderAttached(QuetzalEntity e, QuetzalModel model, float partialTick,
                                      PoseStack pose, MultiBufferSource buffers) {
        int detail = detail(e);
        int action = e.getAction();
        if (detail == 0 || e.m_20145_()) return;
        float t = e.f_19797_ + partialTick;
        // Idle uses a fixed 0.17; other actions use 62% of glow. Both are scaled by the configured
        // spell brightness.
        float energy = (action == 0 ? 0.17f :
            glow(e, partialTick) * 0.62f) * LawEaterClientConfig.SPELL_BRIGHTNESS.get().floatValue();
        int spellColor = switch (action) {
            case 3, 9 -> VIOLET;
            case 7 -> 0xFF497F;
            case 10, 11 -> GOLD;
            default -> CYAN;
        };
        VertexConsumer v = buffers.m_6299_(LawEaterRenderTypes.ASTRAL);
        for (int side = 0; side < 2; side++)
        for (int member = 0; member < (detail == 2 ? 3 : 1); member++) {
            int sign = side == 0 ? -1 : 1;
            // Inner members shrink to 73% and 50%. The coordinates below are in model units
            // divided by 16.
            float size = member == 0 ? 1f : (member == 1 ? 0.73f : 0.50f);
            pose.m_85836_();
            model.moveToWing(pose, side, member);
            Vec3 tip = new Vec3(sign * 28 * size / 16f, -0.075, -12 * size / 16f);
            Vec3 end = new Vec3(sign * 49 * size / 16f, -0.075, -19 * size / 16f);
            beam(pose, v, tip, end, 0.026f, spellColor, energy);
            beam(pose, v, tip, end, 0.070f, spellColor, energy * 0.30f);
            // Trails eight tapering segments from the wing edge; they reach 1.4 for action 4, and
            // otherwise 0.35–0.85 by animation progress.
            if (action != 0) {
                float reach = action == 4 ? 1.4f
                    : 0.35f + 0.50f * e.animationProgress(partialTick);
                Vec3 last = end;
                for (int j = 1; j <= 8; j++) {
                    float w = j / 8f;
                    Vec3 point = end.m_82520_(-sign * 0.18 * w,
                        Mth.m_14031_(t * 0.24f + w * 4f) * 0.050 * w, reach * w);
                    beam(pose, v, last, point, 0.045f * (1f - w) + 0.008f,
                        spellColor, energy * (1f - w));
                    // At full detail, each segment gets an extra quad whose two outer corners have
                    // zero alpha, so it fades sideways.
                    if (detail == 2) {
                        point(pose, v, last, spellColor, energy * (1f - w) * 0.18f);
                        point(pose, v, last.m_82520_(-sign * 0.22 * w, 0, 0), spellColor, 0f);
                        point(pose, v, point.m_82520_(-sign * 0.22 * w, 0, 0), spellColor, 0f);
                        point(pose, v, point, spellColor, energy * (1f - w) * 0.18f);
                    }
                    last = point;
                }
            }
            pose.m_85849_();
        }
        if (action == 3 || action == 5
                || action == 6) {
            pose.m_85836_();
            model.moveToHead(pose);
            pose.m_85837_(0, -0.10, -1.5);
            pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            // For action 3, the halo swells and shrinks over the first 16 release ticks; actions 5
            // and 6 hold it fully open.
            float charge = action == 3 ?
                pulse(e.getReleaseTicks(partialTick), 0f, 16f) : 1f;
            ring(pose, v, 0.28f + 0.38f * charge, 0.028f, 0, t * 0.035f,
                TAU * 0.85f, GOLD, energy, 32);
            ring(pose, v, 0.40f + 0.38f * charge, 0.015f, 0.01f, -t * 0.023f,
                TAU * 0.70f, VIOLET, energy * 0.65f, 32);
            pose.m_85849_();
        }
    }

    private static float rayLength(QuetzalEntity e, float partialTick, Vec3 origin,
                                   Vec3 direction, float desired) {
        // Clips from start to start + direction*desired against block colliders, ignoring fluids.
        // A miss keeps the desired length. A hit is pulled back 0.025, floored at 0; for example,
        // desired 12 with a hit at 5 gives 4.975.
        Vec3 start = e.m_20318_(partialTick).m_82549_(origin);
        Vec3 end = start.m_82549_(direction.m_82490_(desired));
        HitResult hit = e.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, e));
        return (float) (hit.m_6662_() == HitResult.Type.MISS ? desired
            : Math.max(0, start.m_82554_(hit.m_82450_()) - 0.025));
    }

    private static void shockwave(PoseStack pose, VertexConsumer v, float a, float start,
                                  float duration, float distance, int color, int seg) {
        // Example: a = 49, start 28 and duration 42 give p = 0.5, so both rings have radius 6 and
        // the sharp ring has alpha 0.4.
        float p = (a - start) / duration;
        if (p <= 0f || p >= 1f) return;
        ring(pose, v, 0.5f + distance * p, 0.06f + 0.22f * (1f - p),
            0.15f, 0, TAU, color, (1f - p) * 0.80f, seg);
        // A wider, fainter copy at the same radius forms a halo around the sharp ring.
        ring(pose, v, 0.5f + distance * p, 0.08f + 0.40f * (1f - p),
            0.15f, 0, TAU, color, (1f - p) * 0.12f, seg);
    }

    private static void spiral(PoseStack pose, VertexConsumer v, float t, float alpha,
                               float radius, int steps) {
        for (int arm = 0; arm < 2; arm++)
        for (int j = 0; j < steps; j++) {
            // The two arms are half a turn apart. Each makes one revolution while rising 6 blocks,
            // from y -0.5 to 5.5.
            float a0 = j * TAU / steps + t * 0.04f + arm * 3.1415927f;
            float a1 = a0 + TAU / steps;
            float y0 = -0.5f + j * 6f / steps, y1 = y0 + 6f / steps;
            beam(pose, v, new Vec3(Math.cos(a0) * radius, y0, Math.sin(a0) * radius),
                new Vec3(Math.cos(a1) * radius, y1, Math.sin(a1) * radius),
                0.028f, arm == 0 ? CYAN : VIOLET, alpha * 0.45f);
        }
    }

    private static void stars(PoseStack pose, VertexConsumer v, float t, float p, int count) {
        for (int i = 0; i < count; i++) {
            double az = i * 2.399963 + t * 0.018;
            // Orbit radii cycle from 2 to 6 and shrink to 35% as p reaches 1. Heights layer from
            // 1.0 to 5.2 by index.
            double r = (2 + i % 5) * (1 - p * 0.65);
            Vec3 c = new Vec3(Math.cos(az) * r, 1.0 + (i % 7) * 0.7
                + Math.sin(t * 0.08 + i) * 0.2, Math.sin(az) * r);
            float s = 0.035f + 0.025f * (1 + Mth.m_14031_(t * 0.16f + i));
            beam(pose, v, c.m_82520_(-s, 0, 0), c.m_82520_(s, 0, 0), 0.025f, WHITE, 0.60f);
            beam(pose, v, c.m_82520_(0, -s, 0), c.m_82520_(0, s, 0), 0.025f, WHITE, 0.60f);
        }
    }

    private static void sigils(PoseStack pose, VertexConsumer v, float radius,
                               float angle, float alpha, int count) {
        // Skipped while the halo radius is still ramping up from near zero.
        if (radius < 0.1f) return;
        for (int i = 0; i < count; i++) {
            double a = angle + i * TAU / count;
            Vec3 c = new Vec3(Math.cos(a) * radius, 0, Math.sin(a) * radius);
            // u is a tangential offset of 0.18 and w a radial offset of 0.34; the four beams join
            // them into a diamond around c.
            Vec3 u = new Vec3(-Math.sin(a) * 0.18, 0, Math.cos(a) * 0.18);
            Vec3 w = new Vec3(Math.cos(a) * 0.34, 0, Math.sin(a) * 0.34);
            beam(pose, v, c.m_82549_(w), c.m_82549_(u), 0.025f, GOLD, alpha * 0.80f);
            beam(pose, v, c.m_82549_(u), c.m_82546_(w), 0.025f, GOLD, alpha * 0.80f);
            beam(pose, v, c.m_82546_(w), c.m_82546_(u), 0.025f, GOLD, alpha * 0.80f);
            beam(pose, v, c.m_82546_(u), c.m_82549_(w), 0.025f, GOLD, alpha * 0.80f);
        }
    }

    private static void ring(PoseStack pose, VertexConsumer v, float radius, float width,
                             float y, float start, float arc, int color, float alpha, int seg) {
        // Near-zero alpha or radius emits nothing, so callers can fade shapes out without extra
        // checks.
        if (alpha <= 0.001f || radius <= 0.001f) return;
        // The inner edge is clamped at 0, so a ring wider than its radius becomes a filled disc.
        // An arc below TAU leaves a gap.
        float inner = Math.max(0, radius - width), outer = radius + width;
        for (int i = 0; i < seg; i++) {
            float a0 = start + arc * i / seg, a1 = start + arc * (i + 1) / seg;
            vertex(pose, v, Math.cos(a0) * inner, y, Math.sin(a0) * inner, color, alpha);
            vertex(pose, v, Math.cos(a0) * outer, y, Math.sin(a0) * outer, color, alpha);
            vertex(pose, v, Math.cos(a1) * outer, y, Math.sin(a1) * outer, color, alpha);
            vertex(pose, v, Math.cos(a1) * inner, y, Math.sin(a1) * inner, color, alpha);
        }
    }

    // Two crossed ribbons give the segment some thickness from any view angle.
    private static void beam(PoseStack pose, VertexConsumer v, Vec3 a, Vec3 b,
                             float width, int color, float alpha) {
        // Segments shorter than 0.001 are skipped because they have no usable direction to
        // normalize.
        if (alpha <= 0.001f || a.m_82557_(b) < 0.000001) return;
        Vec3 forward = b.m_82546_(a).m_82541_();
        // Switches the reference axis to X when the beam is nearly vertical, so the cross product
        // cannot collapse to zero.
        Vec3 axis = Math.abs(forward.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = forward.m_82537_(axis).m_82541_().m_82490_(width);
        Vec3 top = forward.m_82537_(side).m_82541_().m_82490_(width);
        ribbon(pose, v, a, b, side, color, alpha);
        ribbon(pose, v, a, b, top, color, alpha);
    }

    private static void ribbon(PoseStack pose, VertexConsumer v, Vec3 a, Vec3 b,
                               Vec3 side, int color, float alpha) {
        point(pose, v, a.m_82546_(side), color, alpha);
        point(pose, v, a.m_82549_(side), color, alpha);
        // The far end gets 55% of the alpha, so every beam fades along its length.
        point(pose, v, b.m_82549_(side), color, alpha * 0.55f);
        point(pose, v, b.m_82546_(side), color, alpha * 0.55f);
    }

    private static void point(PoseStack pose, VertexConsumer v, Vec3 p, int color, float alpha) {
        vertex(pose, v, p.f_82479_, p.f_82480_, p.f_82481_, color, alpha);
    }

    private static void vertex(PoseStack pose, VertexConsumer v, double x, double y, double z,
                               int color, float alpha) {
        // Positions are transformed by the current pose matrix. Alpha is clamped to [0, 1] before
        // scaling to 0–255; for example, 0.5 gives 127.
        v.m_252986_(pose.m_85850_().m_252922_(), (float) x, (float) y, (float) z)
            .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255,
                (int) (Mth.m_14036_(alpha, 0f, 1f) * 255f))
            .m_5752_();
    }
}
