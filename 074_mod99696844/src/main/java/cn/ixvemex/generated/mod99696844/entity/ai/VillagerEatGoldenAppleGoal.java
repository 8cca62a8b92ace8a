/*
 * Lets a villager with the BUBONIC_PLAGUE effect eat an apple from its own inventory. m_8036_
 * requires the effect, no item currently in use, m_5803_ false and an apple slot. m_8056_ moves
 * one apple into the main hand, keeps a copy of what was held, and starts using the apple. m_8041_
 * puts the saved item back and returns any apple still in hand to the inventory.
 */
package cn.ixvemex.generated.mod99696844.entity.ai;

import cn.ixvemex.generated.mod99696844.ModEffects;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 感染鼠疫的村民从背包取出金苹果食用。
 */
public class VillagerEatGoldenAppleGoal extends Goal {
    private final Villager villager;
    /**
     * handBackup holds a copy of the main-hand item for one run and is reset to empty in m_8041_.
     */
    private ItemStack handBackup = ItemStack.f_41583_;
    private int ticks;

    public VillagerEatGoldenAppleGoal(Villager villager) {
        this.villager = villager;
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return villager.m_21023_(ModEffects.BUBONIC_PLAGUE.get())
                && !villager.m_6117_()
                && !villager.m_5803_()
                && findAppleSlot() >= 0;
    }

    @Override
    public boolean m_8045_() {
        // The goal runs only as long as m_6117_ reports the item still in use.
        return villager.m_6117_();
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        int slot = findAppleSlot();
        if (slot < 0) {
            return;
        }
        // Only one apple is taken from the slot, so a stack of 3 leaves 2 in the inventory.
        ItemStack apple = villager.m_35311_().m_7407_(slot, 1);
        handBackup = villager.m_21120_(InteractionHand.MAIN_HAND).m_41777_();
        villager.m_21008_(InteractionHand.MAIN_HAND, apple);
        villager.m_6672_(InteractionHand.MAIN_HAND);
    }

    @Override
    public void m_8037_() {
        if (!villager.m_6117_()) {
            return;
        }
        ticks++;
        // 超过 100 tick 仍在使用时强制停止，避免卡住
        if (ticks > 100) {
            villager.m_5810_();
        }
    }

    @Override
    public void m_8041_() {
        ItemStack held = villager.m_21120_(InteractionHand.MAIN_HAND);
        // An apple still in hand, for example after use was stopped at 100 ticks, is put back into
        // the inventory through m_19173_, and the backup is restored.
        if (isApple(held)) {
            villager.m_21008_(InteractionHand.MAIN_HAND, handBackup);
            villager.m_35311_().m_19173_(held);
        } else if (!handBackup.m_41619_() && held.m_41619_()) {
            villager.m_21008_(InteractionHand.MAIN_HAND, handBackup);
        }
        handBackup = ItemStack.f_41583_;
    }

    private int findAppleSlot() {
        SimpleContainer inventory = villager.m_35311_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (isApple(inventory.m_8020_(i))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isApple(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_150930_(Items.f_42436_) || stack.m_150930_(Items.f_42437_));
    }
}
