/*
 * Adds a JEI information page to every item stack whose decor rule gives more than 0 points,
 * listing its points and how many count at most. A maximum of 1,000,000 or more, including the
 * default Integer.MAX_VALUE, is shown as unlimited. Rules are loaded before the ingredient list is
 * walked.
 */
package cn.ixvemex.generated.generatedmod;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class DecorJeiPlugin implements IModPlugin {
    /**
     * JEI uses this id to tell this plugin apart from others.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("more_than_decoration", "decor_jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        DecorPointRules.ensureLoaded();
        for (ItemStack stack : registration.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK)) {
            DecorPointRules.Rule rule = DecorPointRules.ruleForItem(stack);
            if (rule.points() <= 0) {
                continue;
            }
            String max = rule.maximumCount() >= 1_000_000 ? "无限" : Integer.toString(rule.maximumCount());
            registration.addIngredientInfo(stack, VanillaTypes.ITEM_STACK,
                Component.literal("装饰点数：" + rule.points()),
                Component.literal("最大计入数：" + max)
            );
        }
    }
}
