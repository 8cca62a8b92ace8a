/*
 * Turns an Ender Dragon's death into a revival cycle, driven by NeoForge event handlers and by
 * state kept in the dragon's persistent data. A cancelled death starts stage 1. The dragon's
 * health is held at a fixed value while it is moved each tick toward an anchor, and incoming
 * damage and healing are blocked. On arrival, stage 2 keeps it bobbing at the anchor with health
 * that can only fall, while a countdown runs. A death in that stage, or any generic kill, clears
 * the state and lets the death stand; if the countdown ends instead, the revival count rises,
 * maximum health grows and the dragon is fully healed.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPodiumFeature;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * 末影龙的复活战斗阶段。
 *
 * <p>龙死亡（GENERIC_KILL 除外）时改为进入复活流程：飞回末地传送门顶部上方的锚点，
 * 期间免疫伤害；随后进入暴露阶段并公布倒计时，倒计时结束后复活。
 * 状态保存在龙实体的持久数据中。</p>
 */
public final class DragonRevival {

    /** 龙实体持久数据中的键。 */
    private static final String TAG = "DimensionalManaDragon";
    /**
     * No revival in progress. A dragon with no saved state reads as this stage, because a missing
     * int key reads as 0.
     */
    private static final int STAGE_NONE = 0;
    /** 飞回锚点，期间无敌。 */
    private static final int STAGE_FLYING = 1;
    /** 暴露阶段，倒计时结束后复活。 */
    private static final int STAGE_WINDOW = 2;

    /** 首次复活血量。之后每次按 15% 衰减，最低保留 1 点生命。 */
    public static final double FIRST_REVIVAL_HEALTH = 100.0D;
    public static final double REVIVAL_HEALTH_DECAY = 0.85D;
    /** 首次腹部暴露 1 秒，之后每次 +2 秒。 */
    public static final int FIRST_WINDOW_TICKS = 20;
    public static final int WINDOW_TICKS_PER_REVIVAL = 40;
    /** 每次复活后永久提升最大生命值。 */
    public static final double MAX_HEALTH_GROWTH = 1.15D;
    /** 最长约 4 秒的飞行；逐步逼近锚点。 */
    private static final int MAX_FLIGHT_TICKS = 80;
    private static final double HOVER_HEIGHT = 2.0D;
    private static final double MIN_FLIGHT_STEP = 0.6D;
    private static final double MAX_FLIGHT_STEP = 1.8D;
    /**
     * Speed per tick is the distance divided by this value, clamped to the two bounds above: 90
     * blocks away moves 1.8 per tick, 30 away moves 1.0 and 10 away moves 0.6.
     */
    private static final double FLIGHT_STEP_DIVISOR = 30.0D;

    /**
     * The death goes through only in the window stage or for a generic kill; any other death is
     * cancelled and starts a new revival.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        // Client-side copies are skipped, so the state only changes on the server.
        if (!(event.getEntity() instanceof EnderDragon dragon) || dragon.level().isClientSide) {
            return;
        }
        CompoundTag state = state(dragon);
        int stage = state.getInt("stage");
        if (stage == STAGE_WINDOW || event.getSource().is(DamageTypes.GENERIC_KILL)) {
            clear(dragon);
            if (stage == STAGE_WINDOW) {
                announce(dragon, Component.translatable("message.dimensional_mana.dragon_vanquished"), false);
            }
            return;
        }
        // Cancelling keeps the dragon alive, and startRevival then raises its health above zero.
        event.setCanceled(true);
        startRevival(dragon, state);
    }

    /** 复活飞行阶段免疫伤害（GENERIC_KILL 除外）。 */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage to a server-side dragon in the flight stage is blocked; generic kills still
        // pass, so the fight can be ended outright.
        if (!(event.getEntity() instanceof EnderDragon dragon)
                || !(dragon.level() instanceof ServerLevel level)
                || event.getSource().is(DamageTypes.GENERIC_KILL)
                || state(dragon).getInt("stage") != STAGE_FLYING) {
            return;
        }
        event.setCanceled(true);
        // Blocked hits show particles only on game ticks divisible by 5, which limits them to one
        // burst per 5 ticks.
        if (level.getGameTime() % 5L == 0L) {
            level.sendParticles(ParticleTypes.END_ROD, dragon.getX(), dragon.getY() + 4.0D, dragon.getZ(), 2, 1.6D, 2.0D, 1.6D, 0.01D);
        }
    }

    /** 复活/暴露阶段禁止回血。 */
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || !(dragon.level() instanceof ServerLevel)) {
            return;
        }
        // Both the flight and window stages cancel every heal event, so health there changes only
        // through damage or the setHealth calls in this class.
        if (state(dragon).getInt("stage") != STAGE_NONE) {
            event.setCanceled(true);
        }
    }

    /**
     * 在实体 tick 结束后运行，按当前阶段覆写本刻的位置、血量和速度。
     */
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || !(dragon.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag state = state(dragon);
        int stage = state.getInt("stage");
        if (stage == STAGE_NONE) {
            return;
        }
        // The anchor is read back from the stored state on every tick, so it stays fixed for the
        // whole revival.
        Vec3 anchor = new Vec3(state.getDouble("anchorX"), state.getDouble("anchorY"), state.getDouble("anchorZ"));
        if (stage == STAGE_FLYING) {
            tickFlight(dragon, level, state, anchor);
        } else if (stage == STAGE_WINDOW) {
            tickWindow(dragon, level, state, anchor);
        }
    }

    /**
     * Revivals counts the revivals already completed, so the first death uses 0 and gets 100, then
     * 85, then 72.25, never below 1.
     */
    public static double revivalHealth(int revivals) {
        double health = FIRST_REVIVAL_HEALTH * Math.pow(REVIVAL_HEALTH_DECAY, Math.max(0, revivals));
        return Math.max(1.0D, health);
    }

    /**
     * Example: 20 ticks with no earlier revivals, 60 after one and 100 after two.
     */
    public static int windowTicks(int revivals) {
        return FIRST_WINDOW_TICKS + WINDOW_TICKS_PER_REVIVAL * Math.max(0, revivals);
    }

    /**
     * True only while a dragon is in the window stage; any other entity gives false.
     */
    public static boolean isExposed(LivingEntity entity) {
        return entity instanceof EnderDragon dragon && state(dragon).getInt("stage") == STAGE_WINDOW;
    }

    /**
     * Records stage 1, an 80-tick timer and the anchor before touching the dragon, then clears its
     * target and switches it to hovering.
     */
    private static void startRevival(EnderDragon dragon, CompoundTag state) {
        if (!(dragon.level() instanceof ServerLevel level)) {
            return;
        }
        int revivals = Math.max(0, state.getInt("revivals"));
        Vec3 anchor = anchorFor(level, dragon);
        state.putInt("stage", STAGE_FLYING);
        state.putInt("timer", MAX_FLIGHT_TICKS);
        state.putDouble("anchorX", anchor.x);
        state.putDouble("anchorY", anchor.y);
        state.putDouble("anchorZ", anchor.z);
        save(dragon, state);

        dragon.setHealth((float)revivalHealth(revivals));
        dragon.setTarget(null);
        dragon.getPhaseManager().setPhase(EnderDragonPhase.HOVERING);
        dragon.setDeltaMovement(Vec3.ZERO);
        announce(dragon, Component.translatable("message.dimensional_mana.dragon_revival_start"), false);
        level.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.0F, 0.55F);
        level.sendParticles(ParticleTypes.END_ROD, dragon.getX(), dragon.getY() + 4.0D, dragon.getZ(), 40, 2.5D, 2.5D, 2.5D, 0.05D);
    }

    /**
     * In the End, the anchor is the podium location derived from the fight origin (block origin
     * when none is set), raised to the top non-leaf motion-blocking surface there, then
     * HOVER_HEIGHT above that block's bottom centre. In any other dimension it is 3 blocks above
     * where the dragon died.
     */
    private static Vec3 anchorFor(ServerLevel level, EnderDragon dragon) {
        if (Level.END.equals(level.dimension())) {
            BlockPos origin = dragon.getFightOrigin();
            if (origin == null) {
                origin = BlockPos.ZERO;
            }
            BlockPos nest = EndPodiumFeature.getLocation(origin);
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nest);
            return Vec3.atBottomCenterOf(top).add(0.0D, HOVER_HEIGHT, 0.0D);
        }
        return dragon.position().add(0.0D, 3.0D, 0.0D);
    }

    private static void tickFlight(EnderDragon dragon, ServerLevel level, CompoundTag state, Vec3 anchor) {
        // The timer is decremented before the arrival check, so starting from 80 the dragon is
        // snapped to the anchor on the 80th tick at the latest.
        int timer = state.getInt("timer") - 1;
        Vec3 pos = dragon.position();
        Vec3 to = anchor.subtract(pos);
        double distance = to.length();
        boolean arrived = distance <= 1.5D || timer <= 0;
        if (arrived) {
            dragon.setPos(anchor.x, anchor.y, anchor.z);
        } else {
            double step = Mth.clamp(distance / FLIGHT_STEP_DIVISOR, MIN_FLIGHT_STEP, MAX_FLIGHT_STEP);
            // Moves along the straight line by the smaller of step and the remaining distance, so
            // it never overshoots. The distance is above 1.5 here, so the division is never by
            // zero.
            pos = pos.add(to.scale(Math.min(distance, step) / distance));
            dragon.setPos(pos.x, pos.y, pos.z);
            double dx = anchor.x - pos.x;
            double dz = anchor.z - pos.z;
            // Yaw changes only when the horizontal offset exceeds 0.1 blocks, avoiding an unstable
            // angle when the anchor is nearly straight above or below.
            if (dx * dx + dz * dz > 0.01D) {
                float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
                dragon.setYRot(yaw);
                dragon.setYBodyRot(yaw);
            }
            // Wing-flap sound every 10 entity ticks.
            if (dragon.tickCount % 10 == 0) {
                level.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2.0F, 0.9F);
            }
        }
        // 阶段内速度始终压为零。
        dragon.setDeltaMovement(Vec3.ZERO);
        // Health is pinned to the revival value on every flight tick, so any change to it is
        // undone.
        dragon.setHealth((float)revivalHealth(state.getInt("revivals")));
        level.sendParticles(ParticleTypes.END_ROD, dragon.getX(), dragon.getY() + 3.5D, dragon.getZ(), 3, 1.8D, 2.2D, 1.8D, 0.02D);

        if (arrived) {
            // Saved before startWindow, which reads the state back from the dragon. The expired
            // timer is not stored, because startWindow replaces it.
            save(dragon, state);
            startWindow(dragon, level);
        } else {
            state.putInt("timer", timer);
            save(dragon, state);
        }
    }

    /**
     * Stores the window length and starting health, then announces the length in whole seconds;
     * for example, 60 ticks shows 3.
     */
    private static void startWindow(EnderDragon dragon, ServerLevel level) {
        CompoundTag state = state(dragon);
        int revivals = Math.max(0, state.getInt("revivals"));
        int ticks = windowTicks(revivals);
        float health = (float)revivalHealth(revivals);
        state.putInt("stage", STAGE_WINDOW);
        state.putInt("timer", ticks);
        // hp is the ceiling that tickWindow holds health to.
        state.putFloat("hp", health);
        save(dragon, state);

        dragon.setHealth(health);
        dragon.setDeltaMovement(Vec3.ZERO);
        Vec3 anchor = new Vec3(state.getDouble("anchorX"), state.getDouble("anchorY"), state.getDouble("anchorZ"));
        announce(dragon, Component.translatable("message.dimensional_mana.dragon_revival_window", ticks / 20), false);
        level.playSound(null, BlockPos.containing(anchor), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.4F, 1.2F);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, anchor.x, anchor.y + 3.0D, anchor.z, 40, 2.2D, 2.0D, 2.2D, 0.05D);
    }

    private static void tickWindow(EnderDragon dragon, ServerLevel level, CompoundTag state, Vec3 anchor) {
        float expected = state.getFloat("hp");
        float actual = dragon.getHealth();
        if (actual > expected) {
            // 暴露期血量只降不升：高于记录值时压回，低于时更新记录。
            dragon.setHealth(expected);
        } else if (actual < expected) {
            state.putFloat("hp", actual);
        }

        int timer = state.getInt("timer");
        // A sine with a period of 40 ticks (0.157 × 40 ≈ 2π) and an amplitude of 0.6 blocks.
        double bob = Math.sin((dragon.tickCount % 40) * 0.157D) * 0.6D;
        dragon.setPos(anchor.x, anchor.y + bob, anchor.z);
        dragon.setDeltaMovement(Vec3.ZERO);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, dragon.getX(), dragon.getY() + 3.0D, dragon.getZ(), 2, 2.0D, 1.6D, 2.0D, 0.01D);

        // With a 60-tick window, the countdown shows 2 at timer 40 and 1 at timer 20, then the
        // dragon revives when the timer reaches 0.
        timer--;
        if (timer <= 0) {
            save(dragon, state);
            revive(dragon, level);
        } else {
            // Whole-second updates go to the action bar rather than chat.
            if (timer % 20 == 0) {
                announce(dragon, Component.translatable("message.dimensional_mana.dragon_revival_countdown", timer / 20), true);
            }
            state.putInt("timer", timer);
            save(dragon, state);
        }
    }

    /**
     * The stage returns to 0 and is saved before health changes, so the heal block and the
     * per-tick overrides no longer apply.
     */
    private static void revive(EnderDragon dragon, ServerLevel level) {
        CompoundTag state = state(dragon);
        int revivals = Math.max(0, state.getInt("revivals")) + 1;
        state.putInt("revivals", revivals);
        state.putInt("stage", STAGE_NONE);
        state.putInt("timer", 0);
        save(dragon, state);

        AttributeInstance maxHealth = dragon.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // Growth compounds on the base value: 200 becomes 230, then 264.5.
            maxHealth.setBaseValue(maxHealth.getBaseValue() * MAX_HEALTH_GROWTH);
        }
        // Full heal to the new maximum, which the announcement shows rounded.
        dragon.setHealth(dragon.getMaxHealth());
        dragon.setTarget(null);
        dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        announce(dragon, Component.translatable("message.dimensional_mana.dragon_revived", Math.round(dragon.getMaxHealth())), false);
        level.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.5F, 0.75F);
        level.sendParticles(ParticleTypes.END_ROD, dragon.getX(), dragon.getY() + 4.0D, dragon.getZ(), 80, 3.5D, 3.5D, 3.5D, 0.1D);
    }

    /**
     * Reads the compound under TAG; when it is absent an empty one comes back and every key reads
     * as 0. Each method that changes the state then calls save.
     */
    private static CompoundTag state(EnderDragon dragon) {
        return dragon.getPersistentData().getCompound(TAG);
    }

    private static void save(EnderDragon dragon, CompoundTag state) {
        dragon.getPersistentData().put(TAG, state);
    }

    /**
     * Removing the whole tag resets both the stage and the revival count to 0.
     */
    private static void clear(EnderDragon dragon) {
        dragon.getPersistentData().remove(TAG);
    }

    /**
     * Sends the message to every player in the dragon's level; actionBar true shows it above the
     * hotbar instead of in chat.
     */
    private static void announce(EnderDragon dragon, Component message, boolean actionBar) {
        if (!(dragon.level() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            player.displayClientMessage(message, actionBar);
        }
    }

    private DragonRevival() {
    }
}
