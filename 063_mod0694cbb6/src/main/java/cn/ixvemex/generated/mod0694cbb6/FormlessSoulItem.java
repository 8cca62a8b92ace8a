/*
 * Defines an ItemProudSoul item built with m_41487_(1) and Rarity.RARE. Its default stack stores
 * the FORMLESS id under SpecialEffectType, and m_5812_ returns true for every stack.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.item.ItemProudSoul;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.jetbrains.annotations.NotNull;

public final class FormlessSoulItem extends ItemProudSoul {
    public FormlessSoulItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE));
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        stack.m_41784_().m_128359_("SpecialEffectType", GeneratedMod.FORMLESS.toString());
        return stack;
    }

    @Override
    public boolean m_5812_(@NotNull ItemStack stack) {
        return true;
    }
}
