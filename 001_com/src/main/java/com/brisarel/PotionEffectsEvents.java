/*
 * Event handlers for the mod's custom potion effects, plus a GuixuItem check that denies harmful
 * effects to players. Every listener runs its body through EventListenerGuard.run under a name.
 * The hurt listeners store a pending echo per player UUID in ECHOES and add LifeScar under star
 * collapse. The END-phase player tick runs the Guixu update, then each active effect on its own
 * period. ECHOES is static and shared by all players until a record is settled or resetTransient
 * clears it.
 */
package com.brisarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** 药水效果事件层：时间回响（受伤 2 秒后回复一半伤害）/ 星迹追踪 / 虚空潜行（使怪物丢失目标）/
 *  虚空侵蚀（移除有益效果）/ 时溺（缩短其他效果）/ 星辰坍缩（受伤叠加生命疤痕）/ 归墟阻挡有害效果。*/
public final class PotionEffectsEvents {

    private PotionEffectsEvents() {}

    /* ---- 有害效果阻挡 ---- */

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable e) {
        EventListenerGuard.run("PotionEffectsEvents.onEffectApplicable", () -> onEffectApplicableInner(e));
    }

    private static void onEffectApplicableInner(MobEffectEvent.Applicable e) {
        if (!(e.getEntity() instanceof Player player)) return;
        // Only players receiving a HARMFUL-category effect are considered; DENY stops that effect
        // from applying.
        if (e.getEffectInstance().m_19544_().m_19483_() != MobEffectCategory.HARMFUL) return;
        if (GuixuItem.blocksHarmfulEffects(player)) {
            e.setResult(Event.Result.DENY);
        }
    }

    /** 受伤记录：伤害量与受伤时的 tick。*/
    private static final class Echo {
        private final float amount;
        private final int tick;
        private Echo(float a, int t) { this.amount = a; this.tick = t; }
        public float amount() { return amount; }
        public int tick() { return tick; }
    }
    /**
     * One record per player UUID: a second hit before settlement replaces the first, so only the
     * latest damage is echoed.
     */
    private static final Map<UUID, Echo> ECHOES = new HashMap<>();
    /** 时溺每秒从其他效果扣除的时长（tick）。 */
    static final int SLIP_EXTRA_TICKS = 40;

    /* ---- 逐 tick 结算 ---- */

    private static void starTrack(Player p) {
        // Each non-player living entity within 24 blocks gets a hidden 30-tick effect. Refreshed
        // every 20 ticks, it stays on while the player keeps the effect.
        AABB box = p.m_20191_().m_82400_(24.0D);
        for (LivingEntity e : p.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (e == p || e instanceof Player) continue;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, false, false, false));
        }
    }

    /** 以玩家为目标、但最近并非被玩家攻击的怪物丢失目标。*/
    private static void voidStalk(Player p) {
        AABB box = p.m_20191_().m_82400_(24.0D);
        for (LivingEntity e : p.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!(e instanceof Mob m)) continue;
            // Only a mob targeting this player whose last attacker is someone else drops the
            // target, so a mob the player hit keeps chasing.
            if (m.m_5448_() == p && m.m_21188_() != p) {
                m.m_6710_(null);
                if (p.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_235898_, m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.6,
                            m.m_20189_(), 3, 0.2, 0.2, 0.2, 0.01);
                }
            }
        }
    }

    private static void settleEcho(Player p) {
        Echo pen = ECHOES.get(p.m_20148_());
        if (pen == null) return;
        // Example: hurt at tick 1000 for 8 damage, the record is removed from tick 1040 on and 4
        // health is restored. If the effect ends first, the record stays in ECHOES.
        if (p.f_19797_ - pen.tick() < 40) return; // 受伤 40 tick 后才结算
        ECHOES.remove(p.m_20148_());
        float back = pen.amount() * 0.5F;            // 回复伤害的 50%
        // The record is removed before this check, so a dead player's echo is dropped, not kept.
        if (back > 0 && p.m_6084_()) {
            p.m_5634_(back);
            if (p.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.0,
                        p.m_20189_(), 10, 0.4, 0.4, 0.4, 0.02);
            }
        }
    }

    private static void voidErosion(Player p) {
        List<MobEffect> beneficial = new ArrayList<>();
        for (MobEffectInstance mei : p.m_21220_()) {
            if (mei.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                beneficial.add(mei.m_19544_());
            }
        }
        if (beneficial.isEmpty()) return;
        // Picks one beneficial effect uniformly at random and removes it; with the 100-tick period
        // that is one effect every 5 seconds.
        MobEffect victim = beneficial.get(p.m_217043_().m_188503_(beneficial.size()));
        p.m_21195_(victim);
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123765_, p.m_20185_(), p.m_20186_() + 1.0,
                    p.m_20189_(), 12, 0.4, 0.5, 0.4, 0.02);
        }
    }

    /** 时溺：饱食度与氧气各减 1，其他效果缩短 SLIP_EXTRA_TICKS，不足则移除。*/
    private static void timeSlip(Player p) {
        if (p.m_36324_().m_38702_() > 0) {
            p.m_36324_().m_38705_(p.m_36324_().m_38702_() - 1);
        }
        if (p.m_20146_() > 0 && !p.m_6040_()) {
            p.m_20301_(Math.max(0, p.m_20146_() - 1));
        }
        // 缩短其他效果
        for (MobEffectInstance mei : new java.util.ArrayList<>(p.m_21220_())) {
            if (mei.m_19544_() == ModMobEffects.TIME_SLIP.get()) continue;
            // Example: 100 ticks left becomes 60, while 40 or fewer removes the effect; with the
            // 20-tick period plus normal countdown, each effect loses 60 ticks per second.
            int rem = mei.m_19557_() - SLIP_EXTRA_TICKS;
            if (rem <= 0) {
                p.m_21195_(mei.m_19544_());
            } else {
                boolean amb = mei.m_19571_(), vis = mei.m_19572_(), ico = mei.m_19575_();
                int amp = mei.m_19564_();
                float hpBefore = p.m_21223_();
                // The effect is rebuilt with the shorter duration, keeping its amplifier and all
                // three flags.
                p.m_21195_(mei.m_19544_());
                p.m_7292_(new MobEffectInstance(mei.m_19544_(), rem, amp, amb, vis, ico));
                // 移除再施加若让血量下降，则恢复原血量
                if (p.m_21223_() < hpBefore) {
                    // Health is restored but never above the current maximum health.
                    p.m_21153_(Math.min(hpBefore, p.m_21233_()));
                }
            }
        }
    }

    /** 星辰坍缩：受伤时增加生命疤痕，并保证生命疤痕效果长期存在。*/
    private static void starCollapse(LivingEntity e) {
        LifeScar.add(e, 1.0);
        MobEffect scar = ModMobEffects.lifeScar();
        if (scar != null) {
            MobEffectInstance mei = e.m_21124_(scar);
            // The scar effect is reapplied whenever it is missing or below 107374182 ticks, so
            // every hit resets it to that duration.
            if (mei == null || mei.m_19557_() < 107374182) {
                e.m_7292_(new MobEffectInstance(scar, 107374182, 0, false, false, true));
            }
        }
    }

    /* ---- 事件挂钩 ---- */

    @SubscribeEvent
    public static void onHurtForEcho(LivingHurtEvent e) {
        EventListenerGuard.run("PotionEffectsEvents.onHurtForEcho", () -> onHurtForEchoInner(e));
    }

    private static void onHurtForEchoInner(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Canceled hits leave no echo; the amount is read here, so changes by listeners that run
        // later are not reflected.
        if (e.isCanceled()) return;
        if (p.m_21023_(ModMobEffects.TIME_ECHO.get())) {
            ECHOES.put(p.m_20148_(), new Echo(e.getAmount(), p.f_19797_));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurtForCollapse(LivingHurtEvent e) {
        EventListenerGuard.run("PotionEffectsEvents.onHurtForCollapse", () -> onHurtForCollapseInner(e));
    }

    private static void onHurtForCollapseInner(LivingHurtEvent e) {
        // LOWEST priority lets cancellation by the other listeners be seen before scar is added.
        if (e.isCanceled()) return;
        LivingEntity victim = e.getEntity();
        if (victim.m_21023_(ModMobEffects.STAR_COLLAPSE.get())) {
            starCollapse(victim);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        EventListenerGuard.run("PotionEffectsEvents.onPlayerTick", () -> onPlayerTickInner(e));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (e.player.m_9236_().f_46443_) return;
        Player p = e.player;
        // 归墟：每 tick 更新，每秒清除有害效果
        GuixuItem.tick(p);
        // Periodic effects test the player's own tick counter, so a period of 20 fires once per
        // second for each player, at a phase set by that counter.
        if (p.f_19797_ % 20 == 0) {
            GuixuItem.purgeHarmful(p);
        }
        if (p.m_21023_(ModMobEffects.STAR_TRACK.get()) && p.f_19797_ % 20 == 0) {
            starTrack(p);
        }
        if (p.m_21023_(ModMobEffects.VOID_STALK.get()) && p.f_19797_ % 10 == 0) {
            voidStalk(p);
        }
        // Checked every tick, so an echo settles on the first tick at least 40 ticks after the
        // hit.
        if (p.m_21023_(ModMobEffects.TIME_ECHO.get())) {
            settleEcho(p);
        }
        if (p.m_21023_(ModMobEffects.VOID_EROSION.get()) && p.f_19797_ % 100 == 0) {
            voidErosion(p);
        }
        if (p.m_21023_(ModMobEffects.TIME_SLIP.get()) && p.f_19797_ % 20 == 0) {
            timeSlip(p);
        }
    }

    /** 清空未结算的回响记录。*/
    public static void resetTransient() {
        // Drops every pending echo for all players without restoring any health.
        ECHOES.clear();
    }

    /** 玩家尚未结算的回响伤害量，没有则为 0。*/
    public static float pendingEcho(Player player) {
        // Returns the full recorded damage, not the half that settlement restores.
        Echo e = ECHOES.get(player.m_20148_());
        return e == null ? 0F : e.amount();
    }
}
