/*
 * Defines a crafting ingredient whose matching is delegated entirely to
 * EternityBookRecipe.isBindingCurseBook and therefore depends on the stack's data, not only its
 * item. Its display and parent item list are a level-1 enchanted book carrying
 * Enchantments.f_44975_. getSerializer ties it to BindingCurseBookIngredientSerializer, which
 * recreates the ingredient without any stored state.
 */
package com.brisarel;

import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.crafting.IIngredientSerializer;

/**
 * A crafting ingredient that matches Binding Curse Enchanted Books, via
 * {@link EternityBookRecipe#isBindingCurseBook}.
 */
public class BindingCurseBookIngredient extends Ingredient {

    /**
     * The display book is built once per ingredient. The parent constructor receives a separately
     * built book of the same kind.
     */
    private final ItemStack[] display = { displayStack() };

    public BindingCurseBookIngredient() {
        super(Stream.of(new ItemValue(displayStack())));
    }

    private static ItemStack displayStack() {
        ItemStack book = new ItemStack(Items.f_42690_); // ENCHANTED_BOOK
        EnchantedBookItem.m_41153_(book, new EnchantmentInstance(Enchantments.f_44975_, 1));
        return book;
    }

    @Override
    public ItemStack[] m_43908_() {
        // Each call returns a new one-element array, so a caller that replaces the array's entry
        // cannot alter the stored display stack.
        return new ItemStack[] { display[0].m_41777_() };
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // Any stack, null included, is passed unchanged to isBindingCurseBook, which decides the
        // match alone; the display book's contents play no part.
        return EternityBookRecipe.isBindingCurseBook(stack);
    }

    @Override
    public boolean isSimple() {
        // Matching looks at the stack's data, not only its item.
        return false;
    }

    @Override
    public IIngredientSerializer<? extends Ingredient> getSerializer() {
        return BindingCurseBookIngredientSerializer.INSTANCE;
    }
}
