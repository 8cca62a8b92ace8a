// Stand-in for NeoForge's IngredientType: the registered kind of a custom ingredient, by its codec.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.MapCodec;

public record IngredientType<T extends ICustomIngredient>(MapCodec<T> codec) {
}
