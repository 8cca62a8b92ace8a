/*
 * A single-stack, rare soul item that carries one special effect id: each default stack it creates
 * gets that id written into its tag, and the item always shows the enchantment glint.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.item.ItemProudSoul;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.jetbrains.annotations.NotNull;

public final class SpecialEffectSoulItem extends ItemProudSoul {
    private final ResourceLocation effect;

    public SpecialEffectSoulItem(ResourceLocation effect) {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
        this.effect = effect;
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        // The id is stored under SpecialEffectType as its full "namespace:path" string.
        stack.m_41784_().m_128359_("SpecialEffectType", effect.toString());
        return stack;
    }

    @Override
    public boolean m_5812_(@NotNull ItemStack stack) {
        return true;
    }
}
