/*
 * Hooks the Assembly Table into JEI, which finds this class through its annotation and calls the
 * registration methods in its own fixed order, with categories before recipes. registerCategories
 * builds the AssemblyRecipeCategory with JEI's GUI helper. registerRecipes fills that category's
 * TYPE with every entry from AssemblyRecipes.all() and attaches translated info pages to twelve
 * material and module items. registerRecipeCatalysts makes the Assembly Table item lead to the
 * category. The category and the recipes are matched only through AssemblyRecipeCategory.TYPE, so
 * both must use that same value.
 */
package cn.ixvemex.generated.wasd323232.client.jei;

import cn.ixvemex.generated.wasd323232.inventory.AssemblyRecipes;
import cn.ixvemex.generated.wasd323232.item.ModItems;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * JEI entry point. Registers the {@link AssemblyRecipeCategory} with its recipes and catalyst,
 * plus info pages for the vehicle's parts.
 */
@JeiPlugin
public final class VillagerVehicleJeiPlugin implements IModPlugin {

    /**
     * Identifies this plugin to JEI, so it must differ from the id of every other installed
     * plugin.
     */
    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("villager_vehicle", "assembly_table");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The GUI helper can only be reached through the registration object, so the category is
        // created here. The category builds its icon and arrow from that helper.
        registration.addRecipeCategories(new AssemblyRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // These entries are shown with the layout from AssemblyRecipeCategory because both use
        // TYPE as their key.
        registration.addRecipes(AssemblyRecipeCategory.TYPE, AssemblyRecipes.all());

        // Info text describing each of the system's parts.
        registration.addIngredientInfo(new ItemStack(ModItems.VILLAGER_MATERIAL.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.villager_material.info"));
        // Each info page is looked up by a translation key. If the language files have no entry
        // for that key, the raw key is shown instead of text.
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_GREEN_ROBE.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_green_robe.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_ARMED_OUTFIT.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_armed_outfit.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_WHITE_ROBE.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_white_robe.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_EXPRESSION.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_expression.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_CRYING_FACE.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_crying_face.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_BEARD.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_beard.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_SEAT_FRAME.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_seat_frame.info"));
        // The boat seat frame uses the seat frame's key, so both items show the same info text.
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_BOAT_SEAT_FRAME.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_seat_frame.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_UFO.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_ufo.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_UFO_CORE.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_ufo_core.info"));
        registration.addIngredientInfo(new ItemStack(ModItems.MODULE_SOUND.get()),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.villager_vehicle.module_sound.info"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Marks the Assembly Table item as the workstation for TYPE, so looking up its uses in JEI
        // lists the assembly recipes.
        registration.addRecipeCatalyst(new ItemStack(ModItems.ASSEMBLY_TABLE.get()),
                AssemblyRecipeCategory.TYPE);
    }
}
