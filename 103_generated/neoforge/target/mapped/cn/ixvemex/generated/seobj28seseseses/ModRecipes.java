package cn.ixvemex.generated.seobj28seseseses;

import cn.ixvemex.generated.seobj28seseseses.logic.CabinetSpiritRecipe;
import cn.ixvemex.generated.seobj28seseseses.logic.FreeSwordHeartRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Register must be attached to the mod bus; the ids here are what recipe JSON refers to as the
 * recipe type.
 */
public final class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, SwordCabinetMod.MOD_ID);

    /**
     * Special recipes have no JSON ingredients; matching and results come from the recipe classes.
     */
    public static final RegistryObject<SimpleCraftingRecipeSerializer<CabinetSpiritRecipe>> CABINET_SPIRIT =
            SERIALIZERS.register("cabinet_spirit", () -> new SimpleCraftingRecipeSerializer<>(CabinetSpiritRecipe::new));
    /**
     * Registered under the same id as the free_sword_heart item but in the serializer registry, so
     * they do not clash.
     */
    public static final RegistryObject<SimpleCraftingRecipeSerializer<FreeSwordHeartRecipe>> FREE_SWORD_HEART =
            SERIALIZERS.register("free_sword_heart", () -> new SimpleCraftingRecipeSerializer<>(FreeSwordHeartRecipe::new));

    private ModRecipes() {
    }
}
