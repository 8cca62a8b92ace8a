/*
 * A crafting ingredient that accepts a curse ring only when CurseRing.isComplete reports it
 * complete. It shows one ring with every curse reversed as its example. It has no settings, so its
 * serializer builds a new, identical instance for each recipe.
 */
package com.brisarel;

import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.IIngredientSerializer;

/** Matches a curse ring with every curse reversed in a crafting grid. */
public class CompleteCurseRingIngredient extends Ingredient {

    /**
     * Built once per instance. m_43908_ returns a new array holding m_41777_ of this stack on each
     * call, never this array itself.
     */
    private final ItemStack[] display = new ItemStack[]{displayStack()};

    public CompleteCurseRingIngredient() {
        super(Stream.of(new Ingredient.ItemValue(displayStack())));
    }

    /**
     * Applies CurseRing.reverse for every value of CurseRing.Curse in turn to one new ring, so the
     * shown ring carries all curses reversed.
     */
    private static ItemStack displayStack() {
        ItemStack ring = new ItemStack((ItemLike) ModItems.CURSE_RING.get());
        for (CurseRing.Curse curse : CurseRing.Curse.values()) {
            CurseRing.reverse(ring, curse);
        }
        return ring;
    }

    @Override
    public ItemStack[] m_43908_() {
        return new ItemStack[]{this.display[0].m_41777_()};
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // A null stack never matches, and the item check runs first, so isComplete only sees curse
        // rings.
        return stack != null && stack.m_41720_() == ModItems.CURSE_RING.get() && CurseRing.isComplete(stack);
    }

    @Override
    public boolean isSimple() {
        // Matching looks at the stack's data, not only its item.
        return false;
    }

    @Override
    public IIngredientSerializer<? extends Ingredient> getSerializer() {
        return CompleteCurseRingIngredientSerializer.INSTANCE;
    }
}
