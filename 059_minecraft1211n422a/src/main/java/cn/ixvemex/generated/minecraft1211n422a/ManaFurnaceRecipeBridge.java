/*
 * The recipe set is rebuilt on server start and on each datapack sync. Earlier generated mirrors
 * are dropped first, and then each standard smelting recipe whose result is not a mana crystal
 * gets two ManaCookingRecipe copies, one per furnace kind, with scaled cooking times. The rebuilt
 * list then replaces the manager's recipes in full. Dropping the old mirrors first keeps repeated
 * syncs from producing duplicate ids.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class ManaFurnaceRecipeBridge {
    private static final double MANA_FORGE_TIME_MULTIPLIER = 0.8D;
    private static final double PROFESSIONAL_TIME_MULTIPLIER = 0.3D;

    private ManaFurnaceRecipeBridge() {}

    public static void onServerStarted(ServerStartedEvent event) {
        rebuild(event.getServer().getRecipeManager(), event.getServer().registryAccess());
    }

    public static void onDatapackSync(OnDatapackSyncEvent event) {
        rebuild(event.getPlayerList().getServer().getRecipeManager(), event.getPlayerList().getServer().registryAccess());
    }

    private static void rebuild(RecipeManager manager, HolderLookup.Provider registries) {
        // The current recipes are copied before replaceRecipes swaps out the set they came from.
        Collection<RecipeHolder<?>> loaded = new ArrayList<>(manager.getRecipes());
        // The capacity leaves room for the original recipe plus two mirrors per recipe.
        List<RecipeHolder<?>> rebuilt = new ArrayList<>(loaded.size() * 3);
        for (RecipeHolder<?> holder : loaded) {
            ResourceLocation id = holder.id();
            // Mirrors made by an earlier rebuild are removed here and regenerated below.
            if (id.getNamespace().equals("dimensional_mana") && id.getPath().startsWith("compat/standard_smelting/")) continue;
            rebuilt.add(holder);
        }
        List<RecipeHolder<SmeltingRecipe>> standardRecipes = manager.getAllRecipesFor(RecipeType.SMELTING);
        for (RecipeHolder<SmeltingRecipe> holder : standardRecipes) {
            SmeltingRecipe recipe = holder.value();
            // Recipes whose result is a mana crystal are not mirrored into either furnace.
            if (ManaFurnaceBlockEntity.crystalTier(recipe.getResultItem(registries)) >= 0) continue;
            addMirroredRecipe(rebuilt, holder.id(), recipe, ManaCookingRecipe.FurnaceKind.MANA_FORGE, MANA_FORGE_TIME_MULTIPLIER, registries);
            addMirroredRecipe(rebuilt, holder.id(), recipe, ManaCookingRecipe.FurnaceKind.PROFESSIONAL, PROFESSIONAL_TIME_MULTIPLIER, registries);
        }
        manager.replaceRecipes(rebuilt);
    }

    private static void addMirroredRecipe(List<RecipeHolder<?>> recipes, ResourceLocation sourceId, AbstractCookingRecipe source, ManaCookingRecipe.FurnaceKind kind, double timeMultiplier, HolderLookup.Provider registries) {
        String furnacePath = kind == ManaCookingRecipe.FurnaceKind.MANA_FORGE ? "mana_forge" : "professional";
        // For example, minecraft:iron_ingot_from_smelting_raw_iron becomes
        // dimensional_mana:compat/standard_smelting/professional/minecraft/iron_ingot_from_smelting_raw_iron.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana",
            "compat/standard_smelting/" + furnacePath + "/" + sourceId.getNamespace() + "/" + sourceId.getPath()
        );
        // A 200-tick recipe becomes 160 ticks in the forge and 60 in the professional furnace.
        // Rounding up with a minimum of 1 keeps very short times from reaching 0; for example, 1 ×
        // 0.3 becomes 1.
        int cookingTime = Math.max(1, (int) Math.ceil(source.getCookingTime() * timeMultiplier));
        ManaCookingRecipe mirrored = new ManaCookingRecipe(
            kind,
            source.getGroup(),
            source.category(),
            source.getIngredients().get(0),
            source.getResultItem(registries).copy(),
            source.getExperience(),
            cookingTime
        );
        recipes.add(new RecipeHolder<>(id, mirrored));
    }
}
