/*
 * Listens for hurt and heal events. When a server player hits an undead-type target with a
 * soulbane gun in the main hand, the damage is raised and a lock-until game tick is written into
 * the target's persistent data. Heal events read that tick and cancel healing until it passes.
 * Both listeners run through EventListenerGuard.run under a label. locked reads the same key but
 * never clears it.
 */
package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 灵魂祸根附魔的事件:
 *
 * <ul>
 *   <li>{@link LivingHurtEvent}:玩家用带该附魔的枪打亡灵时增加伤害,并锁定目标的回复。</li>
 *   <li>{@link LivingHealEvent}:锁定期内取消回复。</li>
 * </ul>
 */
public final class SoulbaneEvents {

    /** 持久 NBT 键:回复被锁定到的游戏刻。 */
    public static final String TAG_LOCK_UNTIL = "EternitySoulbaneLockUntil";

    private SoulbaneEvents() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("SoulbaneEvents.onLivingHurt",
                () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        LivingEntity target = event.getEntity();
        if (target == attacker) return;
        if (target.m_6336_() != MobType.f_21641_) return;
        // Only the main-hand stack is checked.
        ItemStack main = attacker.m_21205_();
        if (!GunCompat.isGun(main)) return;
        int level = EnchantmentHelper.m_44843_(ModEnchantments.SOULBANE.get(), main);
        if (level <= 0) return;
        float bonus = SoulbaneEnchantment.damageFor(level);
        if (bonus > 0.0F) {
            event.setAmount(event.getAmount() + bonus);
        }
        int lockSec = SoulbaneEnchantment.lockSecondsFor(level);
        if (lockSec > 0) {
            CompoundTag data = target.getPersistentData();
            // Lock seconds are turned into ticks at 20 per second. For example, 4 seconds adds 80
            // ticks to the current game tick.
            long until = target.m_9236_().m_46467_() + (long) lockSec * 20L;
            // 只延长,不缩短已有的锁定
            if (until > data.m_128454_(TAG_LOCK_UNTIL)) {
                data.m_128356_(TAG_LOCK_UNTIL, until);
            }
        }
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        EventListenerGuard.run("SoulbaneEvents.onHeal",
                () -> onHealInner(event));
    }

    private static void onHealInner(LivingHealEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag data = living.getPersistentData();
        long until = data.m_128454_(TAG_LOCK_UNTIL);
        // A stored value of 0 or less means no lock.
        if (until <= 0L) return;
        // An expired key is removed, so later heals return straight away.
        if (living.m_9236_().m_46467_() >= until) {
            data.m_128473_(TAG_LOCK_UNTIL); // 锁定已过期
            return;
        }
        // Every heal inside the window is cancelled, whatever its cause.
        event.setCanceled(true);
    }

    /** 该实体的回复当前是否被锁定。 */
    public static boolean locked(LivingEntity living) {
        CompoundTag data = living.getPersistentData();
        long until = data.m_128454_(TAG_LOCK_UNTIL);
        // Unlike onHealInner, this check leaves an expired key in place.
        return until > 0L && living.m_9236_().m_46467_() < until;
    }
}
