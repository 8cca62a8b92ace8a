/*
 * Draws the spell effects of a boss as glowing, translucent geometry written straight into a
 * vertex buffer. The static render entry picks a detail level from camera distance and a tint from
 * the entity's phase. It then builds a short-lived instance that runs skills for one frame. skills
 * draws a shared halo and seal, then the timeline of the current skill number, choosing shapes by
 * the tick t. Every shape helper reduces to beam or line strips, then to quad, and quad emits four
 * vertices transformed by the current pose matrix.
 */
package cn.ixvemex.generated.bboss9.client;

import cn.ixvemex.generated.bboss9.BlackSunEntity;
import cn.ixvemex.generated.bboss9.CosmicPatterns;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Holds no state between frames; each render call builds a new instance bound to one pose, one
 * vertex consumer and one detail level.
 */
final class CosmicSkillEffects {
    /**
     * Colours are packed as 0xRRGGBB; vertex unpacks the three bytes and adds alpha separately.
     */
    private static final int PURPLE = 0x9860FF;
    private static final int GOLD = 0xFFD17A;
    private static final int CYAN = 0x60DFFF;
    private static final int WHITE = 0xFFF4DF;
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private final PoseStack pose;
    private final VertexConsumer out;
    /**
     * Segment count for circles, spirals and helices: 48, 32 or 16, and 16 also turns off the
     * secondary decorations in seal and impact.
     */
    private final int detail;
    /**
     * Base tint, fixed per frame: GOLD in phase 2, otherwise PURPLE.
     */
    private final int color;
    /**
     * Animation clock that drives spin and shimmer, separate from the skill tick t that drives the
     * timeline.
     */
    private final float age;

    private CosmicSkillEffects(PoseStack p, VertexConsumer c, int d, int col, float a) {
        pose = p;
        out = c;
        detail = d;
        color = col;
        age = a;
    }

    /**
     * The distance thresholds are squared so that d2 can be compared without a square root. For
     * example, d2 = 2000 gives 48 segments, 4000 gives 32 and 10000 gives 16.
     */
    static void render(BlackSunEntity e, float t, float age, Vec3 b, PoseStack p, VertexConsumer c, double d2) {
        // d2 is the squared camera distance; farther bosses get fewer segments
        int d = d2 < 48 * 48 ? 48 : d2 < 80 * 80 ? 32 : 16;
        new CosmicSkillEffects(p, c, d, e.phase() == 2 ? GOLD : PURPLE, age).skills(e, t, b);
    }

    private void skills(BlackSunEntity entity, float t, Vec3 b) {
        // f fades in over the first 12 ticks and rEnd fades out over the last 12 ticks of
        // visualDuration; g is their product. For example, with a duration of 150 and t = 144,
        // rEnd = 0.5.
        float f = clamp(t / 12F), rEnd = clamp((entity.visualDuration() - t) / 12F), g = f * rEnd;
        Vec3 c = b.m_82520_(0, 10, 0);
        // The crown, the seal and the spiral or second seal below are drawn for every skill
        // number, before the skill-specific switch.
        castingCrown(entity, t, g);
        seal(c, UP, 3.2, age * .008, 6, color, .32F * g);
        if (entity.phase() == 2) seal(c.m_82520_(0, .45, 0), UP, 4.3, -age * .006, 12, GOLD, .3F * g);
        else spiral(c, UP, 3.4, 2.8, age * .03, color, .32F * g);
        switch (entity.skill()) {
            // Seven meteors land at ticks 60 + 9i, so the first lands at 60 and the last at 114.
            // lt is the number of ticks relative to landing.
            case 1 -> {
                for (int i = 0; i < 7; i++) {
                    float at = 60 + i * 9, lt = t - at;
                    Vec3 m = CosmicPatterns.meteor(b, i, entity.angle());
                    if (lt < 0) {
                        // The warning seal fades in over the 40 ticks before landing, reaching
                        // full strength at lt = 0.
                        float p = clamp((t - at + 40) / 40);
                        seal(m.m_82520_(0, 14, 0), UP, 1.4, age * .025 + i, 6, color, p * .65F);
                        // The falling head shows only in the last 24 ticks; its offset of -lt *
                        // 0.8 goes from 19.2 at lt = -24 down to 0 on landing.
                        if (lt > -24) {
                            Vec3 head = m.m_82520_(0, -lt * .8, 0);
                            star(head, .65, GOLD, 1);
                            helix(head, head.m_82520_(0, 6, 0), .55, age * .2 + i, color, .7F);
                            for (int j = 0; j < 5; j++) {
                                double frac = j / 5.0;
                                double a = i + j * 2.4 + age * .1;
                                Vec3 tail = head.m_82520_(Math.cos(a) * (.3 + frac), 2 + frac * 5, Math.sin(a) * (.3 + frac));
                                beam(head, tail, .06, color, (float) (.6 - frac * .5));
                            }
                        }
                    } else if (lt < 22) impact(m, lt / 22F, 3.3, 4, color);
                }
            }
            case 2 -> {
                Vec3 c2 = b.m_82520_(0, 1.4, 0);
                // s stays at 1 until tick 136, then shrinks linearly to 0 at tick 150.
                float s = t < 136 ? 1 : clamp((150 - t) / 14F);
                seal(c2, UP, 2.5 * s, age * .055, 9, color, .65F * g);
                spiral(c2, UP, 11 * s, 5, age * .085, color, .5F * g);
                // Low detail draws 8 streaks instead of 18, but the phase step still divides by
                // 18.
                for (int i = 0; i < (detail == 16 ? 8 : 18); i++) {
                    // frac cycles from 0 to 1 with age, so each streak's radius of 12 - 11 * frac
                    // sweeps from 12 in to 1 and then wraps.
                    double frac = (age * .018 + i / 18.0) % 1, a = i * 2.4 + frac * 4;
                    Vec3 star = c2.m_82520_(Math.cos(a) * (12 - 11 * frac), Math.sin(frac * Math.PI) * 3, Math.sin(a) * (12 - 11 * frac));
                    Vec3 tail = c2.m_82520_(Math.cos(a - .12) * (12.5 - 11 * frac), Math.sin(frac * Math.PI) * 3 + .2, Math.sin(a - .12) * (12.5 - 11 * frac));
                    beam(star, tail, .065, i % 2 == 0 ? color : CYAN, (float) (frac * .75) * g);
                }
                // The gold ring fades in from tick 110 to 122 and holds until 136, which is when
                // the impact takes over.
                if (t > 110 && t < 136) ring(b.m_82520_(0, .07, 0), UP, 4, .045, GOLD, clamp((t - 110) / 12));
                if (t >= 136) impact(b, (t - 136) / 14, 4, 5, color);
            }
            case 3 -> {
                // The axis is fixed during the 50-tick build-up, then turns by 0.019 radians per
                // tick.
                double a = entity.angle() + Math.max(0, t - 50) * .019;
                Vec3 d = new Vec3(Math.cos(a), 0, Math.sin(a));
                Vec3 mid = b.m_82520_(0, 1, 0), left = mid.m_82546_(d.m_82490_(24)), right = mid.m_82549_(d.m_82490_(24));
                // Alpha rises to 0.5 by tick 50, then jumps to full strength. It fades out from
                // tick 170 and reaches zero at tick 180.
                float p = t < 50 ? clamp(t / 50F) * .5F : clamp((180 - t) / 10F);
                seal(mid, d, 2.2, age * .06, 8, color, p * .6F);
                seal(left, d, 1.4, -age * .07, 6, CYAN, p);
                seal(right, d, 1.4, age * .07, 6, CYAN, p);
                if (t >= 50) {
                    helix(left, right, .6, age * .25, color, .55F * p);
                    // The five rings sit at evenly spaced fractions between the end seals, and the
                    // fractions drift with age and wrap modulo 1.
                    for (int i = 0; i < 5; i++) ring(left.m_165921_(right, (age * .015 + i / 5.0) % 1), d, .9, .07, GOLD, .55F * p);
                }
            }
            case 4 -> {
                if (t < 50) {
                    Vec3 c2 = b.m_82520_(0, 2, 0);
                    // During charging the shell radius shrinks from 0.4 + 50 * 0.045 = 2.65 at
                    // tick 0 toward 0.4 at tick 50.
                    shell(c2, .4 + (50 - t) * .045, 1, color, .35F * f);
                    for (int i = 0; i < 8; i++) {
                        double frac = (t * .022 + i / 8.0) % 1, a = i * Math.PI / 4;
                        beam(c2.m_82520_(Math.cos(a) * (1 - frac) * 7, (1 - frac) * 3, Math.sin(a) * (1 - frac) * 7), c2, .035, GOLD, (float) frac * .6F);
                    }
                } else {
                    // x counts ticks since the release at tick 50. The impact lasts 24 ticks, and
                    // the wave expands at 0.4 per tick until x = 60, which gives radius 24.
                    float x = t - 50;
                    if (x < 24) impact(b, x / 24, 7, 5, GOLD);
                    if (x <= 60) wave(b.m_82520_(0, .3, 0), x * .4, .7, GOLD, .65F);
                }
            }
            case 5 -> {
                // Alpha ramps to 0.3 over 60 ticks, sits at full strength until tick 145, then
                // fades to 0 at tick 160.
                float p = t < 60 ? clamp(t / 60F) * .3F : clamp((160 - t) / 15F);
                for (int i = 0; i < 5; i++) {
                    // Joining point i to point (i + 2) % 5 links every second point of the five,
                    // so 0 joins 2, 1 joins 3 and so on.
                    Vec3 a = CosmicPatterns.star(b, i, entity.angle()), bTip = CosmicPatterns.star(b, (i + 2) % 5, entity.angle());
                    Vec3 ta = a.m_82520_(0, 6, 0), tb = bTip.m_82520_(0, 6, 0);
                    seal(ta, UP, .9, age * .04 + i, 5, GOLD, p);
                    bolt(ta, tb, .16, i, color, p * .6F);
                    helix(a, ta, .42, age * .15 + i, color, p * .6F);
                    for (int j = 0; j < 3; j++) star(a.m_165921_(bTip, (age * .012 + j / 3.0) % 1).m_82520_(0, .4, 0), .16, CYAN, p);
                }
            }
            case 6 -> {
                // Four projectiles launch at ticks 50 + 22i. Before launch their seal fades in
                // over 35 ticks; after launch they travel 0.9 per tick for x from 0 to 32.
                for (int i = 0; i < 4; i++) {
                    Vec3 s = CosmicPatterns.radial(b, i, 4, entity.angle(), 18).m_82520_(0, 2, 0);
                    Vec3 p = b.m_82520_(0, 1, 0), d = p.m_82546_(s).m_82541_();
                    float x = t - 50 - i * 22;
                    if (x < 0) seal(s, d, 1.4, age * .04 + i, 8, color, clamp((x + 35) / 35));
                    else if (x <= 32) {
                        Vec3 h = s.m_82549_(d.m_82490_(x * 0.9));
                        seal(h, d, .72, age * .2, 4, GOLD, .8F);
                        helix(h, h.m_82546_(d.m_82490_(8)), .5, age * .25, CYAN, .65F);
                        // The trailing rings grow and fade with their index j, and they fade in
                        // over the first 6 ticks of flight.
                        for (int j = 0; j < 4; j++) ring(h.m_82546_(d.m_82490_(j * 2.2)), d, 0.6 + j * 0.23, .03, color, (0.6F - j * 0.12F) * clamp(x / 6));
                    }
                }
            }
            case 7 -> {
                // Three waves start at ticks 45, 73 and 101. Each lasts 52 ticks while its radius
                // shrinks from 19 to 19 - 52 * 0.35 = 0.8.
                for (int i = 0; i < 3; i++) {
                    float x = t - 45 - i * 28;
                    if (x < 0 || x > 52) continue;
                    double r = 19 - x * .35;
                    wave(b.m_82520_(0, .25, 0), r, .55, color, .65F);
                    for (int j = 0; j < 8; j++) {
                        double a = j * Math.PI / 4 - age * .025;
                        Vec3 k = b.m_82520_(Math.cos(a) * r, .4, Math.sin(a) * r);
                        beam(k, k.m_82520_(Math.cos(a) * .8, .1, Math.sin(a) * .8), .055, CYAN, .65F);
                    }
                }
            }
            case 8 -> {
                for (int s = 0; s < 2; s++) {
                    // The two emitter pairs are a quarter turn apart.
                    double a = entity.angle() + s * Math.PI / 2;
                    Vec3 d = new Vec3(Math.cos(a), 0, Math.sin(a));
                    Vec3 left = b.m_82520_(0, 3.5, 0).m_82546_(d.m_82490_(20)), right = b.m_82520_(0, 3.5, 0).m_82549_(d.m_82490_(20));
                    // p reaches 1 at tick 65, stays at 1 until tick 135, then fades to 0 at tick
                    // 145. The walls and bolts below are drawn only between ticks 65 and 145.
                    float p = t < 65 ? clamp(t / 65F) : clamp((145 - t) / 10F);
                    seal(left, d, 2, age * .06, 8, color, .65F * p);
                    seal(right, d, 2, -age * .06, 8, GOLD, .65F * p);
                    if (t >= 65 && t < 145) {
                        Vec3 side = d.m_82537_(UP).m_82490_(1.35);
                        quad(left.m_82546_(side).m_82520_(0, -3.3, 0), right.m_82546_(side).m_82520_(0, -3.3, 0),
                                right.m_82546_(side).m_82520_(0, 4.5, 0), left.m_82546_(side).m_82520_(0, 4.5, 0), color, .05F * p, 0);
                        quad(left.m_82549_(side).m_82520_(0, -3.3, 0), right.m_82549_(side).m_82520_(0, -3.3, 0),
                                right.m_82549_(side).m_82520_(0, 4.5, 0), left.m_82549_(side).m_82520_(0, 4.5, 0), color, .05F * p, 0);
                        helix(left, right, .9, age * .22, CYAN, .65F * p);
                        bolt(left.m_82520_(0, 3, 0), right.m_82520_(0, 3, 0), .55, s, color, .65F * p);
                    }
                }
            }
            case 9 -> {
                // x charges from 0 to 1 over 110 ticks; s holds at 1 until tick 110, then fades
                // over 40 ticks.
                float x = clamp(t / 110F), s = t < 110 ? 1 : clamp((150 - t) / 40F);
                Vec3 c2 = b.m_82520_(0, 11, 0);
                seal(c2, UP, 4.3, age * .012, 12, GOLD, .8F * s);
                shell(c2, 2.2 + x, .7, color, .3F * s);
                for (int i = 0; i < 12; i++) {
                    Vec3 p = CosmicPatterns.radial(b, i, 12, entity.angle(), 19), tip = p.m_82520_(0, 4.0F + x * 9, 0);
                    // Before tick 110 each of the 12 bolts joins a rising tip to a point on a
                    // radius-4 ring around c2. From tick 110 to 145 they become pillars with stars
                    // on top.
                    if (t < 110) bolt(tip, c2.m_82549_(CosmicPatterns.radial(Vec3.f_82478_, i, 12, entity.angle(), 4)), .25, i, color, .4F * x);
                    else if (t < 145) { beam(p, tip, .22, color, s); star(tip, .7 * s, GOLD, s); }
                }
                // The burst progress runs from 0 to 1 over ticks 110 to 145 with no safe gap.
                if (t >= 110 && t < 145) annularBurst(b, 4.7, 23, (t - 110) / 35, color, null, 0);
            }
            case 10 -> {
                for (int i = 0; i < 6; i++) {
                    // Six lances fire at ticks 60 + 15i, each telegraphed by a seal that fades in
                    // over the 40 ticks before.
                    float x = t - 60 - i * 15; Vec3 p = b.m_82520_(0, 1, 0), d = CosmicPatterns.radial(b, i, 6, entity.angle(), 22).m_82520_(0, 1, 0), u = d.m_82546_(p).m_82541_();
                    if (x < 0) seal(d, u, 1.2, age * .04 + i, 6, GOLD, clamp((x + 40) / 40));
                    else if (x < 18) {
                        // k drops from 1 to 0 over the 18 ticks that the lance is active, and the
                        // five seals along it widen slightly as x grows.
                        float k = 1 - x / 18; helix(p, d, .65, age * .2, GOLD, k * .8F);
                        for (int j = 0; j < 5; j++) seal(p.m_165921_(d, (j + 1) / 5.0), u, .9 + x * .035, age * .03 + j, 4, WHITE, k * .5F);
                    }
                }
            }
            case 11 -> {
                for (int i = 0; i < 8; i++) {
                    // Eight strikes follow 10 ticks apart from tick 65, alternating between radius
                    // 6 for even i and 11 for odd i.
                    float x = t - 65 - i * 10; Vec3 c2 = CosmicPatterns.radial(b, i, 8, entity.angle(), i % 2 == 0 ? 6 : 11);
                    if (x < 0) seal(c2.m_82520_(0, 8.7, 0), UP, 1.6, age * .035 + i, 8, GOLD, clamp((x + 40) / 40) * .75F);
                    else if (x < 20) {
                        float k = 1 - x / 20; helix(c2, c2.m_82520_(0, 9, 0), .9, age * .2, GOLD, k * .7F);
                        for (int j = 0; j < 3; j++) ring(c2.m_82520_(0, 2 + j * 2 - x * .04, 0), UP, 1.4, .075, CYAN, k * .7F);
                        impact(c2, x / 20, 2.8, 4, GOLD);
                    }
                }
            }
            case 12 -> {
                for (int w = 0; w < 3; w++) {
                    // Three waves are centred at ticks 55, 90 and 125. Each is visible from 30
                    // ticks before to 30 ticks after, so x runs from -30 to 30.
                    float x = t - 55 - w * 35;
                    if (x < -30 || x > 30) continue;
                    for (int i = -3; i <= 3; i++) {
                        // one lane per wave is left open
                        if (i == w - 1) continue;
                        // Seven lanes are spaced 4 apart. Once x passes 0, the forward offset
                        // advances from -18 by 1.2 per tick, reaching 18 at x = 30.
                        Vec3 p = CosmicPatterns.local(b, entity.angle(), i * 4, 1, -18 + Math.max(0, x) * 1.2);
                        Vec3 d = CosmicPatterns.local(Vec3.f_82478_, entity.angle(), 0, 0, 1);
                        if (x < 0) seal(p, d, 1.1, age * .03, 6, GOLD, clamp((x + 30) / 30) * .65F);
                        else {
                            feather(p, d, 1.3, GOLD, .85F);
                            for (int j = 1; j < 4; j++) feather(p.m_82546_(d.m_82490_(j * 1.3)), d, 1.3 - j * .23, CYAN, .4F / j);
                        }
                    }
                }
            }
            case 13 -> {
                for (int i = 0; i < 3; i++) {
                    // Three rings start at ticks 55, 90 and 125. Each expands at 0.42 per tick for
                    // 50 ticks, to a radius of 21.
                    float x = t - 55 - i * 35;
                    if (x < 0 || x > 50) continue;
                    double r = x * .42;
                    // The middle ring (i == 1) sits higher and is cyan; the other two are gold and
                    // lie near the ground.
                    Vec3 cc = b.m_82520_(0, i == 1 ? 2.8 : .35, 0);
                    wave(cc, r, .45, i == 1 ? CYAN : GOLD, .75F);
                    // The feathers wait until the radius exceeds 1, so they do not pile up at the
                    // centre.
                    if (r > 1) for (int j = 0; j < 12; j++) { double a = j * Math.PI / 6; Vec3 d = new Vec3(Math.cos(a), 0, Math.sin(a)); feather(cc.m_82549_(d.m_82490_(r)), d, .4, i == 1 ? CYAN : GOLD, .75F); }
                }
            }
            case 14 -> {
                for (int s = 0; s < 2; s++) {
                    // The two sides are placed at -9 and 9, and their seals and spirals spin in
                    // opposite directions.
                    Vec3 p = CosmicPatterns.local(b, entity.angle(), s == 0 ? -9 : 9, 0, 0), c2 = p.m_82520_(0, 3, 0);
                    int col = s == 0 ? CYAN : GOLD;
                    // Both sides charge for 120 ticks, then each plays a 30-tick impact from tick
                    // 120 to 150.
                    if (t < 120) {
                        float k = clamp(t / 120F); shell(c2, .8 + k, 1, col, .4F * f);
                        seal(c2, UP, 2.1 + k, age * (s == 0 ? .04 : -.04), 8, col, .7F * f);
                        spiral(c2, UP, 6, 3, age * (s == 0 ? .06 : -.06), col, .45F * f);
                    } else if (t < 150) impact(p, (t - 120) / 30, 7, 7, col);
                }
            }
            case 15 -> {
                // The region switches at ticks 106 and 146, which are exactly when the bursts
                // starting at 90 and 130 finish their 16 ticks. The dome therefore moves to the
                // next sanctuary as each burst ends.
                int region = t < 106 ? 0 : t < 146 ? 1 : 2;
                Vec3 safe = CosmicPatterns.sanctuary(b, entity.angle(), region);
                dome(safe, 3.5, 4.5, CYAN, .24F * g);
                seal(safe.m_82520_(0, 4.5, 0), UP, 2.1, -age * .015, 6, CYAN, .55F * g);
                for (int w = 0; w < 3; w++) {
                    float x = t - 90 - w * 40;
                    if (x < 0 || x >= 16) continue;
                    Vec3 z = CosmicPatterns.sanctuary(b, entity.angle(), w);
                    // Each burst leaves out a gap of radius 4.1 around sanctuary w.
                    annularBurst(b, 0, 22.8, x / 16, GOLD, z, 4.1);
                    for (int i = 0; i < 12; i++) {
                        Vec3 p = CosmicPatterns.radial(b, i, 12, entity.angle(), 19);
                        beam(p, p.m_82520_(0, 15, 0), .16, GOLD, (1 - x / 16) * .85F);
                    }
                }
            }
        }
    }

    /**
     * The crown is built around a point of fixed height in the current pose's space, not around b;
     * the n spokes are joined edge to edge into a closed loop.
     */
    private void castingCrown(BlackSunEntity entity, float t, float f) {
        Vec3 c = new Vec3(0, entity.phase() == 2 ? 4.4 : 3.5, 0);
        int n = detail == 16 ? 6 : 12;
        // pulse oscillates between 0 and 1 with the skill tick and scales both the spoke tips and
        // the star sizes.
        double pulse = .5 + .5 * Math.sin(t * .12);
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n + age * .016;
            Vec3 p = c.m_82520_(Math.cos(a) * 2.2, 0, Math.sin(a) * 2.2);
            Vec3 tip = c.m_82520_(Math.cos(a) * 2.7, .5 + pulse * .4, Math.sin(a) * 2.7);
            beam(p, tip, .025, color, f * .5F);
            star(tip, .08 + .035 * pulse, i % 2 == 0 ? CYAN : WHITE, f * .8F);
            Vec3 next = c.m_82520_(Math.cos(a + Math.PI * 2 / n) * 2.2, 0, Math.sin(a + Math.PI * 2 / n) * 2.2);
            line(p, next, .014, color, f * .45F);
        }
    }

    /**
     * Draws nothing below an alpha of 0.005 or a radius of 0.02.
     */
    private void seal(Vec3 c, Vec3 n, double r, double spin, int count, int col, float a) {
        if (a <= .005 || r < .02) return;
        ring(c, n, r, .025, col, a);
        ring(c, n, r * .83, .018, col, a * .55F);
        // u and v form a basis for the seal's plane; the count marks are spaced evenly from the
        // spin angle.
        Vec3 u = axis(n), v = n.m_82537_(u).m_82541_();
        for (int i = 0; i < count; i++) {
            double ang = spin + i * Math.PI * 2 / count;
            Vec3 rad = u.m_82490_(Math.cos(ang)).m_82549_(v.m_82490_(Math.sin(ang)));
            Vec3 side = u.m_82490_(-Math.sin(ang)).m_82549_(v.m_82490_(Math.cos(ang))), mark = c.m_82549_(rad.m_82490_(r));
            // Each mark is a diamond 2s long across and s wide, with s = 9.5% of the radius.
            double s = r * .095;
            Vec3 p1 = mark.m_82549_(rad.m_82490_(s)), p2 = mark.m_82546_(rad.m_82490_(s)), p3 = mark.m_82549_(side.m_82490_(s * .5)), p4 = mark.m_82546_(side.m_82490_(s * .5));
            line(p1, p3, .022, col, a); line(p3, p2, .022, col, a); line(p2, p4, .022, col, a); line(p4, p1, .022, col, a);
            // The inner ticks appear only above the lowest detail level and only on even marks.
            if (detail > 16 && i % 2 == 0) {
                Vec3 inner = c.m_82549_(rad.m_82490_(r * .65));
                line(inner, inner.m_82549_(side.m_82490_(r * .12)), .016, WHITE, a * .65F);
                line(inner, inner.m_82549_(n.m_82490_(r * .12)), .016, col, a * .6F);
            }
        }
    }

    /**
     * x is progress from 0 to 1; anything outside [0, 1) draws nothing, so callers can pass raw
     * elapsed ratios.
     */
    private void impact(Vec3 c, float x, double r, double height, int col) {
        if (x < 0 || x >= 1) return;
        float fade = 1 - x;
        // An ease-out cubic makes the front expand quickly at first; for example x = 0.5 gives
        // ease = 0.875.
        double ease = 1 - Math.pow(1 - x, 3);
        shell(c.m_82520_(0, .25, 0), Math.max(.08, r * ease), height / r, col, fade * .2F);
        ring(c.m_82520_(0, .15, 0), UP, Math.max(.1, r * ease), .1, col, fade * .85F);
        int n = detail == 16 ? 8 : 16;
        for (int i = 0; i < n; i++) {
            // The extra i * 0.137 and the i % 3 lift stop the sparks from falling on a regular
            // pattern.
            double a = i * Math.PI * 2 / n + i * .137;
            Vec3 d = new Vec3(Math.cos(a), .4 + i % 3 * .35, Math.sin(a));
            Vec3 p = c.m_82549_(d.m_82490_(r * x)).m_82520_(0, Math.sin(x * Math.PI) * height * .45, 0);
            beam(p.m_82546_(d.m_82490_(.4 + fade)), p, .045, col, fade * .85F);
            star(p, .12 * fade, WHITE, fade);
        }
        // The secondary ring and spikes use f2, which remaps x from [0.12, 1) to [0, 1).
        if (detail > 16 && x > .12) {
            float f2 = (x - .12F) / .88F;
            ring(c.m_82520_(0, .3 + f2 * .4, 0), UP, Math.max(.1, r * f2), .035, CYAN, (1 - f2) * .55F);
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4 + .2;
                Vec3 p = c.m_82520_(Math.cos(a) * r * ease, .4 + Math.sin(x * Math.PI) * height * .45, Math.sin(a) * r * ease);
                Vec3 tip = p.m_82520_(Math.cos(a) * .45 * fade, .6 * fade, Math.sin(a) * .45 * fade);
                beam(p, tip, .022, WHITE, fade * .7F);
            }
        }
        // The central flash shrinks from 1.3 to 0 over the first 35% of the impact.
        if (x < .35) star(c.m_82520_(0, .7, 0), (1 - x / .35) * 1.3, WHITE, fade);
    }

    /**
     * Draws three arms, each with detail + 1 points through 1.5 turns. The radius grows from 0 to
     * r while the height falls from h to 0, and alpha rises from 0.25 to 1 along the arm.
     */
    private void spiral(Vec3 c, Vec3 n, double r, double h, double spin, int col, float a) {
        Vec3 u = axis(n), v = n.m_82537_(u).m_82541_();
        for (int arm = 0; arm < 3; arm++) {
            Vec3 previous = null;
            for (int i = 0; i <= detail; i++) {
                double t = (double) i / detail, ang = spin + arm * Math.PI * 2 / 3 + t * Math.PI * 3;
                Vec3 p = c.m_82549_(u.m_82490_(Math.cos(ang) * r * t)).m_82549_(v.m_82490_(Math.sin(ang) * r * t))
                        .m_82549_(n.m_82490_((1 - t) * h));
                if (previous != null) beam(previous, p, .035, col, a * (float) (.25 + .75 * t));
                previous = p;
            }
        }
    }

    /**
     * Draws two strands half a turn apart, making three turns between a and b. The radius swells
     * from 0.4r at the ends to r at the middle, and the second strand is white at half alpha.
     */
    private void helix(Vec3 a, Vec3 b, double r, double spin, int col, float alpha) {
        Vec3 n = b.m_82546_(a).m_82541_(), u = axis(n), v = n.m_82537_(u).m_82541_();
        int segs = detail;
        for (int s = 0; s < 2; s++) {
            Vec3 previous = null;
            for (int i = 0; i <= segs; i++) {
                double t = (double) i / segs, ang = spin + s * Math.PI + t * Math.PI * 6, rr = r * (.4 + .6 * Math.sin(t * Math.PI));
                Vec3 p = a.m_165921_(b, t).m_82549_(u.m_82490_(Math.cos(ang) * rr)).m_82549_(v.m_82490_(Math.sin(ang) * rr));
                if (previous != null) line(previous, p, .032, s == 0 ? col : WHITE, alpha * (s == 0 ? 1 : .5F));
                previous = p;
            }
        }
    }

    /**
     * The sin(t * PI) factor pins the jitter to zero at both ends. The Math.floor(age / 3) term
     * changes the first offset in steps every 3 age units, so the bolt flickers instead of
     * drifting.
     */
    private void bolt(Vec3 a, Vec3 b, double r, int seed, int col, float alpha) {
        Vec3 n = b.m_82546_(a).m_82541_(), u = axis(n), v = n.m_82537_(u).m_82541_(), previous = a;
        int segs = detail / 2;
        for (int i = 1; i <= segs; i++) {
            double t = (double) i / segs, rr = r * Math.sin(t * Math.PI);
            Vec3 p = a.m_165921_(b, t).m_82549_(u.m_82490_(Math.sin(i * 13.37 + seed * 5.73 + Math.floor(age / 3) * 1.9) * rr))
                    .m_82549_(v.m_82490_(Math.cos(i * 8.3 + seed + age * .2) * rr));
            beam(previous, p, .025, col, alpha); previous = p;
        }
    }

    /**
     * Draws a ring of 2 * detail wall segments whose height varies between 0.4h and h through 12
     * lobes that scroll with age.
     */
    private void wave(Vec3 c, double r, double h, int col, float a) {
        if (r < .1) return;
        int n = detail * 2;
        for (int i = 0; i < n; i++) {
            double a1 = i * Math.PI * 2 / n, a2 = (i + 1) * Math.PI * 2 / n;
            double h1 = h * (.7 + .3 * Math.sin(a1 * 12 - age * .12)), h2 = h * (.7 + .3 * Math.sin(a2 * 12 - age * .12));
            Vec3 p1 = c.m_82520_(Math.cos(a1) * r, 0, Math.sin(a1) * r), p2 = c.m_82520_(Math.cos(a2) * r, 0, Math.sin(a2) * r);
            quad(p1, p2, p2.m_82520_(0, h2, 0), p1.m_82520_(0, h1, 0), col, a * .24F, 0);
            line(p1, p2, .045, col, a);
        }
    }

    /**
     * Draws 6 bands from latitude 0 to PI/2. The cos-squared weight makes alpha full at the base
     * and zero at the top edge, and quad applies w1 to the lower pair of corners and w2 to the
     * upper pair.
     */
    private void shell(Vec3 c, double r, double yScale, int col, float a) {
        if (r < .02 || a < .005) return;
        int lat = 6, lon = detail;
        for (int i = 0; i < lat; i++) {
            double a1 = i * Math.PI / (2 * lat), a2 = (i + 1) * Math.PI / (2 * lat);
            float w1 = a * (float) Math.pow(Math.cos(a1), 2), w2 = a * (float) Math.pow(Math.cos(a2), 2);
            for (int j = 0; j < lon; j++) {
                double b1 = j * Math.PI * 2 / lon, b2 = (j + 1) * Math.PI * 2 / lon;
                quad(sphere(c, r, yScale, a1, b1), sphere(c, r, yScale, a1, b2), sphere(c, r, yScale, a2, b2), sphere(c, r, yScale, a2, b1), col, w1, w2);
            }
        }
    }

    /**
     * Draws 12 meridians at PI/6 steps, each a 12-segment quarter arc from the base circle of
     * radius r up to height h at the top.
     */
    private void dome(Vec3 c, double r, double h, int col, float a) {
        int lon = 12, lat = 12;
        for (int i = 0; i < lon; i++) {
            double ang = i * Math.PI / (lon / 2.0); Vec3 prev = c.m_82520_(Math.cos(ang) * r, 0, Math.sin(ang) * r);
            for (int j = 1; j <= lat; j++) {
                double p = j * Math.PI / (lat * 2); Vec3 q = c.m_82520_(Math.cos(ang) * r * Math.cos(p), Math.sin(p) * h, Math.sin(ang) * r * Math.cos(p));
                line(prev, q, .018, col, a); prev = q;
            }
        }
    }

    private void annularBurst(Vec3 c, double r0, double r1, float x, int col, Vec3 safe, double safeR) {
        // fade goes from 1 to 0 as x advances, and it scales the wall heights, the fill alpha and
        // the spike alpha.
        float fade = 1 - x; int n = detail * 2;
        for (int b = 0; b < 4; b++) {
            // Splits the annulus into four bands whose centres sit at the odd eighths of the
            // width. halfWidth is one eighth, so neighbouring bands meet exactly.
            double rr = r0 + (r1 - r0) * (b + .5) / 4, halfWidth = (r1 - r0) / 8;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n; Vec3 sample = c.m_82520_(Math.cos(a) * rr, 0, Math.sin(a) * rr);
                // segments overlapping the safe zone are skipped
                if (safe != null && CosmicPatterns.flatDistance(sample, safe) < safeR + halfWidth + rr * Math.PI / n) continue;
                // Each tile spans 1.3 segment angles so that neighbouring tiles overlap and leave
                // no seams.
                double a2 = a + Math.PI * 2 * 1.3 / n;
                Vec3 q1 = c.m_82520_(Math.cos(a) * Math.max(r0, rr - halfWidth), .1, Math.sin(a) * Math.max(r0, rr - halfWidth));
                Vec3 q2 = c.m_82520_(Math.cos(a2) * Math.min(r1, rr + halfWidth), .1, Math.sin(a2) * Math.min(r1, rr + halfWidth));
                double h = (2 + b + Math.sin(a * 7 + b)) * fade; quad(q1, q2, q2.m_82520_(0, h, 0), q1.m_82520_(0, h * .8, 0), col, .19F * fade, 0);
                // Only every fourth segment gets a vertical spike.
                if (i % 4 == 0) beam(sample, sample.m_82520_(0, h * 1.8, 0), .035, col, .65F * fade);
            }
        }
    }

    private void feather(Vec3 c, Vec3 d, double len, int col, float a) {
        // The shaft runs from len behind c to len ahead of c.
        Vec3 side = d.m_82537_(UP).m_82541_(), tip = c.m_82549_(d.m_82490_(len)), root = c.m_82546_(d.m_82490_(len)); beam(root, tip, .035, col, a);
        for (int i = 0; i < 5; i++) {
            // Five barb pairs sit between 15% and 85% of the shaft. Their width follows a sine
            // profile that is widest at the middle, and they sweep back by 0.38 len.
            double t = i / 5.0; Vec3 p = root.m_165921_(tip, .15 + t * .7); double w = Math.sin((.15 + t * .7) * Math.PI) * len * .55;
            for (int s = -1; s <= 1; s += 2) beam(p, p.m_82549_(side.m_82490_(s * w)).m_82546_(d.m_82490_(len * .38)), .027, col, a * (float) (.5 + t * .5));
        }
    }

    /**
     * Draws detail quads as a band from max(0, r - thick) to r + thick, with the same alpha at
     * both edges.
     */
    private void ring(Vec3 c, Vec3 n, double r, double thick, int col, float a) {
        if (r <= 0 || a < .005) return;
        Vec3 u = axis(n), v = n.m_82537_(u).m_82541_();
        int seg = detail;
        for (int s = 0; s < seg; s++) {
            double a1 = s * Math.PI * 2 / seg, a2 = (s + 1) * Math.PI * 2 / seg;
            Vec3 p1 = u.m_82490_(Math.cos(a1)).m_82549_(v.m_82490_(Math.sin(a1)));
            Vec3 p2 = u.m_82490_(Math.cos(a2)).m_82549_(v.m_82490_(Math.sin(a2)));
            quad(c.m_82549_(p1.m_82490_(Math.max(0, r - thick))), c.m_82549_(p2.m_82490_(Math.max(0, r - thick))),
                    c.m_82549_(p2.m_82490_(r + thick)), c.m_82549_(p1.m_82490_(r + thick)), col, a, a);
        }
    }

    /**
     * Draws three beams of length 2s along the coordinate axes, each with width s * 0.055.
     */
    private void star(Vec3 c, double s, int col, float a) {
        beam(c.m_82520_(-s, 0, 0), c.m_82520_(s, 0, 0), s * .055, col, a);
        beam(c.m_82520_(0, -s, 0), c.m_82520_(0, s, 0), s * .055, col, a);
        beam(c.m_82520_(0, 0, -s), c.m_82520_(0, 0, s), s * .055, col, a);
    }

    /**
     * Stacks four strips from wide and faint to narrow and bright, with a white core; this
     * layering gives the glow.
     */
    private void beam(Vec3 a, Vec3 b, double w, int col, float alpha) {
        line(a, b, w * 3.5, col, alpha * .07F);
        line(a, b, w * 1.7, col, alpha * .2F);
        line(a, b, w, col, alpha * .75F);
        line(a, b, w * .28, WHITE, alpha * .9F);
    }

    /**
     * Returns early when the strip is invisible, too thin, or its endpoints nearly coincide, since
     * no direction could be taken from them. The two quads are offset along two different
     * perpendicular directions, so the strip stays visible from more angles.
     */
    private void line(Vec3 a, Vec3 b, double w, int col, float alpha) {
        if (alpha < .005 || w < .0001 || a.m_82557_(b) < 1.0E-6) return;
        Vec3 n = b.m_82546_(a).m_82541_(), u = axis(n).m_82490_(w), v = n.m_82537_(u).m_82541_().m_82490_(w);
        quad(a.m_82546_(u), a.m_82549_(u), b.m_82549_(u), b.m_82546_(u), col, alpha, alpha);
        quad(a.m_82546_(v), a.m_82549_(v), b.m_82549_(v), b.m_82546_(v), col, alpha, alpha);
    }

    /**
     * Vertices a and b take lowAlpha and c and d take highAlpha, so callers get a vertical fade by
     * ordering corners bottom first.
     */
    private void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int col, float lowAlpha, float highAlpha) {
        Matrix4f m = pose.m_85850_().m_252922_(); vertex(m, a, col, lowAlpha); vertex(m, b, col, lowAlpha); vertex(m, c, col, highAlpha); vertex(m, d, col, highAlpha);
    }

    private void vertex(Matrix4f m, Vec3 p, int col, float alpha) {
        // Alpha is clamped to the range 0 to 1 before scaling, so values above 1 saturate; for
        // example 0.5 gives 127.
        out.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_6122_((col >> 16) & 255, (col >> 8) & 255, col & 255, (int) (clamp(alpha) * 255)).m_5752_();
    }

    /**
     * Switches the reference vector when n is within about 25 degrees of vertical (|y| > 0.9),
     * which avoids a near-zero result that could not be normalised.
     */
    private static Vec3 axis(Vec3 n) { return n.m_82537_(Math.abs(n.f_82480_) > .9 ? new Vec3(1, 0, 0) : UP).m_82541_(); }
    private static float clamp(float v) { return Math.max(0, Math.min(1, v)); }
    /**
     * Gives a point on a sphere of radius r whose vertical extent is scaled by y, with lat 0 on
     * the base circle and PI/2 at the top.
     */
    private static Vec3 sphere(Vec3 c, double r, double y, double lat, double lon) { return c.m_82520_(Math.cos(lon) * Math.cos(lat) * r, Math.sin(lat) * r * y, Math.sin(lon) * Math.cos(lat) * r); }
}
