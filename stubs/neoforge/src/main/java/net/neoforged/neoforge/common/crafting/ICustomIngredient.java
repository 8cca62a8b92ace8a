// Stand-in for NeoForge's ICustomIngredient: an ingredient with its own test of a stack, the
// stacks it shows, whether it tests the item alone (simple), and its registered type.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<ItemStack> getItems();

    boolean isSimple();

    IngredientType<?> getType();
}
