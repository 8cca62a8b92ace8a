/*
 * On the server, each player tick stamps a time-flow bottle held in either hand with a deadline
 * 1200 ticks ahead, and swaps it for an overflowed bottle of the same count once game time reaches
 * that deadline. Deadlines on bottles sitting in main inventory slots other than the selected one
 * are removed, so moving a bottle out of the hand starts its charge over.
 */
package cn.ixvemex.generated.ancientexpansion;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "ancient_expansion")
public final class TimeFlowCharging {
    /** 满格充能所需的持有时间：60 秒（tick） */
    private static final int FULL_CHARGE_TICKS = 1200;

    private TimeFlowCharging() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        long now = player.level().getGameTime();
        chargeHeld(player, InteractionHand.MAIN_HAND, now);
        chargeHeld(player, InteractionHand.OFF_HAND, now);
        clearChargesOutsideHands(player);
    }

    private static void chargeHeld(Player player, InteractionHand hand, long now) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(GeneratedMod.TIME_FLOW_BOTTLE)) {
            return;
        }
        Long until = held.get(GeneratedMod.CHARGE_UNTIL);
        // No deadline means charging has not started; this tick only stamps it.
        if (until == null) {
            held.set(GeneratedMod.CHARGE_UNTIL, now + FULL_CHARGE_TICKS);
            return;
        }
        // Stamped at game time 1000, the deadline is 2200 and the swap happens on the first tick
        // at or after it.
        if (now >= until) {
            player.setItemInHand(hand, new ItemStack(GeneratedMod.OVERFLOWED_TIME_FLOW_BOTTLE.get(), held.getCount()));
        }
    }

    private static void clearChargesOutsideHands(Player player) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.items.size(); i++) {
            // The selected slot is the main hand and keeps its deadline; the off-hand stack is
            // held outside this list and is not visited here.
            if (i == inventory.selected) {
                continue;
            }
            ItemStack stack = inventory.items.get(i);
            if (stack.is(GeneratedMod.TIME_FLOW_BOTTLE) && stack.has(GeneratedMod.CHARGE_UNTIL)) {
                stack.remove(GeneratedMod.CHARGE_UNTIL);
            }
        }
    }
}
