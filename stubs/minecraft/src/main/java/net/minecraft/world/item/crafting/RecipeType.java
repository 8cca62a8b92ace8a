// Stand-in for Minecraft's RecipeType: the kind of a recipe (crafting, the cooking kinds), named by its id.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");
    RecipeType<BlastingRecipe> BLASTING = register("blasting");
    RecipeType<SmokingRecipe> SMOKING = register("smoking");
    RecipeType<SmithingRecipe> SMITHING = register("smithing");
    RecipeType<Recipe<?>> STONECUTTING = register("stonecutting");

    /** 1.21: a mod's recipe type, named by its id. */
    static <T extends Recipe<?>> RecipeType<T> simple(net.minecraft.resources.ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }

    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        // Nothing is put in a registry, unlike Minecraft's register.
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
