/*
 * Holds two shared ingredient instances, created once at class load and reused wherever recipes
 * refer to them.
 */
package com.brisarel;

import net.minecraft.world.item.crafting.Ingredient;

/** Custom {@code Ingredient} instances. */
public final class ModIngredients {
	public static final Ingredient BINDING_CURSE_BOOK = new BindingCurseBookIngredient();

    public static final Ingredient ETERNITY_BOOK = new EternityBookIngredient();

    private ModIngredients() {
    }
}
