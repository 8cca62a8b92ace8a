/*
 * Defines a rare proud soul item whose stack from m_7968_ carries the PHASE_SLIDE id under
 * SpecialEffectType. m_5812_ answers true for every stack.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.item.ItemProudSoul;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.jetbrains.annotations.NotNull;

public final class PhaseSlideSoulItem extends ItemProudSoul {
    public PhaseSlideSoulItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        // The id is stored as PHASE_SLIDE's string form on the tag of the stack built by the
        // parent class.
        stack.m_41784_().m_128359_("SpecialEffectType", GeneratedMod.PHASE_SLIDE.toString());
        return stack;
    }

    @Override
    public boolean m_5812_(@NotNull ItemStack stack) {
        return true;
    }
}
