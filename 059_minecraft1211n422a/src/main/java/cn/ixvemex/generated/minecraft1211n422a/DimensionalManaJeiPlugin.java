/*
 * Registers this mod with JEI. It declares four recipe types, builds their display categories,
 * supplies recipe lists to them and marks which mod items act as catalysts. Grinder and processor
 * recipes come from static lists, with enchant-book previews appended to the processor list. The
 * two cooking types are pulled from the live recipe manager of the client level or the running
 * server, keeping only this mod's recipes outside compat/. The category classes read the public
 * type constants declared here.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@JeiPlugin
public final class DimensionalManaJeiPlugin implements IModPlugin {
  private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "jei_plugin");
  /**
   * The categories pass these types to AbstractRecipeCategory. Both cooking types share the
   * ManaCookingRecipe class and differ only by path.
   */
  public static final RecipeType<GrinderRecipes.Recipe> GRINDER_TYPE = RecipeType.create("dimensional_mana", "grinding", GrinderRecipes.Recipe.class);
  public static final RecipeType<CrystalProcessorBlockEntity.ProcessRecipe> CRYSTAL_PROCESSING_TYPE =
      RecipeType.create("dimensional_mana", "crystal_processing", CrystalProcessorBlockEntity.ProcessRecipe.class);
  public static final RecipeType<ManaCookingRecipe> MANA_FORGE_TYPE =
      RecipeType.create("dimensional_mana", "mana_forge_smelting", ManaCookingRecipe.class);
  public static final RecipeType<ManaCookingRecipe> PROFESSIONAL_TYPE =
      RecipeType.create("dimensional_mana", "professional_smelting", ManaCookingRecipe.class);

  @Override
  public ResourceLocation getPluginUid() {
    return UID;
  }

  @Override
  public void registerCategories(IRecipeCategoryRegistration registration) {
    IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
    registration.addRecipeCategories(
        new DimensionalManaJeiCategories.GrinderCategory(guiHelper),
        new DimensionalManaJeiCategories.CrystalProcessorCategory(guiHelper),
        new DimensionalManaJeiCategories.CookingCategory(guiHelper, MANA_FORGE_TYPE, "jei.dimensional_mana.mana_forge", "mana_forge"),
        new DimensionalManaJeiCategories.CookingCategory(
            guiHelper,
            PROFESSIONAL_TYPE,
            "jei.dimensional_mana.professional_furnace",
            "professional_crystal_furnace"));
  }

  @Override
  public void registerRecipes(IRecipeRegistration registration) {
    registration.addRecipes(GRINDER_TYPE, GrinderRecipes.all());
    // Copies the list from recipes() into a new ArrayList, so the preview recipes can be appended
    // without changing the original list.
    List<CrystalProcessorBlockEntity.ProcessRecipe> processorRecipes = new ArrayList<>(CrystalProcessorBlockEntity.recipes());
    processorRecipes.addAll(EnchantBookUpgrade.previews());
    registration.addRecipes(CRYSTAL_PROCESSING_TYPE, processorRecipes);
    // If no recipe manager can be reached, these register empty lists.
    registration.addRecipes(MANA_FORGE_TYPE, ownCookingRecipes(GeneratedMod.MANA_FORGE_RECIPE_TYPE.get()));
    registration.addRecipes(PROFESSIONAL_TYPE, ownCookingRecipes(GeneratedMod.PROFESSIONAL_RECIPE_TYPE.get()));
  }

  @Override
  public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
    // The mana forge and the professional furnace also act as catalysts for vanilla smelting, in
    // addition to their own types below.
    registration.addRecipeCatalyst(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("mana_forge").get()), RecipeTypes.SMELTING);
    registration.addRecipeCatalyst(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("professional_crystal_furnace").get()), RecipeTypes.SMELTING);
    // Each of the six grinder tiers is a catalyst for the same grinding type.
    for (String grinder : List.of("wooden_grinder", "stone_grinder", "golden_grinder", "iron_grinder", "diamond_grinder", "netherite_grinder")) {
      registration.addRecipeCatalyst(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get(grinder).get()), GRINDER_TYPE);
    }
    registration.addRecipeCatalyst(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("crystal_processor").get()), CRYSTAL_PROCESSING_TYPE);
    registration.addRecipeCatalyst(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("mana_forge").get()), MANA_FORGE_TYPE);
    registration.addRecipeCatalyst(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("professional_crystal_furnace").get()), PROFESSIONAL_TYPE);
  }

  /**
   * Gets every recipe of the given vanilla recipe type, keeps this mod's own recipes, and unwraps
   * the holders into bare recipes for JEI. It returns an empty list when there is no manager.
   */
  private static List<ManaCookingRecipe> ownCookingRecipes(net.minecraft.world.item.crafting.RecipeType<ManaCookingRecipe> type) {
    RecipeManager manager = recipeManager();
    if (manager == null) {
      return List.of();
    }
    return manager.getAllRecipesFor(type).stream()
        .filter(DimensionalManaJeiPlugin::isOwnRecipe)
        .map(RecipeHolder::value)
        .toList();
  }

  // Only this mod's recipes, excluding those under compat/
  private static boolean isOwnRecipe(RecipeHolder<?> holder) {
    ResourceLocation id = holder.id();
    return id.getNamespace().equals("dimensional_mana") && !id.getPath().startsWith("compat/");
  }

  /**
   * Checks the client dist first, so client classes are touched only on a client. Otherwise, or
   * when no level is loaded, it uses the running server, and it returns null if no server exists.
   */
  private static RecipeManager recipeManager() {
    if (FMLEnvironment.dist == Dist.CLIENT) {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft != null && minecraft.level != null) {
        return minecraft.level.getRecipeManager();
      }
    }
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    return server == null ? null : server.getRecipeManager();
  }
}
