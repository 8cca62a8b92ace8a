// Stand-in for Minecraft's ShapelessRecipe (1.20's form): a crafting recipe of ingredients in any place of the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Each ingredient takes one stack of the grid, every stack is taken. */
    @Override
    public boolean matches(CraftingContainer container, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!container.getItem(i).isEmpty()) {
                stacks.add(container.getItem(i));
            }
        }
        if (stacks.size() != ingredients.size()) {
            return false;
        }
        for (Ingredient ingredient : ingredients) {
            // Each ingredient greedily takes the first stack it accepts, so ingredients [A or B,
            // A] against stacks [A, B] fail here, whereas Minecraft's matcher finds the pairing
            // that uses every stack.
            ItemStack match = stacks.stream().filter(ingredient).findFirst().orElse(null);
            if (match == null) {
                return false;
            }
            stacks.remove(match);
        }
        return true;
    }

    @Override
    public ItemStack getResultItem(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }
}
