/*
 * Keeps a death mark on living entities and turns a hit on a marked entity into a timed execution.
 * A first knife hit calls mark, which stores a Mark with an expiry game time in MARKS. A later hit
 * or strike calls begin, which consumes the mark and queues a Pending animation in PENDING.
 * onServerTick drops stale marks, draws dust over live ones, and advances each Pending until it
 * deals Float.MAX_VALUE damage. Marks never expire and executions never finish unless onServerTick
 * is registered on the event bus.
 */
package cn.ixvemex.generated.mod1a6ab6ac.ability;

import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

public final class Executions {

    private static final String MSG = "message.mod_1a6ab6ac.";

    /** 死亡标记时长：60 秒。 */
    private static final long MARK_DURATION = 60 * 20;

    /** 处决动画总时长（tick）。 */
    private static final int FX_LENGTH = 10;
    /**
     * Fallback kill age for an execution with no caster; Pending finishes once its age reaches
     * this value.
     */
    private static final int KILL_TICK = 7;

    /**
     * Red dust at scale 1.6, drawn above marked heads by onServerTick.
     */
    private static final DustParticleOptions DEATH_MARK_DUST =
            new DustParticleOptions(new Vector3f(0.85f, 0.06f, 0.08f), 1.6f);

    /** 活跃标记：目标 → 失效游戏时刻。 */
    private record Mark(LivingEntity victim, long expire) {}

    /**
     * Keyed by UUID, but each Mark also holds the entity object so lookups can require the same
     * instance.
     */
    private static final Map<UUID, Mark> MARKS = new ConcurrentHashMap<>();
    /** 正在播放处决动画的目标。 */
    private static final List<Pending> PENDING = new CopyOnWriteArrayList<>();

    private Executions() {}

    /** 目标当前是否带死亡标记。 */
    public static boolean isMarked(LivingEntity victim) {
        // The identity check means a different entity object with the same UUID is not treated as
        // marked.
        Mark m = MARKS.get(victim.getUUID());
        return m != null && m.victim == victim;
    }

    /**
     * 给目标挂死亡标记并通知投掷者。
     */
    public static void mark(LivingEntity victim, Player thrower) {
        // Re-marking an already marked victim returns early, so the first expiry is kept and not
        // refreshed.
        if (victim.level().isClientSide() || isMarked(victim)) {
            return;
        }
        long duration = thrower != null
                ? RealKnifeItem.markDuration(RealKnifeItem.killsOf(thrower))
                : MARK_DURATION;
        // Expiry is absolute game time, e.g. time 5000 plus 1200 gives 6200, and the tick handler
        // drops it once time exceeds 6200.
        MARKS.put(victim.getUUID(), new Mark(victim, victim.level().getGameTime() + duration));
        // The cast holds because client-side levels returned above.
        ServerLevel level = (ServerLevel) victim.level();
        Vec3 head = victim.getEyePosition().add(0, 0.5, 0);
        level.sendParticles(ParticleTypes.CRIT, head.x, head.y, head.z, 20, 0.3, 0.3, 0.3, 0.4);
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, head.x, head.y, head.z, 3, 0.2, 0.2, 0.2, 0.0);
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.9f, 1.6f);
        if (thrower != null) {
            // The true flag shows the message on the action bar rather than in chat.
            thrower.displayClientMessage(Component.translatable(MSG + "mark_set",
                            Component.literal(victim.getDisplayName().getString()).withStyle(ChatFormatting.RED))
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    /**
     * 起处决：若目标带死亡标记，启动双劈 + 血雾动画并在到期 tick 斩杀，返回 true。
     * 调用方据此决定是否挂标记、是否继续造伤害。
     */
    public static boolean begin(LivingEntity victim, Player caster) {
        if (victim.level().isClientSide() || !isMarked(victim)) {
            return false;
        }
        // A victim already executing returns true without a second Pending, so callers still skip
        // their own damage.
        for (Pending p : PENDING) {
            if (p.victim == victim) {
                return true;
            }
        }
        // The mark is consumed here; a knife hit during the animation therefore finds no mark and
        // re-marks the victim through onKnifeHit.
        MARKS.remove(victim.getUUID());
        int killTick = caster != null
                ? RealKnifeItem.executionKillTick(RealKnifeItem.killsOf(caster))
                : KILL_TICK;
        // Only the caster's UUID is stored; finish looks the player up again when the kill lands.
        PENDING.add(new Pending((ServerLevel) victim.level(), victim,
                caster == null ? null : caster.getUUID(), killTick));
        // Pending.advance reapplies no-gravity every tick, and finish turns it back off.
        victim.setNoGravity(true);
        victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2f, 0.72f);
        shoutAtCaster(caster, MSG + "execute", ChatFormatting.RED, ChatFormatting.BOLD);
        return true;
    }

    /**
     * 给目标造成一次无上限伤害。
     * 带标记则发动处决（刀刃劈分 + 血尘），否则作为普通击杀。
     */
    public static void strike(LivingEntity victim, Player caster, DamageSource source) {
        // Unmarked victims take Float.MAX_VALUE damage at once; marked ones are left to the
        // execution animation.
        if (!begin(victim, caster)) {
            victim.hurt(source, Float.MAX_VALUE);
        }
    }

    /**
     * 以 center 为中心，在半径内无差别斩杀非玩家生物。
     */
    public static void cleaveAround(Level level, LivingEntity center, Player caster, double radius) {
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 core = center.getBoundingBox().getCenter();
        DamageSource source = level.damageSources().playerAttack(caster);
        // Squared radius lets the loop skip sqrt, and trims the cube-shaped inflated box down to a
        // sphere around core.
        double r2 = radius * radius;
        int cut = 0;
        for (Entity entity : serverLevel.getEntities(center, center.getBoundingBox().inflate(radius),
                e -> e instanceof LivingEntity lv && lv != center && lv.isAlive() && !(e instanceof Player))) {
            // Distance is measured from the entity's feet position to the center's box midpoint.
            if (entity.position().distanceToSqr(core) > r2) {
                continue;
            }
            LivingEntity mob = (LivingEntity) entity;
            // Marked mobs in range start an execution instead of dying instantly, yet still count
            // toward cut.
            strike(mob, caster, source);
            Vec3 pos = mob.getBoundingBox().getCenter();
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 3, 0.15, 0.25, 0.15, 0);
            cut++;
        }
        if (cut > 0) {
            // Crit particles scale with the number struck, e.g. 3 mobs give 18.
            serverLevel.sendParticles(ParticleTypes.CRIT, core.x, core.y, core.z, cut * 6, radius * 0.5, 0.4, radius * 0.5, 0.3);
            serverLevel.playSound(null, core.x, core.y, core.z, SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 1.0f, 1.1f);
            if (caster instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable(MSG + "cleave", cut)
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
        }
    }

    /**
     * 刀命中回调：带标记的目标直接起处决（返回 true），否则挂标记（返回 false）。
     */
    public static boolean onKnifeHit(LivingEntity victim, Player thrower) {
        // A marked target is executed; otherwise the hit only applies a mark and the caller is
        // told false.
        if (begin(victim, thrower)) {
            return true;
        }
        mark(victim, thrower);
        return false;
    }

    /** 清理某目标的标记。 */
    public static void unmark(LivingEntity victim) {
        Mark m = MARKS.get(victim.getUUID());
        // Only removes the entry if it belongs to this exact entity instance.
        if (m != null && m.victim == victim) {
            MARKS.remove(victim.getUUID());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MARKS.entrySet().removeIf(e -> {
            Mark m = e.getValue();
            // A mark is dropped on removal, death, or once game time is strictly past its expiry.
            return m.victim.isRemoved() || !m.victim.isAlive()
                    || m.victim.level().getGameTime() > m.expire;
        });
        for (Mark m : MARKS.values()) {
            LivingEntity victim = m.victim;
            // Uses the victim's own tickCount, so each marked entity gets dust every sixth tick of
            // its life.
            if (victim.tickCount % 6 == 0 && victim.level() instanceof ServerLevel level) {
                Vec3 head = victim.getEyePosition().add(0, 0.55, 0);
                level.sendParticles(DEATH_MARK_DUST, head.x, head.y, head.z, 3, 0.1, 0.15, 0.1, 0);
            }
        }
        // All entries advance before finished ones are removed; the copy-on-write list lets begin
        // add entries while this loop iterates its snapshot.
        for (Pending p : PENDING) {
            p.advance();
        }
        PENDING.removeIf(p -> p.done);
    }

    /**
     * Non-server players and null receive nothing.
     */
    private static void shoutAtCaster(Player caster, String key, ChatFormatting... styles) {
        if (caster instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(key).withStyle(styles), true);
        }
    }

    /** 一个进行中的处决：挂起 + 双向劈斩粒子 + 到期 tick 斩杀。 */
    private static final class Pending {
        private final ServerLevel level;
        private final LivingEntity victim;
        private final UUID casterId;
        private final int killTick;
        /**
         * Incremented before any check, so the first advance sees age 1.
         */
        private int age;
        private boolean done;

        private Pending(ServerLevel level, LivingEntity victim, UUID casterId, int killTick) {
            this.level = level;
            this.victim = victim;
            this.casterId = casterId;
            this.killTick = killTick;
        }

        void advance() {
            age++;
            // Ends the entry without finish if the victim is already gone or dead.
            if (victim.isRemoved() || !victim.isAlive()) {
                done = true;
                return;
            }
            Vec3 center = victim.getBoundingBox().getCenter();
            victim.setNoGravity(true);
            // Holds the victim in a slow rise; hurtMarked makes the server send the new velocity
            // to clients.
            victim.setDeltaMovement(0, 0.11, 0);
            victim.hurtMarked = true;

            // With the default kill tick 7, the upward slash shows at age 1, the downward slash at
            // age 3, and the kill at age 7; ages 1 and 3 never kill, so a kill tick of 1 still
            // kills at age 2.
            if (age == 1) {
                slashLine(center, victim, true);
            } else if (age == 3) {
                slashLine(center, victim, false);
            } else if (age >= killTick) {
                finish(center);
                done = true;
            }
        }

        /** 沿朝向画一条斜向刀光。 */
        private void slashLine(Vec3 center, LivingEntity victim, boolean forward) {
            float yawRad = victim.getYRot() * Mth.DEG_TO_RAD;
            // Converts yaw to the horizontal facing vector Minecraft uses, (-sin, 0, cos).
            Vec3 facing = new Vec3(-Mth.sin(yawRad), 0, Mth.cos(yawRad));
            Vec3 dir = facing.add(0, forward ? 1.0 : -1.0, 0).normalize();
            // Half length grows with width but stays at least 1, e.g. width 0.6 gives 0.84 + 0.6 =
            // 1.44.
            double half = Math.max(1.0, victim.getBbWidth() * 1.4 + 0.6);
            Vec3 start = center.subtract(dir.scale(half));
            // Ten points (i = 0..9) span the full 2 * half length, with END_ROD on the five even
            // ones.
            Vec3 step = dir.scale(half * 2.0 / 9.0);
            for (int i = 0; i <= 9; i++) {
                Vec3 pos = start.add(step.scale(i));
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0);
                if (i % 2 == 0) {
                    level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0.04, 0.04, 0.04, 0.01);
                }
            }
            level.playSound(null, center.x, center.y, center.z, SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 0.8f, 1.4f);
        }

        private void finish(Vec3 center) {
            // 血尘飞溅
            double half = victim.getBbHeight() * 0.75 + 0.8;
            for (int i = 0; i <= 10; i++) {
                level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x,
                        center.y - half + (half * 2.0) * i / 10.0, center.z, 1, 0.06, 0.06, 0.06, 0);
                level.sendParticles(ParticleTypes.CRIT, center.x,
                        center.y - half + (half * 2.0) * i / 10.0, center.z, 1, 0.08, 0.08, 0.08, 0.15);
            }
            victim.setNoGravity(false);
            // If the caster is offline or unknown the kill uses magic damage and no completion
            // message is sent.
            Player caster = casterId == null ? null : level.getPlayerByUUID(casterId);
            DamageSource source = caster != null
                    ? level.damageSources().playerAttack(caster)
                    : level.damageSources().magic();
            victim.hurt(source, Float.MAX_VALUE);
            level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 2, 0.3, 0.3, 0.3, 0);
            level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 3, 0.4, 0.4, 0.4, 0);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                    SoundSource.PLAYERS, 1.0f, 1.3f);
            level.playSound(null, center.x, center.y, center.z, (Holder) SoundEvents.GENERIC_EXPLODE,
                    SoundSource.PLAYERS, 0.7f, 1.5f);
            if (caster != null) {
                shoutAtCaster(caster, MSG + "execute_done", ChatFormatting.RED, ChatFormatting.BOLD);
            }
        }
    }

}
