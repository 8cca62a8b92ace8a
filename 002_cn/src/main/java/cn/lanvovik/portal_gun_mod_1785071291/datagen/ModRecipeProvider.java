/*
 * Generates the mod's crafting recipes during data generation. buildRecipes creates each shaped or
 * shapeless recipe, gives it an unlock criterion tied to owning a key ingredient, and saves it
 * into the RecipeOutput under an explicit id in the mod namespace. The recipes form chains, so
 * items made here feed later ones: vanilla materials give permanganic anhydride, which with ender
 * powder gives teleport fluid. Teleport fluid leads on to teleport balls and golden teleport
 * fluid. A dispenser and a comparator give the launch stabilizer, which all four portal gun
 * recipes need, and two surgery bases plus a comparator give the surgery table.
 */
package cn.lanvovik.portal_gun_mod_1785071291.datagen;

import cn.lanvovik.portal_gun_mod_1785071291.block.ModBlocks;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.conditions.IConditionBuilder;

/**
 * Extends the vanilla recipe provider for its has(...) criteria and its saving. IConditionBuilder
 * adds helpers for load conditions, but every recipe here is saved without a condition.
 */
public class ModRecipeProvider extends RecipeProvider implements IConditionBuilder {

    /**
     * The registries future comes from the data generator and is handed straight to
     * RecipeProvider, which resolves it before recipes are built.
     */
    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Ids must be unique, which is why the two teleport fluid recipes are saved as teleport_fluid
     * and teleport_fluid_from_ball. In shapeless recipes each requires call with the same item
     * counts once, so the battery needs two iron ingots and the surgery table needs two bases.
     * Worked chain: one teleport fluid plus one slime ball makes 2 teleport balls, and each ball
     * plus a glass bottle makes one fluid back, so a fluid, a slime ball and two bottles end as
     * two fluids. Spaces in shaped patterns are empty slots, and the two-row anhydride pattern can
     * sit in either vertical position.
     */
    @Override
    protected void buildRecipes(RecipeOutput recipeOutput) {
        // 高锰酸酐：烈焰粉×2 + 紫水晶碎片×1 + 火药×2 + 玻璃瓶×1（"B A B / G W G"）
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.PERMANGANIC_ANHYDRIDE.get())
                .pattern("BAB")
                .pattern("GWG")
                .define('B', Items.BLAZE_POWDER)
                .define('A', Items.AMETHYST_SHARD)
                .define('G', Items.GUNPOWDER)
                .define('W', Items.GLASS_BOTTLE)
                .unlockedBy("has_blaze_powder", has(Items.BLAZE_POWDER))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "permanganic_anhydride"));

        // 传送液：高锰酸酐 + 末影粉 -> 传送液
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.TELEPORT_FLUID.get())
                .requires(ModItems.PERMANGANIC_ANHYDRIDE.get())
                .requires(ModItems.ENDER_POWDER.get())
                .unlockedBy("has_permanganic_anhydride", has(ModItems.PERMANGANIC_ANHYDRIDE.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "teleport_fluid"));

        // 发射稳定器：发射器 + 红石比较器 -> 稳定器
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.LAUNCH_STABILIZER.get())
                .requires(Items.DISPENSER)
                .requires(Items.COMPARATOR)
                .unlockedBy("has_dispenser", has(Items.DISPENSER))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "launch_stabilizer"));

        // 传送枪 C137：" W " / "IIL" / "IB "
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.PORTAL_GUN.get())
                .pattern(" W ")
                .pattern("IIL")
                .pattern("IB ")
                .define('W', Items.GLASS_BOTTLE)
                .define('I', Items.IRON_INGOT)
                .define('L', ModItems.LAUNCH_STABILIZER.get())
                .define('B', Items.STONE_BUTTON)
                .unlockedBy("has_launch_stabilizer", has(ModItems.LAUNCH_STABILIZER.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_gun_c137"));

        // 传送枪 Prime：" W " / "IIL" / "IBI"
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.PORTAL_GUN_PRIME.get())
                .pattern(" W ")
                .pattern("IIL")
                .pattern("IBI")
                .define('W', Items.GLASS_BOTTLE)
                .define('I', Items.IRON_INGOT)
                .define('L', ModItems.LAUNCH_STABILIZER.get())
                .define('B', Items.STONE_BUTTON)
                .unlockedBy("has_launch_stabilizer", has(ModItems.LAUNCH_STABILIZER.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_gun_prime"));

        // 邪恶莫蒂传送枪：" W " / "GGL" / "IB "
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.PORTAL_GUN_EVIL_MORTY.get())
                .pattern(" W ")
                .pattern("GGL")
                .pattern("IB ")
                .define('W', Items.GLASS_BOTTLE)
                .define('G', Items.GOLD_INGOT)
                .define('I', Items.IRON_INGOT)
                .define('L', ModItems.LAUNCH_STABILIZER.get())
                .define('B', Items.STONE_BUTTON)
                .unlockedBy("has_launch_stabilizer", has(ModItems.LAUNCH_STABILIZER.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_gun_evil_morty"));

        // 传送枪 Jr：" W " / " IL" / "IB "
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.PORTAL_GUN_JR.get())
                .pattern(" W ")
                .pattern(" IL")
                .pattern("IB ")
                .define('W', Items.GLASS_BOTTLE)
                .define('I', Items.IRON_INGOT)
                .define('L', ModItems.LAUNCH_STABILIZER.get())
                .define('B', Items.STONE_BUTTON)
                .unlockedBy("has_launch_stabilizer", has(ModItems.LAUNCH_STABILIZER.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_gun_jr"));

        // 传送球 *2：slime_ball + teleport_fluid -> 2 传送球
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.TELEPORT_BALL.get(), 2)
                .requires(ModItems.TELEPORT_FLUID.get())
                .requires(Items.SLIME_BALL)
                .unlockedBy("has_teleport_fluid", has(ModItems.TELEPORT_FLUID.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "teleport_ball"));

        // 传送液：传送球 + 玻璃瓶 -> 传送液
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.TELEPORT_FLUID.get())
                .requires(ModItems.TELEPORT_BALL.get())
                .requires(Items.GLASS_BOTTLE)
                .unlockedBy("has_teleport_ball", has(ModItems.TELEPORT_BALL.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "teleport_fluid_from_ball"));

        // 黄金传送液：传送液 + 血水 -> 黄金传送液
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.GOLDEN_TELEPORT_FLUID.get())
                .requires(ModItems.TELEPORT_FLUID.get())
                .requires(ModItems.BLOOD_WATER.get())
                .unlockedBy("has_teleport_fluid", has(ModItems.TELEPORT_FLUID.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "golden_teleport_fluid"));

        // 电池：铁锭 + 红石 + 铁锭 -> 电池
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.BATTERY.get())
                .requires(Items.IRON_INGOT)
                .requires(Items.REDSTONE)
                .requires(Items.IRON_INGOT)
                .unlockedBy("has_redstone", has(Items.REDSTONE))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "battery"));

        // 手术台底座：铁块 × 2 -> 手术台底座
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.SURGERY_BASE.get())
                .requires(Items.IRON_BLOCK)
                .requires(Items.IRON_BLOCK)
                .unlockedBy("has_iron_block", has(Items.IRON_BLOCK))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "surgery_base"));

        // 手术台：2 手术台底座 + 红石比较器 -> 手术台
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModBlocks.SURGERY_TABLE.get())
                .requires(ModItems.SURGERY_BASE.get())
                .requires(ModItems.SURGERY_BASE.get())
                .requires(Items.COMPARATOR)
                .unlockedBy("has_surgery_base", has(ModItems.SURGERY_BASE.get()))
                .save(recipeOutput, ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "surgery_table"));
    }
}
