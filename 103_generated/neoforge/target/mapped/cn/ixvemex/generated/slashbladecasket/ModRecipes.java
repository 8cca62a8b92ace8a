package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.recipe.LoyaltyIngredient;
import cn.ixvemex.generated.slashbladecasket.recipe.LoyaltyRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(
            Registries.RECIPE_SERIALIZER, "slashblade_casket");
    public static final DeferredRegister<IngredientType<?>> INGREDIENTS = DeferredRegister.create(
            NeoForgeRegistries.INGREDIENT_TYPES, "slashblade_casket");

    /**
     * Ingredient type registered so recipe JSON can refer to the loyalty ingredient by its codec.
     */
    public static final DeferredHolder<IngredientType<?>, IngredientType<LoyaltyIngredient>> LOYALTY = INGREDIENTS
            .register("loyalty", () -> new IngredientType<>(LoyaltyIngredient.CODEC));

    /**
     * Both serializers share one class; the boolean chooses the cabinet spirit recipe (true) or
     * the free sword heart recipe (false).
     */
    public static final DeferredHolder<RecipeSerializer<?>, LoyaltyRecipe.Serializer> CABINET_SPIRIT = SERIALIZERS
            .register("cabinet_spirit", () -> new LoyaltyRecipe.Serializer(true));

    public static final DeferredHolder<RecipeSerializer<?>, LoyaltyRecipe.Serializer> FREE_SWORD_HEART = SERIALIZERS
            .register("free_sword_heart", () -> new LoyaltyRecipe.Serializer(false));

    private ModRecipes() {
    }
}
