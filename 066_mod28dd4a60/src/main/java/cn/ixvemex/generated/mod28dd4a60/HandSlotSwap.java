/*
 * Lets callers read a player's stats as though the off-hand item were held in the main hand, by
 * editing the player's attribute instances in place. swapIn first reconciles blocked-hand
 * modifiers, then strips the main stack's main-hand modifiers and adds the off stack's main-hand
 * modifiers; swapOut undoes both steps in reverse. The two query methods wrap a single read
 * between swapIn and swapOut inside try/finally, so the attributes are put back even if the read
 * throws.
 */
package cn.ixvemex.generated.mod28dd4a60;

import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class HandSlotSwap {
    private HandSlotSwap() {
    }

    // Temporarily replaces the mainhand item's modifiers with the offhand item's, as if it were held in the main hand.
    public static void swapIn(Player player, ItemStack main, ItemStack off) {
        OnehandAttributes.reconcile(player);
        apply(player, main, EquipmentSlot.MAINHAND, false);
        apply(player, off, EquipmentSlot.MAINHAND, true);
    }

    /**
     * Must get the same stacks that were passed to swapIn. The re-add of the main stack is skipped
     * by apply while that hand is suppressed, so modifiers stripped by OnehandAttributes stay
     * stripped.
     */
    public static void swapOut(Player player, ItemStack main, ItemStack off) {
        apply(player, off, EquipmentSlot.MAINHAND, false);
        apply(player, main, EquipmentSlot.MAINHAND, true);
    }

    public static float offhandAttackDelay(Player player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        swapIn(player, main, off);
        try {
            return player.m_36333_();
        } finally {
            swapOut(player, main, off);
        }
    }

    public static double offhandEntityReach(Player player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        swapIn(player, main, off);
        try {
            return player.getEntityReach();
        } finally {
            swapOut(player, main, off);
        }
    }

    /**
     * Adds or removes each modifier the stack grants for slot, matching on the key from m_22209_,
     * so an add never duplicates an existing modifier and a remove is skipped when it is absent.
     * Empty stacks do nothing, and attributes the player lacks are ignored.
     */
    public static void apply(Player player, ItemStack stack, EquipmentSlot slot, boolean add) {
        if (stack.m_41619_()) {
            return;
        }
        // Only adds are refused for a suppressed hand; removals always go through, so
        // OnehandAttributes can use this same method to strip a hand.
        if (add && OnehandAttributes.isSuppressed(player, stack, slot)) {
            return;
        }
        for (Map.Entry<Attribute, AttributeModifier> entry : stack.m_41638_(slot).entries()) {
            AttributeInstance instance = player.m_21051_(entry.getKey());
            if (instance == null) {
                continue;
            }
            AttributeModifier modifier = entry.getValue();
            if (add) {
                if (instance.m_22111_(modifier.m_22209_()) == null) {
                    instance.m_22118_(modifier);
                }
            } else if (instance.m_22111_(modifier.m_22209_()) != null) {
                instance.m_22130_(modifier);
            }
        }
    }
}
