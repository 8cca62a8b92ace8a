/*
 * Holds the boss's skill timings, damages and ranges, plus the stateless helpers that turn them
 * into world effects. key() builds the damage-type keys at class load, and holder() and source()
 * resolve those keys against a level when damage is dealt. mouth(), aimYaw() and pitchOf() derive
 * emitter positions and angles from the beast's current rotation. For the palm slam, relU/relV
 * rotate a column's offset into palm space and inPalm() tests it against the pad and digits.
 * carvePalmCrater() then uses that test and columnTop() to dig. groundBelow() separately finds a
 * standing height under a point.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Nailong's skill constants, damage types and palm geometry. */
public final class NailongSkills {
    public static final int SHIELD_DURATION = 120;
    public static final int BREATH_DURATION = 100;
    public static final int DRAW_INTERVAL = 200;
    public static final int SUSTAINED_DRAW = 300;
    public static final int GUARANTEED_GOLD = 40;
    public static final int COMBAT_GAP = 600;
    public static final int SUSTAINED_COMBAT = 1_200;
    public static final float CASTING_REDUCTION = 0.80F;
    public static final int ADAPT_TRIGGER = 120;
    public static final int ADAPT_STEP = 40;
    public static final int ADAPT_STREAK_GAP = 60;
    public static final int ADAPT_DECAY_WAIT = 100;
    public static final float ADAPT_MIN_MULTIPLIER = 0.10F;
    public static final float ADAPT_ATTACK_PER_LAYER = 0.01F;
    public static final int HEAL_INTERVAL = 600;
    public static final float HEAL_AMOUNT = 50.0F;
    public static final int INVULN_INTERVAL = 300;
    public static final int INVULN_TICKS = 20;
    public static final int PALM_CHARGE = 40;
    public static final int PALM_RISE = 30;
    public static final int PALM_HOVER = 40;
    public static final int PALM_FALL_MAX = 90;
    public static final double PALM_TRACK_STEP = 3.0;
    public static final double PALM_TRACK_LIMIT = 40.0;
    /**
     * CAST_SHIELD and CAST_BREATH equal SHIELD_DURATION and BREATH_DURATION.
     */
    public static final int CAST_SHIELD = 120;
    public static final int CAST_BREATH = 100;
    public static final int CAST_QUAKE = 66;
    public static final int CAST_PALM = 240;
    /**
     * 289 is the sum of the roar phases: ROAR_CHARGE 60 + ROAR_HEAD_UP 10 + ROAR_GAP_FIRST 26 +
     * ROAR_GAP_SECOND 53 + ROAR_FADE_WAIT 120 + ROAR_FADE 20.
     */
    public static final int CAST_ROAR = 289;
    public static final float REFLECT_MULTIPLIER = 2.0F;
    public static final int ROAR_CHARGE = 60;
    public static final int ROAR_HEAD_UP = 10;
    public static final int ROAR_GAP_FIRST = 26;
    public static final int ROAR_GAP_SECOND = 53;
    public static final int ROAR_FADE_WAIT = 120;
    public static final int ROAR_FADE = 20;
    public static final int WRATH_DURATION = 320;
    public static final float WRATH_MULTIPLIER = 1.80F;
    public static final float ROAR_DAMAGE = 100.0F;
    public static final double ROAR_RING_RADIUS = 22.0;
    public static final int ROAR_RING_LIFE = 40;
    public static final double QUAKE_RADIUS = 20.0;
    public static final int QUAKE_WEAKNESS_TICKS = 160;
    public static final int QUAKE_AMPLIFIER = 1;
    public static final int QUAKE_PILLARS = 20;
    public static final int QUAKE_TARGET_PILLARS = 6;
    public static final float PILLAR_DAMAGE = 30.0F;
    public static final double PILLAR_RADIUS = 2.6;
    public static final double PILLAR_HEIGHT = 15.0;
    public static final double BREATH_LENGTH = 21.0;
    public static final double BREATH_WIDTH = 1.9;
    public static final double BREATH_VISUAL_WIDTH = 9.5;
    /** Ticks between breath damage hits while the stream sweeps. */
    public static final int BREATH_HIT_INTERVAL = 10;
    public static final float BREATH_DAMAGE = 30.0F;

    /**
     * Small tags for kinds and roar sides; both groups reuse the values 0 to 2, so a value only
     * has meaning within its own group.
     */
    public static final int KIND_CYCLONE = 0;
    public static final int KIND_POISON = 1;
    public static final int KIND_FLAME = 2;
    public static final int ROAR_LEFT = 0;
    public static final int ROAR_RIGHT = 1;
    public static final int ROAR_CENTER = 2;

    public static final double PALM_RISE_HEIGHT = 150.0;

    public static final double PALM_DAMAGE = 75.0;
    /** Blocks dug out inside the palm shape. */
    public static final int PALM_CORE_DEPTH = 5;
    /** Blocks dug out across the wider rim around the palm. */
    public static final int PALM_RIM_DEPTH = 1;
    /** Half-width, in blocks, of the square scanned when carving the crater. */
    public static final int PALM_RANGE = 42;

    /**
     * Each key comes from key() under the mod namespace; holder() looks it up only when a source
     * is built.
     */
    public static final ResourceKey<DamageType> BREATH_DAMAGE_TYPE = key("nailong_breath");
    public static final ResourceKey<DamageType> PILLAR_DAMAGE_TYPE = key("nailong_pillar");
    public static final ResourceKey<DamageType> REFLECTION_DAMAGE_TYPE = key("nailong_reflection");
    public static final ResourceKey<DamageType> PALM_DAMAGE_TYPE = key("nailong_palm");
    public static final ResourceKey<DamageType> SMASH_DAMAGE_TYPE = key("nailong_smash");
    public static final ResourceKey<DamageType> ROAR_DAMAGE_TYPE = key("nailong_roar");
    public static final ResourceKey<DamageType> VOID_DAMAGE_TYPE = key("nailong_void");
    public static final ResourceKey<DamageType> DRAGON_DAMAGE_TYPE = key("nailong_dragon");

    /** Charge 3s + hover 5s + ram 15s + beam 4s, tick for tick. */
    public static final int DRAGON_CHARGE = 60;

    public static final int DRAGON_HOVER = 100;
    public static final int DRAGON_RAM = 300;
    public static final int DRAGON_BEAM = 80;
    /**
     * At the 20 ticks per second implied by the comment above, 40 ticks is 2 s.
     */
    public static final int DRAGON_RETURN = 40;

    /**
     * 580 equals the whole dragon sequence: 60 charge + 100 hover + 300 ram + 80 beam + 40 return.
     */
    public static final int CAST_SOUL = 580;
    public static final float DRAGON_DAMAGE = 40.0F;
    public static final float DRAGON_HEAL = 300.0F;
    public static final double DRAGON_BEAM_RADIUS = 2.5;
    public static final double DRAGON_BEAM_OVERSHOOT = 10.0;
    public static final float DRAGON_BEAM_DPS = 30.0F;
    public static final int DRAGON_AILMENT = 120;

    /** A mouth's offset from the beast: sideways, forward and up, plus its yaw turn and outward push. */
    public record Mouth(double strafe, double forward, double up, double yaw, double out) {}

    /**
     * At yaw 0, CENTER sits 0.55+2.27 = 2.82 along +z and 6.0 up. LEFT turns its push by -18°,
     * giving about x 0.17+2.55 = 2.72, z 0.52+2.6 = 3.12 and y 5.6. LEFT and RIGHT use opposite
     * strafe signs with slightly different yaw, forward and up.
     */
    public static final Mouth LEFT = new Mouth(2.55, 2.6, 5.6, -18.0, 0.55);
    public static final Mouth CENTER = new Mouth(0.0, 2.27, 6.0, 0.0, 0.55);
    public static final Mouth RIGHT = new Mouth(-2.55, 2.46, 5.7, 16.0, 0.55);

    private NailongSkills() {}

    /**
     * Builds a key in the Registries.f_268580_ registry under a fixed namespace; it is called once
     * per constant during class initialization.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("boss_boss_1_png_boss_bos", name));
    }

    /**
     * Resolves through the level's registry access on every call; nothing is cached.
     */
    public static Holder<DamageType> holder(Level level, ResourceKey<DamageType> key) {
        return level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
    }

    /**
     * Wraps the resolved holder in a DamageSource carrying owner; voidSource is this call with the
     * void key.
     */
    public static DamageSource source(Level level, Entity owner, ResourceKey<DamageType> key) {
        return new DamageSource(holder(level, key), owner);
    }

    public static DamageSource voidSource(Level level, Entity owner) {
        return source(level, owner, VOID_DAMAGE_TYPE);
    }

    /** World position of the given mouth, turned with the beast's yaw. */
    public static Vec3 mouth(Entity beast, Mouth mouth) {
        // Two frames are used. Beast yaw plus mouth yaw sets the direction of the out push. Plain
        // beast yaw sets the forward axis (-sin, cos) and the sideways axis (cos, sin) for forward
        // and strafe. The up value is added straight to y.
        double rad = Math.toRadians(beast.m_146908_() + mouth.yaw());
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        double radBase = Math.toRadians(beast.m_146908_());
        double bx = -Math.sin(radBase);
        double bz = Math.cos(radBase);
        double lx = Math.cos(radBase);
        double lz = Math.sin(radBase);
        return beast.m_20182_()
                .m_82520_(fx * mouth.out() + bx * mouth.forward() + lx * mouth.strafe(), mouth.up(),
                fz * mouth.out() + bz * mouth.forward() + lz * mouth.strafe());
    }

    /**
     * This is the same angle mouth() uses for the out push, so aiming along it matches the way
     * that push faces.
     */
    public static float aimYaw(Entity beast, Mouth mouth) {
        return beast.m_146908_() + (float) mouth.yaw();
    }

    public static float yawOf(Entity beast) {
        return beast.m_146908_();
    }

    /**
     * Clamped to [-20, 35]: a raw 60 yields 35 and a raw -45 yields -20.
     */
    public static float pitchOf(Entity beast) {
        return Mth.m_14036_(beast.m_146909_(), -20.0F, 35.0F);
    }

    /** Rounded-square palm pad (superellipse), widened by grow. */
    private static boolean pad(double u, double v, double grow) {
        // The pad is centred at v = -13.5, with half-extents 12.5 across u and 10 along v;
        // exponent 3.6 squares the corners more than an ellipse would. For (0, -24), b = 1.05,
        // which is outside at grow 0. At grow 1 it is 10.5/11 ≈ 0.955, whose 3.6th power ≈ 0.85,
        // so inside.
        double a = Math.abs(u) / (12.5 + grow);
        double b = Math.abs(v + 13.5) / (10.0 + grow);
        return Math.pow(a, 3.6) + Math.pow(b, 3.6) <= 1.0;
    }

    /** Capsule from base (bu, bv) to tip (tu, tv) with half-width w, widened by grow. */
    private static boolean digit(double u, double v, double bu, double bv, double tu, double tv, double w, double grow) {
        double ax = tu - bu;
        double ay = tv - bv;
        // Projects the point onto the base-to-tip segment as a fraction t; clamping to [0,1] makes
        // points past either end measure to that end's cap.
        double t = ((u - bu) * ax + (v - bv) * ay) / (ax * ax + ay * ay);
        t = Math.max(0.0, Math.min(1.0, t));
        double du = u - (bu + ax * t);
        double dv = v - (bv + ay * t);
        double r = w + grow;
        // Compares squared distances, so no square root is taken.
        return du * du + dv * dv <= r * r;
    }

    /** Whether the palm-local point lies in the pad or one of the five digits. */
    public static boolean inPalm(double u, double v, double grow) {
        // Tests the pad first, then four digits rooted at v = -1.5 fanning outward, then the short
        // thick digit rooted at (-9, -14) beside the pad; the first match returns.
        if (pad(u, v, grow)) {
            return true;
        }
        if (digit(u, v, -7.5, -1.5, -18.5, 28.0, 3.0, grow)) {
            return true;
        }
        if (digit(u, v, -2.2, -1.5, -4.5, 35.0, 3.2, grow)) {
            return true;
        }
        if (digit(u, v, 4.2, -1.5, 9.0, 31.0, 3.0, grow)) {
            return true;
        }
        if (digit(u, v, 9.5, -1.5, 19.0, 19.0, 2.7, grow)) {
            return true;
        }
        return digit(u, v, -9.0, -14.0, -22.0, -1.0, 4.0, grow);
    }

    /**
     * relU/relV rotate a world offset into palm space. At yaw 0, u = dx and v = dz; at yaw 90, u =
     * dz and v = -dx.
     */
    public static double relU(double dx, double dz, float yaw) {
        double rad = Math.toRadians(yaw);
        return dx * Math.cos(rad) + dz * Math.sin(rad);
    }

    public static double relV(double dx, double dz, float yaw) {
        double rad = Math.toRadians(yaw);
        return -dx * Math.sin(rad) + dz * Math.cos(rad);
    }

    /** Top of the first solid, fluid-free block below fromY, skipping three excluded blocks. */
    public static double groundBelow(Level level, double x, double z, double fromY) {
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        // Starts two blocks below fromY (fromY 64.5 begins at y 62) and walks down to the
        // m_141937_ bound. It returns y + 1 so the result is a standing height; negative infinity
        // means nothing matched.
        for (int y = Mth.m_14107_(fromY) - 2; y >= level.m_141937_(); y--) {
            BlockState state = level.m_8055_(new BlockPos(bx, y, bz));
            if (!state.m_60795_() && state.m_60819_().m_76178_() && !state.m_60713_(Blocks.f_50375_)
                    && !state.m_60713_(Blocks.f_50257_) && !state.m_60713_(Blocks.f_50446_)) {
                return y + 1;
            }
        }
        return Double.NEGATIVE_INFINITY;
    }

    public static void carvePalmCrater(Level level, double cx, double cz, double surfaceY, float yaw) {
        if (level instanceof ServerLevel server) {
            // Only a ServerLevel is changed; it scans a (2*42+1)^2 = 7225-column square and skips
            // columns failing m_46805_.
            int bx0 = Mth.m_14107_(cx);
            int bz0 = Mth.m_14107_(cz);
            for (int dx = -PALM_RANGE; dx <= PALM_RANGE; dx++) {
                for (int dz = -PALM_RANGE; dz <= PALM_RANGE; dz++) {
                    int bx = bx0 + dx;
                    int bz = bz0 + dz;
                    BlockPos probe = new BlockPos(bx, 0, bz);
                    if (server.m_46805_(probe)) {
                        double u = relU(dx, dz, yaw);
                        double v = relV(dx, dz, yaw);
                        // Columns inside the exact palm lose up to 5 blocks, and those only inside
                        // the outline widened by 1 lose up to 1; palm-local (0, -24) is such a rim
                        // column. All other columns are left alone.
                        int depth = inPalm(u, v, 0.0) ? PALM_CORE_DEPTH : inPalm(u, v, 1.0) ? PALM_RIM_DEPTH : 0;
                        if (depth != 0) {
                            // The cast truncates surfaceY toward zero. MIN_VALUE means the
                            // searched window was all air, and that column is skipped.
                            int top = columnTop(server, bx, bz, (int) surfaceY);
                            if (top != Integer.MIN_VALUE) {
                                // Digs down from the top, stopping after depth blocks or before
                                // the m_141937_ bound. Air, fluid-holding blocks and
                                // Blocks.f_50752_ stay but still count toward depth.
                                for (int y = top; y > top - depth && y > server.m_141937_(); y--) {
                                    BlockPos pos = new BlockPos(bx, y, bz);
                                    BlockState state = server.m_8055_(pos);
                                    if (!state.m_60795_() && state.m_60819_().m_76178_()
                                            && !state.m_60713_(Blocks.f_50752_)) {
                                        server.m_46953_(pos, false, null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Highest non-air block in the column, searched from fromY + 6 down to fromY - 12. */
    private static int columnTop(Level level, int bx, int bz, int fromY) {
        // A column whose first block lies 13 or more below fromY is reported as empty.
        for (int y = fromY + 6; y >= fromY - 12; y--) {
            if (!level.m_8055_(new BlockPos(bx, y, bz)).m_60795_()) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }
}
