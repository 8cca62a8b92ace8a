/*
 * On the server, when a server player kills a non-player creature, it looks up the knife in the
 * killer's inventory, adds one kill to it and grants experience through GasterSystem.onKill.
 * Without a knife, neither the kill nor the experience is counted.
 */
package cn.ixvemex.generated.mod1a6ab6ac.event;

import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * 玩家击杀非玩家生物时，若背包中有刀则为刀累计击杀数，并给予等级经验。
 */
public final class KillCounter {

    private KillCounter() { }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side deaths are ignored.
        if (victim.level().isClientSide() || victim instanceof Player) return;   // 玩家被杀不计
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        ItemStack knife = RealKnifeItem.findInInventory(player);
        // An empty stack means no knife was found, so the experience below is skipped as well.
        if (knife.isEmpty()) return;
        RealKnifeItem.addKills(knife, 1);
        // 等级经验：普通生物 +1，高血量 +3，Boss +15。
        GasterSystem.onKill(player, victim);
    }
}
