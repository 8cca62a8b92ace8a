/*
 * Recipe ingredient that matches Eternity books by their stored data rather than by item alone. It
 * shows a freshly made Eternity book as its example stack and names the shared serializer instance
 * used to sync it.
 */
package com.brisarel;

import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.crafting.IIngredientSerializer;

/** Ingredient that accepts an Eternity book. */
public class EternityBookIngredient extends Ingredient {
    private final ItemStack[] display = {displayStack()};

    public EternityBookIngredient() {
        super(Stream.of(new Ingredient.ItemValue(displayStack())));
    }

    private static ItemStack displayStack() {
        return EternityBookRecipe.makeEternityBook();
    }

    @Override
    public ItemStack[] m_43908_() {
        // Each call hands out a new one-element array built from the cached display stack, so
        // callers never receive the field's own array.
        return new ItemStack[]{display[0].m_41777_()};
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        return ImmortalityBookRecipe.isEternityBook(stack);
    }

    @Override
    public boolean isSimple() {
        // Matching looks at the stack's data, not only its item.
        return false;
    }

    @Override
    public IIngredientSerializer<? extends Ingredient> getSerializer() {
        return EternityBookIngredientSerializer.INSTANCE;
    }
}
