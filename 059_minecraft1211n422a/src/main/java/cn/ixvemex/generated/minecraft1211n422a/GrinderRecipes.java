/*
 * Holds a fixed, unmodifiable list of grinding recipes built once when the class loads. Lapis and
 * amethyst give tier-0 dust, then each grade yields one mana crystal recipe whose tier is its
 * index. find returns the first recipe whose input item matches, ignoring count and components.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class GrinderRecipes {
    public record Recipe(int tier, ItemStack input, ItemStack output) {
        public Recipe copy() { return new Recipe(tier, input.copy(), output.copy()); }
    }

    /**
     * Array position is the tier: lesser is 0 and special is 4.
     */
    private static final String[] GRADES = {
            "lesser", "medium", "advanced", "supreme", "special"
    };
    /**
     * Built from GeneratedMod.MOD_ITEMS lookups, so those item entries must be available before
     * this class is first used.
     */
    private static final List<Recipe> RECIPES = createRecipes();

    private static List<Recipe> createRecipes() {
        var recipes = new ArrayList<Recipe>();
        recipes.add(new Recipe(0, new ItemStack(Items.LAPIS_LAZULI),
                new ItemStack(GeneratedMod.MOD_ITEMS.get("lapis_dust").get(), 6)));
        recipes.add(new Recipe(0, new ItemStack(Items.AMETHYST_SHARD),
                new ItemStack(GeneratedMod.MOD_ITEMS.get("amethyst_dust").get(), 2)));
        for (int tier = 0; tier < GRADES.length; tier++) {
            String grade = GRADES[tier];
            recipes.add(new Recipe(tier,
                    new ItemStack(GeneratedMod.MOD_ITEMS.get(grade + "_mana_crystal").get()),
                    new ItemStack(GeneratedMod.MOD_ITEMS.get(grade + "_mana_crystal_dust").get(), 4)));
        }
        return List.copyOf(recipes);
    }

    public static List<Recipe> all() {
        return RECIPES;
    }

    public static Recipe find(ItemStack input) {
        if (input.isEmpty()) return null;
        // Lapis and amethyst come first, so they win over any later recipe for the same item.
        for (var recipe : RECIPES) if (input.is(recipe.input().getItem())) return recipe;
        return null;
    }

    private GrinderRecipes() {}
}
