/*
 * Adds client-side feedback to the boss's attacks: a burst of ground particles and a camera shake.
 * The end-of-tick handler decays a shared shake value and scans nearby BlinkBerserker entities. On
 * the exact hit tick of a SMASH or DIVE, or on fixed ticks of the final-transition phases, it
 * spawns particles and raises the shake. The camera-angle handler reads that same static value
 * every frame to offset pitch, yaw and roll. Raises go through a max, not a sum, so hits that
 * overlap do not stack.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only "weight" for the slam: a ground-shatter burst and a short first-
 * person camera jolt, fired when the boss' combat clock reaches the attack's
 * hit tick. Never touches the simulation.
 */
@Mod.EventBusSubscriber(modid = "blink_berserker", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SlamImpactFx {
    /**
     * Bosses outside this box, grown on every side from the player's bounding box, get no
     * particles and no shake.
     */
    private static final double SCAN_RADIUS = 40.0D;
    /**
     * Distance from the strike point at which slam shake reaches zero. The linear falloff is later
     * squared, so at 14 blocks the shake is a quarter of full strength.
     */
    private static final double SHAKE_RANGE = 28.0D;
    /**
     * Per-tick multiplier on the shake. For example, 1.0 goes to 0.8, then 0.64, and so on, and
     * drops below the 0.004 cutoff after 25 ticks.
     */
    private static final float DECAY = 0.80F;

    /** Current shake intensity (decays each client tick). */
    private static float shake = 0.0F;

    /**
     * Holds only static state and handlers; it is never instantiated.
     */
    private SlamImpactFx() {
    }

    /**
     * Kick the camera from another client system. Raises the shared decaying
     * shake to at least {@code amount}.
     */
    public static void addShake(float amount) {
        // Taking the max means a weaker kick never cuts short a stronger one that is still
        // decaying.
        shake = Math.max(shake, amount);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both phases; acting only on END keeps decay and hit detection to
        // once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        // Without a level or player the shake is cleared, so no leftover jolt appears when a world
        // loads again.
        if (level == null || player == null) {
            shake = 0.0F;
            return;
        }
        shake *= DECAY;
        // Tiny values snap to zero so the camera hook's early return takes over instead of
        // applying invisible offsets forever.
        if (shake < 0.004F) {
            shake = 0.0F;
        }
        AABB area = player.m_20191_().m_82400_(SCAN_RADIUS);
        // Each boss is handled on its own; with several bosses in range the strongest shake wins
        // through the max.
        for (BlinkBerserker boss : level.m_45976_(BlinkBerserker.class, area)) {
            // Non-slam phases go to the final-transition handler, which itself ignores bosses that
            // are not in the final transition.
            if (boss.combatPhase() != BlinkBerserker.Phase.SLAM) {
                finalTransitionImpact(level, boss);
                continue;
            }
            BlinkBerserker.AttackStyle style = boss.attackStyle();
            if (style != BlinkBerserker.AttackStyle.SMASH && style != BlinkBerserker.AttackStyle.DIVE) {
                continue;
            }
            // Fires on one tick only, when ticks since the phase began equal the style's hitTick.
            // There is no catch-up if the client never sees that exact difference.
            if (boss.f_19797_ - boss.phaseStartTick() == style.hitTick) {
                impact(mc, boss, style);
            }
        }
    }

    /**
     * Camera shakes and ground bursts keyed to the boss' final-transition
     * phase and the tick count within that phase.
     */
    private static void finalTransitionImpact(ClientLevel level, BlinkBerserker boss) {
        if (!boss.isFinalTransition()) {
            return;
        }
        // Ticks elapsed in the current phase; each case below tests it against a fixed tick or a
        // modulus.
        int local = boss.f_19797_ - boss.phaseStartTick();
        switch (boss.combatPhase()) {
            case FRENZY_HIGH -> {
                // FRENZY_HIGH: a light kick on ticks 0, 5, 10 and so on.
                if (local % 5 == 0) {
                    addShake(0.32F);
                }
            }
            case FRENZY_LOW -> {
                // FRENZY_LOW: a small burst 1.1 blocks ahead along the boss's horizontal look on
                // ticks 2, 6, 10 and so on, plus a stronger kick.
                if (local % 4 == 2) {
                    Vec3 look = boss.m_20154_();
                    shatterGround(level, boss.m_20185_() + look.f_82479_ * 1.1D, boss.m_20186_(),
                            boss.m_20189_() + look.f_82481_ * 1.1D, false);
                    addShake(0.85F);
                }
            }
            case SELF_STAB -> {
                if (local == 18) {
                    addShake(1.45F);
                }
            }
            case COLLAPSE -> {
                if (local == 8) {
                    addShake(1.1F);
                }
            }
            case LAUGH -> {
                // Tick 161 takes the first branch. From 162 onward, every tick divisible by 3
                // gives a light kick, stopping two ticks before the LAUGH duration ends.
                if (local == 161) {
                    addShake(1.7F);
                } else if (local > 160 && local < BlinkBerserker.Phase.LAUGH.duration - 2 && local % 3 == 0) {
                    addShake(0.24F);
                }
            }
            case TRANSFORM -> {
                if (local == 14) {
                    addShake(2.6F);
                }
            }
            default -> {
            }
        }
    }

    private static void impact(Minecraft mc, BlinkBerserker boss, BlinkBerserker.AttackStyle style) {
        ClientLevel level = mc.f_91073_;
        // DIVE gets the larger burst here and the higher base shake below.
        boolean big = style == BlinkBerserker.AttackStyle.DIVE;
        LivingEntity target = boss.m_5448_();
        double cx;
        double cy;
        double cz;
        // The strike centres on the living target if there is one. Otherwise it centres 1.3 blocks
        // ahead of the boss along its horizontal look, at the boss's height.
        if (target != null && target.m_6084_()) {
            cx = target.m_20185_();
            cy = target.m_20186_();
            cz = target.m_20189_();
        } else {
            Vec3 look = boss.m_20154_();
            cx = boss.m_20185_() + look.f_82479_ * 1.3D;
            cy = boss.m_20186_();
            cz = boss.m_20189_() + look.f_82481_ * 1.3D;
        }
        // Particles spawn whatever the player's distance; only the shake depends on range.
        shatterGround(level, cx, cy, cz, big);

        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        // Distance is measured to a point 0.8 above the strike centre.
        double dist = Math.sqrt(player.m_20238_(new Vec3(cx, cy + 0.8D, cz)));
        // For example, at 7 blocks the falloff is 1 - 7/28 = 0.75. At 28 blocks or more it is 0
        // and the method returns.
        double falloff = Mth.m_14008_(1.0D - dist / SHAKE_RANGE, 0.0D, 1.0D);
        if (falloff <= 0.0D) {
            return;
        }
        float base = big ? 1.85F : 1.35F;
        BlinkBerserker.Weapon weapon = boss.weapon();
        // Any weapon not named here, including null, gets 0.92.
        float scale = (weapon == BlinkBerserker.Weapon.DIAMOND || weapon == BlinkBerserker.Weapon.NETHERITE) ? 1.35F
                : (weapon == BlinkBerserker.Weapon.IRON) ? 1.22F
                : (weapon == BlinkBerserker.Weapon.STONE) ? 1.08F
                : 0.92F;
        // Worked example: a DIVE with IRON at 7 blocks gives 1.85 * 1.22 * 0.5625 ≈ 1.27.
        float strength = base * scale * (float) (falloff * falloff);
        shake = Math.max(shake, strength);
    }

    /**
     * A brief three-axis jolt built from sines of the game time, scaled by
     * {@link #shake}. Adds nothing when the shake has settled to zero.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Skipping here leaves the camera untouched once the shake has settled.
        if (shake <= 0.0F) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Falls back to time 0 without a level. Adding the partial tick moves the sine phase
        // smoothly between ticks.
        long gameTime = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        double t = gameTime + event.getPartialTick();
        float s = shake;
        // Two sines at unrelated rates keep the wobble from looking periodic. Their weights sum to
        // 1, so the pitch offset stays within ±s; yaw is scaled to ±0.72s and roll to ±0.45s.
        event.setPitch(event.getPitch()
                + (Mth.m_14031_((float) (t * 2.7D)) * 0.62F + Mth.m_14031_((float) (t * 6.13D + 1.9D)) * 0.38F) * s);
        event.setYaw(event.getYaw()
                + (Mth.m_14031_((float) (t * 2.31D + 0.7D)) * 0.60F + Mth.m_14031_((float) (t * 5.17D + 2.6D)) * 0.40F)
                * s * 0.72F);
        event.setRoll(event.getRoll() + Mth.m_14031_((float) (t * 3.37D + 1.2D)) * s * 0.45F);
    }

    /**
     * Spokes are spaced evenly around the centre, each jittered by up to 0.4 rad, with sample
     * points on 2 or 3 rings. A point is skipped on an 18% roll or when no solid block is found;
     * otherwise it throws block-chunk particles outward along its spoke. A dust cloud follows.
     */
    private static void shatterGround(ClientLevel level, double cx, double cy, double cz, boolean big) {
        RandomSource random = level.m_213780_();
        int rings = big ? 3 : 2;
        int spokes = big ? 12 : 9;
        for (int i = 0; i < spokes; i++) {
            double ang = i * (Math.PI * 2.0D / spokes) + random.m_188500_() * 0.4D;
            double ux = Mth.m_14089_((float) ang);
            double uz = Mth.m_14031_((float) ang);
            for (int ring = 0; ring < rings; ring++) {
                if (random.m_188501_() < 0.18F) {
                    continue;
                }
                // Ring radii are 0.55, 1.45 and 2.35, the last only for the big burst.
                double rad = 0.55D + ring * 0.90D;
                double x = cx + ux * rad;
                double z = cz + uz * rad;
                BlockPos pos = findShatterable(level, x, z, cy);
                if (pos == null) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                // 2 plus a random value below 2 gives the number of chunk particles at this point.
                int chunks = 2 + random.m_188503_(2);
                for (int p = 0; p < chunks; p++) {
                    // Outer rings throw faster. For example, ring 0 spreads 0.26 times a factor
                    // between 0.6 and 1.5.
                    double spread = (0.26D + 0.30D * ring) * (0.6D + random.m_188500_() * 0.9D);
                    level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                            x + (random.m_188500_() - 0.5D) * 0.3D,
                            pos.m_123342_() + 0.55D + random.m_188500_() * 0.5D,
                            z + (random.m_188500_() - 0.5D) * 0.3D,
                            ux * spread + (random.m_188500_() - 0.5D) * 0.1D,
                            0.30D + random.m_188500_() * (big ? 0.75D : 0.55D),
                            uz * spread + (random.m_188500_() - 0.5D) * 0.1D);
                }
            }
        }
        // a thin cloud of settling grit
        int clouds = big ? 10 : 7;
        for (int i = 0; i < clouds; i++) {
            // Grit lands at a random angle, 0.4 to 1.5 blocks out, just above ground height,
            // drifting slowly outward.
            double a = random.m_188500_() * Math.PI * 2.0D;
            double r = 0.4D + random.m_188500_() * 1.1D;
            level.m_7106_(ParticleTypes.f_123796_,
                    cx + Mth.m_14089_((float) a) * r, cy + 0.1D + random.m_188500_() * 0.12D,
                    cz + Mth.m_14031_((float) a) * r,
                    Mth.m_14089_((float) a) * 0.06D, 0.06D, Mth.m_14031_((float) a) * 0.06D);
        }
    }

    /** First solid block straight down from slightly above the strike point, or null. */
    private static BlockPos findShatterable(ClientLevel level, double x, double z, double groundY) {
        // The search starts in the block holding groundY + 0.6 and checks it and the three blocks
        // below, four in all.
        int top = Mth.m_14107_(groundY + 0.6D);
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy <= 3; dy++) {
            cursor.m_122178_(bx, top - dy, bz);
            BlockState state = level.m_8055_(cursor);
            // A block counts only when all three state checks pass, the last requiring a non-empty
            // shape at the cursor.
            if (!state.m_60795_() && !state.m_278721_() && !state.m_60812_(level, cursor).m_83281_()) {
                return cursor.m_7949_();
            }
        }
        return null;
    }
}
