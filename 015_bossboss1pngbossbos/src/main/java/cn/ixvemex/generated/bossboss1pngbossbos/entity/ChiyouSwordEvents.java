/*
 * Replaces the vanilla main-hand attack with the Chiyou sword's own damage and keeps a per-player
 * combo in the player's persistent NBT: current target, hits toward the next mark, marks, last hit
 * time and decay steps already applied. The attack handler reads and advances this record on every
 * landed hit. The tick handler later drops it to the floor after 200 idle ticks, or removes one
 * mark per 60 idle ticks; the floor is 2 with the full blood armor set, otherwise 0. Both handlers
 * copy marks and hits onto the held sword's tag for the client. Separate handlers clear
 * invulnerability frames for the sword's damage types and drop heads on sword kills.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.item.BloodArmorItems;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * 蚩尤剑战斗系统：拦截主手挥砍并自行结算伤害，实现每 7 击叠一层的强锋连击、
 * 层数衰减与击杀掉落头颅。
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class ChiyouSwordEvents {

    /**
     * Keys of the combo record in the player's persistent data, shared by the attack and tick
     * handlers.
     */
    private static final String TARGET = "ChiyouTarget";
    private static final String HITS = "ChiyouHitCount";
    private static final String MARKS = "ChiyouMarks";
    private static final String LAST_HIT = "ChiyouLastHit";
    private static final String DECAY_STEPS = "ChiyouDecaySteps";
    /**
     * Both windows are game ticks measured from LAST_HIT; an idle player loses at most three marks
     * by decay (at 60, 120 and 180 ticks) before the timeout sets marks to the floor.
     */
    private static final long MARK_TIMEOUT = 200;   // 10 秒未命中则散去为待命层
    private static final long MARK_DECAY = 60;      // 期间每 3 秒掉 1 层，且不低于待命层

    private ChiyouSwordEvents() {}

    /**
     * 主手攻击入口。取消原版攻击，按当前强锋层数以蚩尤近战伤害类型自行结算伤害。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        Player player = event.getEntity();
        Entity rawTarget = event.getTarget();
        ItemStack main = player.m_21205_();
        // Runs only on the server, for a Chiyou sword in hand against another living entity; in
        // every other case the vanilla attack goes ahead untouched.
        if (!ChiyouSwordItem.isChiyou(main) || !(rawTarget instanceof LivingEntity target)
                || target == player || player.m_9236_().f_46443_) return;
        // 原版攻击一律取消，蓄力不足时本次挥剑不造成伤害。
        event.setCanceled(true);
        if (player.m_36403_(0.5F) < 0.92F) return;
        player.m_36334_();

        long gameTime = player.m_9236_().m_46467_();
        CompoundTag persistent = player.getPersistentData();
        String targetId = target.m_20149_();
        // 换目标或超过脱战窗口时重新起算连击，满套从待命层起步。
        if (!targetId.equals(persistent.m_128461_(TARGET))
                || gameTime - persistent.m_128454_(LAST_HIT) > MARK_TIMEOUT) {
            persistent.m_128359_(TARGET, targetId);
            persistent.m_128405_(HITS, 0);
            // DECAY_STEPS is not reset here because a landed hit below always rewrites it.
            persistent.m_128405_(MARKS, BloodArmorItems.isFullSet(player) ? 2 : 0);
        }

        int hitCount = persistent.m_128451_(HITS);
        int marks = persistent.m_128451_(MARKS);
        // 每满 7 击增加一层强锋，上限 15 层。
        int displayedHit = hitCount + 1;
        // Example: stored hits 6 and marks 3 give displayedHit 7, so this swing already counts at
        // 4 marks and deals 45 × 1.24 = 55.8; at the 15-mark cap damage is 45 × 1.9 = 85.5.
        int displayedMarks = displayedHit >= 7 ? Math.min(15, marks + 1) : marks;
        // 每层强锋增伤 6%。
        float damage = 45.0F * (1.0F + 0.06F * displayedMarks);
        float healthBefore = target.m_21223_();
        // The raised mark count is used for this hit before it is stored, so if the hurt call
        // fails, HITS and MARKS stay exactly as they were.
        boolean dealt = target.m_6469_(ChiyouSwordItem.damageSource(player, ChiyouSwordItem.MELEE_DAMAGE), damage);
        if (!dealt) return; // 伤害未生效时不推进强锋，也不吸血或扣耐久。
        // Measured from health before and after, so it can be less than damage. Example: a target
        // with 20 health left yields at most 20, which heals 3.
        float actualDamage = Math.max(0.0F, healthBefore - target.m_21223_());

        // 命中后才推进连击。
        int nextHitCount = displayedHit >= 7 ? 0 : displayedHit;
        persistent.m_128405_(HITS, nextHitCount);
        persistent.m_128405_(MARKS, displayedMarks);
        // 只有真正命中才刷新脱战窗口与衰减计数。
        persistent.m_128356_(LAST_HIT, gameTime);
        // Idle time is now counted from this hit, so decay steps start over; keeping the old count
        // would hold back the next decays.
        persistent.m_128405_(DECAY_STEPS, 0);

        // 吸血按这一击实际造成的血量变化计算。
        player.m_5634_(actualDamage * 0.15F);

        // 清除目标的无敌帧，便于后续连续命中。
        target.f_19802_ = 0;

        // 每次命中消耗 1 点耐久。
        main.m_41622_(1, player, living -> living.m_21190_(InteractionHand.MAIN_HAND));

        // 把层数与内部连击写进主手 NBT，供客户端显示。
        syncEdgeVisual(player, displayedMarks, persistent.m_128451_(HITS));
        // 层数上升时给出提示。
        if (displayedMarks > marks) edgeGained(player, displayedMarks);
    }

    /**
     * 蚩尤近战与剑气伤害命中前清除目标的无敌帧。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingAttackEvent event) {
        if (event.getSource().m_276093_(ChiyouSwordItem.MELEE_DAMAGE) || event.getSource().m_276093_(ChiyouSwordItem.WAVE_DAMAGE)) {
            event.getEntity().f_19802_ = 0;
        }
    }

    /** 服务端每 tick 处理强锋的待命层、脱战清空与逐层衰减。 */
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;
        CompoundTag persistent = player.getPersistentData();
        // Recomputed from the armor worn on every tick, so the floor follows equipment changes at
        // the next reset or decay step.
        int floor = BloodArmorItems.isFullSet(player) ? 2 : 0;
        // 从未命中过时只补齐满套待命层。
        if (!persistent.m_128441_(LAST_HIT)) {
            if (floor > 0 && persistent.m_128451_(MARKS) < floor) {
                persistent.m_128405_(MARKS, floor);
                syncEdgeVisual(player, floor, persistent.m_128451_(HITS));
            }
            keepEdgeVisualInSync(player);
            return;
        }
        // Game ticks since the last landed hit.
        long idle = player.m_9236_().m_46467_() - persistent.m_128454_(LAST_HIT);
        if (idle > MARK_TIMEOUT) {
            // 脱战后层数回落到待命层，并清空连击、衰减计数与目标。
            int lost = persistent.m_128451_(MARKS);
            persistent.m_128405_(MARKS, floor);
            persistent.m_128405_(HITS, 0);
            persistent.m_128405_(DECAY_STEPS, 0);
            persistent.m_128473_(TARGET);
            syncEdgeVisual(player, floor, 0);
            // The notice appears only when marks above the floor were actually lost.
            if (lost > floor) {
                player.m_5661_(Component.m_237113_("强锋散去 · 连击中断，层数清零").m_130940_(ChatFormatting.GRAY), true);
            }
        } else if (persistent.m_128451_(MARKS) > 0) {
            // Example: idle 130 gives 2 steps; if 1 was applied, one more mark goes, so 5 becomes
            // 4 (never below the floor), and storing 2 keeps that step from being applied again.
            int steps = (int) (idle / MARK_DECAY);
            int applied = persistent.m_128451_(DECAY_STEPS);
            if (steps > applied) {
                int before = persistent.m_128451_(MARKS);
                int next = Math.max(floor, before - (steps - applied));  // 逐层衰减，不低于待命层
                persistent.m_128405_(MARKS, next);
                persistent.m_128405_(DECAY_STEPS, steps);
                syncEdgeVisual(player, next, persistent.m_128451_(HITS));
                // When marks already sit at the floor the value does not change and no message is
                // sent.
                if (next < before) {
                    player.m_5661_(Component.m_237113_("强锋消退 · 现余 " + next + "/15 层").m_130940_(ChatFormatting.GRAY), true);
                }
            }
            keepEdgeVisualInSync(player);
        } else {
            // 层数为零时补回待命层。
            if (floor > 0) {
                persistent.m_128405_(MARKS, floor);
                syncEdgeVisual(player, floor, persistent.m_128451_(HITS));
            }
            keepEdgeVisualInSync(player);
        }
    }

    /** 把强锋层数与内部连击写进主手 NBT，供客户端显示。值未变时不写。 */
    private static void syncEdgeVisual(Player player, int marks, int hits) {
        ItemStack main = player.m_21205_();
        // If the sword is not in the main hand nothing is written; the periodic resync updates it
        // within 10 ticks of taking it up again.
        if (!ChiyouSwordItem.isChiyou(main)) return;
        CompoundTag tag = main.m_41784_();
        // Writing only changed values keeps the stack's tag untouched on the many ticks where
        // nothing moved.
        if (tag.m_128451_("ChiyouEdgeMarks") != marks) {
            tag.m_128405_("ChiyouEdgeMarks", marks);
        }
        if (tag.m_128451_("ChiyouEdgeCharge") != hits) {
            tag.m_128405_("ChiyouEdgeCharge", hits);
        }
    }

    /** 每 10 tick 把层数/内部连击重写回主手 NBT。 */
    private static void keepEdgeVisualInSync(Player player) {
        // Runs only when the player's own tick counter is a multiple of 10, which limits the
        // per-tick cost.
        if (player.f_19797_ % 10 != 0) return;
        CompoundTag persistent = player.getPersistentData();
        syncEdgeVisual(player, persistent.m_128451_(MARKS), persistent.m_128451_(HITS));
    }

    /** 强锋层数上升时的反馈：动作栏提示、音效与粒子。 */
    private static void edgeGained(Player player, int marks) {
        // The bonus shown is marks × 6, matching the damage formula; at 15 marks it reads +90% in
        // red with the full-edge suffix.
        player.m_5661_(Component.m_237113_(
                "⚔ 强锋在手 · 第 " + marks + " 层（+" + marks * 6 + "%）" + (marks >= 15 ? " 锋满！" : ""))
                .m_130944_(marks >= 15 ? ChatFormatting.RED : ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        // The action bar text is sent before this check, so sound and particles only are tied to a
        // server level.
        if (!(player.m_9236_() instanceof ServerLevel server)) return;
        player.m_5496_(SoundEvents.f_12275_, 0.35F, 1.6F);
        double x = player.m_20185_(), y = player.m_20186_() + 0.15, z = player.m_20189_();
        // 脚下一圈由金渐红的粒子环。
        for (int i = 0; i < 28; i++) {
            // Example: 28 points spaced 2π/28 apart at radius 1.25; fade runs from 0 at the first
            // point to 1 at the last, moving green and blue from their first values to 0.19.
            double angle = i * Math.PI * 2.0 / 28;
            float fade = i / 27.0F;
            Vector3f color = new Vector3f(1.0F, Mth.m_14179_(fade, 0.84F, 0.19F), Mth.m_14179_(fade, 0.38F, 0.19F));
            server.m_8767_(new DustParticleOptions(color, 1.6F), x + Math.cos(angle) * 1.25, y, z + Math.sin(angle) * 1.25, 1, 0, 0.05, 0, 0);
        }
        server.m_8767_(ParticleTypes.f_123766_, x, y + 1, z, 1, 0, 0, 0, 0.6);
        // The burst grows with the mark count, so 10 + marks particles.
        server.m_8767_(ParticleTypes.f_123810_, x, y + 1.1, z, 10 + marks, 0.4, 0.8, 0.4, 0.03);
    }

    /** 蚩尤剑击杀：MoonRainbowWarden 必掉专属头颅，部分原版生物有 40% 概率掉落头颅。 */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        // Whatever caused the kill, the source's entity must be a player holding a Chiyou sword at
        // the moment of death.
        if (target.m_9236_().f_46443_ || !(event.getSource().m_7639_() instanceof Player player)
                || !ChiyouSwordItem.isChiyou(player.m_21205_())) return;
        // This head needs no chance roll and no check for cancellation.
        if (target instanceof MoonRainbowWarden) {
            target.m_19983_(new ItemStack(GeneratedMod.MOON_RAINBOW_HEAD.get()));
            return;
        }
        // The random double lies in [0, 1), so only draws below 0.4 go on.
        if (target.m_217043_().m_188500_() >= 0.4) return;  // 掉落概率 40%
        // 死亡事件被取消时不掉落。
        if (event.isCanceled()) return;
        ItemStack head = skullFor(target);
        if (!head.m_41619_()) target.m_19983_(head);
    }

    /**
     * Maps six entity types to fixed item stacks; every other type gets the empty stack, which the
     * caller does not drop.
     */
    private static ItemStack skullFor(LivingEntity target) {
        if (target.m_6095_() == EntityType.f_20501_) return new ItemStack(Items.f_42681_);
        if (target.m_6095_() == EntityType.f_20524_) return new ItemStack(Items.f_42678_);
        if (target.m_6095_() == EntityType.f_20497_) return new ItemStack(Items.f_42679_);
        if (target.m_6095_() == EntityType.f_20558_) return new ItemStack(Items.f_42682_);
        if (target.m_6095_() == EntityType.f_20511_) return new ItemStack(Items.f_260451_);
        if (target.m_6095_() == EntityType.f_20565_) return new ItemStack(Items.f_42683_);
        return ItemStack.f_41583_;
    }
}
