/*
 * Server-side listeners that feed GunSoulData from whatever gun soul the player wears, found
 * through CurioCompat. Each handler runs its body through EventListenerGuard.run under a named
 * label. Both stop early when the GUN_SOUL_ENABLED config value is false. Kills are counted on
 * death events; days are counted from a player tick check throttled to every 20 game ticks.
 */
package com.brisarel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 枪魂计数的服务端事件：击杀与在世天数。
 *
 * <h2>击杀计数</h2>
 * {@link LivingDeathEvent}：击杀者若是玩家且佩戴枪魂 → 该枪魂 +1 击杀。
 *
 * <h2>在世天数</h2>
 * 每 20 tick 检查一次：世界天数 {@code dayTime / 24000} 与枪魂上次记的天数不同 → 记一天。
 */
public final class GunSoulEvents {

    private GunSoulEvents() {}

    // ---------- 身上枪魂查询 ----------

    /** 找玩家佩戴的枪魂，无则空 ItemStack。 */
    public static ItemStack wornSoul(ServerPlayer player) {
        ItemStack s = CurioCompat.findWornGunSoul(player);
        // A null from CurioCompat is turned into the empty stack so that callers only need one
        // emptiness check.
        return s == null ? ItemStack.f_41583_ : s;
    }

    /** 玩家是否佩戴枪魂。 */
    public static boolean isWearing(ServerPlayer player) { return !wornSoul(player).m_41619_(); }

    // ---------- 击杀 ----------

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        EventListenerGuard.run("GunSoulEvents.onLivingDeath", () -> onLivingDeathInner(event));
    }

    private static void onLivingDeathInner(LivingDeathEvent event) {
        if (!EternityConfig.get(EternityConfig.GUN_SOUL_ENABLED)) return;
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_()) return; // 仅服务端记录

        // 击杀者若是玩家 → 给其佩戴的枪魂记 +1 击杀。
        if (dead.m_21232_() instanceof ServerPlayer killer) {
            ItemStack soul = wornSoul(killer);
            if (soul.m_41619_()) return; // 未佩戴，无计数
            GunSoulData.addKill(soul);
        }
    }

    // ---------- 在世计时（每 20 tick 检查一次） ----------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("GunSoulEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!EternityConfig.get(EternityConfig.GUN_SOUL_ENABLED)) return;
        // 降频：每 20 tick（~1 秒）一次。
        if (player.m_9236_().m_46467_() % 20L != 0) return;
        ItemStack soul = wornSoul(player);
        if (soul.m_41619_()) return;
        // 用世界天数（昼夜时间 ÷ 24000）。每跨过一个新天数 → 记一天。
        long worldDays = player.m_9236_().m_46468_() / 24000L;
        GunSoulData.addDayIfNew(soul, worldDays);
    }
}
