/*
 * Defines the JEI display layouts for three kinds of machine recipe: grinding, crystal processing
 * and mana cooking. Each nested category passes its recipe type, translated title, item icon, and
 * fixed width and height to AbstractRecipeCategory. JEI then calls setRecipe to place the input
 * and output slots, and createRecipeExtras to add the arrow and the text lines. Shared helpers
 * build icon stacks from the mod item map by id and turn tick counts into seconds text. The
 * crystal processor category also expands ids starting with '#' into lists of candidate stacks, so
 * that one slot can cycle through alternatives.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class DimensionalManaJeiCategories {
  private DimensionalManaJeiCategories() {
  }

  /**
   * Builds a stack of one item from the mod item registered under id, so callers that need another
   * count build the ItemStack themselves.
   */
  private static ItemStack modStack(String id) {
    return new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get(id).get());
  }

  /**
   * Converts game ticks to seconds at 20 ticks per second. Whole values print without a decimal
   * point and all others with one decimal place in the root locale. For example, 100 ticks gives
   * "5" and 130 ticks gives "6.5".
   */
  private static String seconds(int ticks) {
    double value = ticks / 20D;
    if (value == Math.floor(value)) {
      return Long.toString((long)value);
    }
    return String.format(Locale.ROOT, "%.1f", value);
  }

  /**
   * Shows a grinder recipe as an input slot, an arrow and an output slot in a 100 by 62 area, with
   * the time and tier text underneath.
   */
  public static final class GrinderCategory extends AbstractRecipeCategory<GrinderRecipes.Recipe> {
    public GrinderCategory(IGuiHelper guiHelper) {
      super(
          DimensionalManaJeiPlugin.GRINDER_TYPE,
          Component.translatable("jei.dimensional_mana.grinder"),
          guiHelper.createDrawableItemStack(modStack("iron_grinder")),
          100,
          62);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, GrinderRecipes.Recipe recipe, IFocusGroup focuses) {
      // Both stacks are copied, so JEI holds stacks separate from the ones stored in the recipe.
      builder.addInputSlot(8, 14).setStandardSlotBackground().addItemStack(recipe.input().copy());
      builder.addOutputSlot(68, 14).setOutputSlotBackground().addItemStack(recipe.output().copy());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, GrinderRecipes.Recipe recipe, IFocusGroup focuses) {
      builder.addRecipeArrow().setPosition(34, 13);
      builder.addText(Component.translatable("jei.dimensional_mana.grinder_time"), 4, 40);
      // The tier is shown one-based, so a recipe with tier 0 reads as tier 1.
      builder.addText(Component.translatable("jei.dimensional_mana.grinder_tier", recipe.tier() + 1), 4, 50);
    }
  }

  /**
   * Lays out the inputs in a 3x3 grid and up to four outputs in a row to its right, with the
   * process time and mana cost below.
   */
  public static final class CrystalProcessorCategory extends AbstractRecipeCategory<CrystalProcessorBlockEntity.ProcessRecipe> {
    public CrystalProcessorCategory(IGuiHelper guiHelper) {
      super(
          DimensionalManaJeiPlugin.CRYSTAL_PROCESSING_TYPE,
          Component.translatable("jei.dimensional_mana.crystal_processor"),
          guiHelper.createDrawableItemStack(modStack("crystal_processor")),
          168,
          78);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CrystalProcessorBlockEntity.ProcessRecipe recipe, IFocusGroup focuses) {
      // An empty pattern marks a shapeless recipe: inputs fill the grid in list order, and each
      // keeps its own count.
      if (recipe.pattern().isEmpty()) {
        builder.setShapeless();
        int index = 0;
        for (CrystalProcessorBlockEntity.IngredientStack ingredient : recipe.inputs()) {
          // The index maps to a grid cell, with column index % 3 and row index / 3, at 18-pixel
          // spacing. For example, index 4 lands at (24, 24), the centre cell.
          builder.addInputSlot(6 + (index % 3) * 18, 6 + (index / 3) * 18)
              .setStandardSlotBackground()
              .addItemStacks(ingredientStacks(ingredient.itemId(), ingredient.count()));
          index++;
        }
      } else {
        // A shaped pattern is read as nine cells, one per grid slot, so it must hold at least nine
        // entries. Blank cells get no slot, and each filled cell shows a count of one.
        for (int index = 0; index < 9; index++) {
          String id = recipe.pattern().get(index);
          if (!id.isBlank()) {
            builder.addInputSlot(6 + (index % 3) * 18, 6 + (index / 3) * 18)
                .setStandardSlotBackground()
                .addItemStacks(ingredientStacks(id, 1));
          }
        }
      }
      // Outputs sit in one row at these x positions, and any output past the fourth is not shown.
      int[] outputX = {86, 108, 130, 152};
      for (int index = 0; index < recipe.outputs().size() && index < outputX.length; index++) {
        CrystalProcessorBlockEntity.OutputStack output = recipe.outputs().get(index);
        builder.addOutputSlot(outputX[index], 22)
            .setOutputSlotBackground()
            .addItemStack(CrystalProcessorBlockEntity.stackOf(output, registries()));
      }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, CrystalProcessorBlockEntity.ProcessRecipe recipe, IFocusGroup focuses) {
      builder.addRecipeArrow().setPosition(64, 21);
      // Process time goes through seconds(), while the mana cost is passed as the raw number.
      builder.addText(Component.translatable("jei.dimensional_mana.process_time", seconds(recipe.processTicks())), 6, 58);
      builder.addText(Component.translatable("jei.dimensional_mana.mana_cost", recipe.manaCost()), 6, 68);
    }

    /**
     * Prefers the registry access of the client world and falls back to that of the running
     * server. It returns null when neither exists.
     */
    private static HolderLookup.Provider registries() {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft != null && minecraft.level != null) {
        return minecraft.level.registryAccess();
      }
      MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
      return server == null ? null : server.registryAccess();
    }

    /**
     * Turns a pattern or input id into the stacks that JEI cycles through in one slot. Ids
     * starting with '#' name groups expanded from mod enums and id lists. Ids in the minecraft
     * namespace go to the vanilla item registry, and any other id is looked up as a mod item. A
     * null or blank id yields an empty list.
     */
    private static List<ItemStack> ingredientStacks(String id, int count) {
      if (id == null || id.isBlank()) {
        return List.of();
      }
      // Crosses every fragment grade with every element and every school. These stacks keep a
      // count of one and ignore the count argument.
      if ("#magic_fragment".equals(id)) {
        List<ItemStack> stacks = new ArrayList<>();
        for (String grade : GeneratedMod.FRAGMENT_GRADES) {
          for (ElementType element : ElementType.values()) {
            stacks.add(modStack(element.fragmentId(grade)));
          }
          for (String school : GeneratedMod.SCHOOL_IDS) {
            stacks.add(modStack(grade + "_" + school + "_school_fragment"));
          }
        }
        return stacks;
      }
      if (id.startsWith("#element_fragment:")) {
        String elementId = id.substring("#element_fragment:".length());
        List<ItemStack> stacks = new ArrayList<>();
        // The text after the colon is the element id. Each of these four grades yields one
        // fragment with the requested count.
        for (String grade : List.of("lesser", "medium", "advanced", "supreme")) {
          String fragmentId = "arcane".equals(elementId) ? grade + "_arcane_fragment" : grade + "_" + elementId + "_fragment";
          stacks.add(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get(fragmentId).get(), count));
        }
        return stacks;
      }
      if ("#special_element_fragment".equals(id)) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ElementType element : ElementType.values()) {
          stacks.add(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get(element.fragmentId("special")).get(), count));
        }
        return stacks;
      }
      if ("#special_school_fragment".equals(id)) {
        List<ItemStack> stacks = new ArrayList<>();
        for (String school : GeneratedMod.SCHOOL_IDS) {
          stacks.add(new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("special_" + school + "_school_fragment").get(), count));
        }
        return stacks;
      }
      // Adds every ElementType crystal, then the arcane crystal, which is appended separately
      // after the loop; the count argument is not applied.
      if ("#element_crystal".equals(id)) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ElementType element : ElementType.values()) {
          stacks.add(modStack(element.id() + "_element_crystal"));
        }
        stacks.add(modStack("arcane_element_crystal"));
        return stacks;
      }
      if ("#element_crystal_dust".equals(id)) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ElementalSlimeVariant variant : ElementalSlimeVariant.values()) {
          // Slime variants with no registered powder item are skipped rather than looked up
          // further.
          DeferredItem<?> holder = GeneratedMod.MOD_ITEMS.get(variant.powderId());
          if (holder != null) {
            stacks.add(new ItemStack((ItemLike) holder.get(), count));
          }
        }
        return stacks;
      }
      // Both book ids display a plain enchanted book stack, with no enchantment attached.
      if ("#enchanted_book".equals(id)) {
        return List.of(new ItemStack(Items.ENCHANTED_BOOK, count));
      }
      if ("#enchanted_book_thorns_3".equals(id)) {
        return List.of(new ItemStack(Items.ENCHANTED_BOOK, count));
      }
      // Adds one skill manual per Qi ability, each with a count of one.
      if ("#qi_skill_book".equals(id)) {
        List<ItemStack> stacks = new ArrayList<>();
        for (QiProgression.Ability ability : QiProgression.Ability.values()) {
          stacks.add(modStack(ability.manualId()));
        }
        return stacks;
      }
      // Ids in the minecraft namespace are parsed and resolved through the vanilla item registry,
      // and every other id is used as a mod item key.
      ItemStack stack = id.startsWith("minecraft:")
          ? new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count)
          : new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get(id).get(), count);
      return List.of(stack);
    }
  }

  /**
   * One class serves both mana cooking recipe types. The caller supplies the JEI type, the title
   * key and the icon item id, so the same layout is registered twice.
   */
  public static final class CookingCategory extends AbstractRecipeCategory<ManaCookingRecipe> {
    public CookingCategory(IGuiHelper guiHelper, RecipeType<ManaCookingRecipe> recipeType, String titleKey, String iconItem) {
      super(
          recipeType,
          Component.translatable(titleKey),
          guiHelper.createDrawableItemStack(modStack(iconItem)),
          110,
          62);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ManaCookingRecipe recipe, IFocusGroup focuses) {
      // The recipe must have at least one ingredient, and only the first one is displayed.
      builder.addInputSlot(8, 14)
          .setStandardSlotBackground()
          .addIngredients(recipe.getIngredients().get(0));
      // The result is read without a registry lookup and copied, so JEI holds a separate stack.
      builder.addOutputSlot(62, 14)
          .setOutputSlotBackground()
          .addItemStack(recipe.getResultItem(null).copy());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, ManaCookingRecipe recipe, IFocusGroup focuses) {
      builder.addRecipeArrow().setPosition(34, 13);
      builder.addText(Component.translatable("jei.dimensional_mana.process_time", seconds(recipe.getCookingTime())), 6, 40);
      builder.addText(Component.translatable("jei.dimensional_mana.cooking_fuel"), 6, 50);
    }
  }
}
