package com.brisarel;

import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The procedural visual effects for Eternity's spells.
 *
 * <p>The palette names particles of the optional <i>Iron's Spells 'n Spellbooks</i>
 * library ({@code ParticleHelper}). Each of them is resolved <b>reflectively, once</b>,
 * with a vanilla fallback, and every particle that fell back names itself in
 * {@link #missingParticles()}.</p>
 *
 * <p>Everything here is visual.</p>
 */
public final class SpellVfx {

    private SpellVfx() {}

    /** Names of the particles that were resolved to a vanilla fallback. */
    private static final List<String> MISSING = new ArrayList<>();

    // ---- palette ------------------------------------------------------------

    private static ParticleOptions particle(String name, ParticleOptions fallback) {
        // Without the library its class cannot be touched, so each name is recorded as missing and
        // the fallback is returned before any reflective lookup.
        if (!SpellbookCompat.isLoaded()) {
            MISSING.add(name);
            return fallback;
        }
        try {
            // Only public static fields are found; a missing or renamed field, or a value that is
            // not a ParticleOptions, lands in the catch and falls back.
            Field field = ParticleHelper.class.getField(name);
            return (ParticleOptions) field.get(null);
        } catch (Throwable t) {
            MISSING.add(name);
            return fallback;
        }
    }

    /**
     * The particles that resolved to a vanilla fallback.
     */
    public static List<String> missingParticles() {
        // A snapshot, so callers cannot change the list. Entries are added only while the static
        // fields below initialise, one per particle that fell back.
        return List.copyOf(MISSING);
    }

    private static final ParticleOptions BASE = ParticleTypes.f_123798_;

    /**
     * Blood always uses the base particle; it is never looked up, so it never shows up in the
     * missing list.
     */
    private static final ParticleOptions BLOOD = BASE;
    /**
     * Each lookup runs once, while the class initialises, and the result is fixed for the life of
     * the game.
     */
    private static final ParticleOptions BLOOD_GROUND = particle("BLOOD_GROUND", BASE);
    private static final ParticleOptions SIPHON = particle("SIPHON", BASE);
    private static final ParticleOptions VOID = particle("UNSTABLE_ENDER", BASE);
    private static final ParticleOptions VOID_FRAME = particle("PORTAL_FRAME", BASE);
    private static final ParticleOptions GLINT = particle("SUNBEAM", BASE);

    /** The palette. */
    public static final Object[] PALETTE = {BLOOD, BLOOD_GROUND, SIPHON, VOID, VOID_FRAME};

    /** The palette's size. */
    public static final int PALETTE_SIZE = PALETTE.length;

    // ---- the frequency budget ------------------------------------------------

    /** The smallest self-recipient radius for an effect. */
    public static final double MIN_SELF_RADIUS = 3.0D;

    /** A bound on the single-viewer particles one frame may emit. */
    public static final int MAX_PARTICLES_PER_FRAME = 34;

    /** The near end of the cone, in blocks in front of the eye. */
    private static final double CONE_NEAR_OFFSET = 1.5D;

    // ---- the particle effects --------------------------------------------------

    /**
     * Life Sever: a crimson line travelling from the caster to the target and a
     * blood burst on arrival.
     */
    public static void lifeSever(ServerLevel level, Vec3 from, Vec3 to, int frames) {
        SpellFx.play(level, frames, (lv, tick, total) -> {
            // Normalised progress from 0 on the first frame to 1 on the last; the max keeps a
            // one-frame effect from dividing by zero.
            double t = (double) tick / Math.max(1, total - 1);
            Vec3 head = from.m_82549_(to.m_82546_(from).m_82490_(t));
            // The tail trails the head by 30% of the path and is clamped to the caster, so early
            // frames draw a line that grows out of the caster.
            Vec3 tail = from.m_82549_(to.m_82546_(from).m_82490_(Math.max(0.0D, t - 0.3D)));
            SpellFx.line(lv, tail, head, 12, SIPHON, 0.02D);
            if (tick % 2 == 0) {
                SpellFx.dust(lv, head, 0.45D, 3, BLOOD, 0.02D);
            }
            // The arrival burst fires only on the final frame, when the head has reached the
            // target.
            if (tick == total - 1) {
                SpellFx.burst(lv, head, 18, 0.9D, BLOOD, 0.20D);
                SpellFx.burst(lv, head, 10, 0.6D, VOID, 0.16D);
            }
        });
    }

    /**
     * Withered Blood: a cone of dark blood growing from the caster towards the reach.
     */
    public static void witheredBlood(ServerLevel level, Vec3 eye, Vec3 look,
            double range, int frames) {
        Vec3 start = eye.m_82549_(look.m_82490_(CONE_NEAR_OFFSET));
        // The cone starts 1.5 blocks ahead of the eye, so the drawn length is shortened by the
        // same amount to keep the far end at the range.
        double reach = range - CONE_NEAR_OFFSET;
        SpellFx.play(level, frames, (lv, tick, total) -> {
            double t = (double) tick / Math.max(1, total - 1);
            // The cone starts at 35% of its reach and reaches full length once t is about 0.76;
            // for example, at t = 0.5 it is at 77.5%.
            double len = reach * Math.min(1.0D, 0.35D + t * 0.85D);
            for (Vec3 p : EternitySpells.conePoints(start, look, len, 0.3D, 10)) {
                SpellFx.dot(lv, p, BLOOD, 0.08D);
            }
            for (Vec3 p : EternitySpells.conePoints(start, look, len, 0.55D, 6)) {
                SpellFx.dot(lv, p, SIPHON, 0.10D);
            }
        });
    }

    /**
     * Life Erosion: a growing beam whose tip is linked back to a point in front of
     * the caster, with a vortex at the tip.
     */
    public static void lifeErosion(ServerLevel level, Vec3 eye, Vec3 look,
            double range, Vec3 casterPos, int frames) {
        Vec3 start = eye.m_82549_(look.m_82490_(CONE_NEAR_OFFSET));
        double reach = range - CONE_NEAR_OFFSET;
        // The link ends about eye height above the caster's position and 2 blocks ahead along the
        // look direction.
        Vec3 sink = casterPos.m_82520_(0.0D, 1.6D, 0.0D).m_82549_(look.m_82490_(2.0D));
        SpellFx.play(level, frames, (lv, tick, total) -> {
            double t = (double) tick / Math.max(1, total - 1);
            // The beam starts at 30% of its reach and is full length from t of about 0.78 onward.
            double len = reach * Math.min(1.0D, 0.3D + t * 0.9D);
            Vec3 tip = start.m_82549_(look.m_82490_(len));
            SpellFx.line(lv, tip, sink, 10, SIPHON, 0.03D);
            SpellFx.vortex(lv, tip, 1.8D, 0.4D, 10, t, tick * 0.45D, BLOOD);
            // Fires on a single frame, 45% of the way through; for example, with 20 frames it
            // fires on tick 9.
            if (tick == (int) (total * 0.45D)) { // the connection completes
                SpellFx.burst(lv, tip, 14, 0.7D, BLOOD, 0.14D);
                SpellFx.burst(lv, tip, 6, 0.5D, VOID, 0.10D);
            }
        });
    }

    /**
     * Final Echo: rings spreading outward below the caster, ending in a burst.
     */
    public static void finalEcho(ServerLevel level, Vec3 casterCenter, int frames) {
        Vec3 ground = casterCenter.m_82520_(0.0D, -1.2D, 0.0D);
        SpellFx.play(level, frames, (lv, tick, total) -> {
            double t = (double) tick / Math.max(1, total - 1);
            // The ring radius grows from 3 to 8 blocks across the effect; the inner ring stays at
            // 80% of that radius.
            double base = 3.0D + t * 5.0D;
            SpellFx.ring(lv, ground, base * 1.0D, 18, BLOOD, 0.02D);
            SpellFx.ring(lv, ground, base * 0.8D, 8, SIPHON, 0.03D);
            if (tick == total - 1) {
                SpellFx.burst(lv, ground.m_82520_(0.0D, 0.3D, 0.0D), 14, 1.1D, BLOOD, 0.16D);
                SpellFx.burst(lv, ground.m_82520_(0.0D, 0.3D, 0.0D), 6, 0.8D, VOID, 0.12D);
            }
        });
    }

    /**
     * Blood Reckoning's gather and blow: blood and void drawn inward, then one
     * large burst and fading rings.
     */
    public static void bloodReckoning(ServerLevel level, Vec3 center, double charge, int frames) {
        // Charge scales the effect from 1x up to a cap of 3x, reached at a charge of 1.0.
        double scale = 1.0D + Math.min(2.0D, charge * 2.0D); // grows with the charge
        // The blow lands 45% of the way in, but never before tick 6; with fewer than 7 frames it
        // never plays.
        int blowAt = Math.max(6, (int) (frames * 0.45D));
        Vec3 core = center.m_82520_(0.0D, -0.2D, 0.0D);
        SpellFx.play(level, frames, (lv, tick, total) -> {
            if (tick < blowAt) {
                double t = (double) tick / blowAt;
                SpellFx.vortex(lv, core, 3.2D * scale, 0.4D, 20, t, tick * 0.55D, BLOOD);
                SpellFx.vortex(lv, core, 2.4D * scale, 0.3D, 14, t, -tick * 0.42D, BLOOD_GROUND);
                if (tick % 2 == 0) {
                    SpellFx.dust(lv, core.m_82520_(0.0D, 0.5D, 0.0D), 0.6D * t, 3, VOID_FRAME, 0.02D);
                }
            } else if (tick == blowAt) {
                SpellFx.burst(lv, core.m_82520_(0.0D, 0.4D, 0.0D), 40, 1.6D * scale, BLOOD, 0.30D);
                SpellFx.burst(lv, core.m_82520_(0.0D, 0.4D, 0.0D), 22, 1.2D * scale, VOID, 0.24D);
                SpellFx.burst(lv, core.m_82520_(0.0D, 0.4D, 0.0D), 14, 0.8D * scale, VOID_FRAME, 0.20D);
                SpellFx.ring(lv, core, 3.2D * scale, 32, BLOOD, 0.14D);
                SpellFx.dust(lv, core, 2.6D * scale, 24, BLOOD_GROUND, 0.12D);
            } else {
                // Progress after the blow, restarting at 0; the max guards against the blow
                // landing on the last frame.
                double t = (double) (tick - blowAt) / Math.max(1, total - blowAt - 1);
                double r = 1.6D + t * 3.6D * scale;
                SpellFx.ring(lv, core, r, 18, BLOOD_GROUND, 0.01D);
                SpellFx.dust(lv, core.m_82520_(0.0D, -0.3D - t * 0.6D, 0.0D), r * 0.7D, 4,
                        VOID_FRAME, 0.01D);
                if (tick % 3 == 0) {
                    SpellFx.dust(lv, core, r * 0.6D, 3, BLOOD, 0.02D);
                }
            }
        });
    }

    /**
     * Blood Reckoning with nothing to release: a small, quick pulse.
     */
    public static void bloodReckoningEmpty(ServerLevel level, Vec3 center) {
        Vec3 core = center.m_82520_(0.0D, -0.2D, 0.0D);
        SpellFx.play(level, 12, (lv, tick, total) -> {
            double t = (double) tick / Math.max(1, total - 1);
            double r = 0.6D + t * 1.8D;
            SpellFx.ring(lv, core, r, 14, BLOOD_GROUND, 0.02D);
            if (tick % 3 == 0) {
                SpellFx.dust(lv, core, r * 0.6D, 3, VOID_FRAME, 0.02D);
            }
            if (tick == total - 1) {
                SpellFx.burst(lv, core, 10, 0.6D, BLOOD, 0.12D);
            }
        });
    }

    // ---- shared small effects ---------------------------------------------------

    /**
     * A hit spark at a struck point, in the given primary and accent particles.
     */
    public static void hitSpark(ServerLevel level, Vec3 pos, ParticleOptions primary,
            ParticleOptions accent, double power) {
        // Counts are truncated, so a power below about 0.084 emits no primary particles at all.
        SpellFx.burst(level, pos, (int) (12 * power), 0.8D * power, primary, 0.16D * power);
        SpellFx.burst(level, pos, (int) (6 * power), 0.5D * power, accent, 0.12D * power);
        SpellFx.dust(level, pos, 0.7D * power, (int) (4 * power), VOID_FRAME, 0.08D);
    }
}
