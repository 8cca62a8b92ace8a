/*
 * Registers JEI ingredient-information pages for a fixed list of mod items. JEI finds the class
 * through its plugin annotation and calls registerRecipes. Each listed item goes through info,
 * which builds translation keys from the item's registry path and hands the resulting text lines
 * to JEI.
 */
package cn.ixvemex.generated.eschatondragon;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * 屠龙信息：给 15 件玩法物品挂 JEI 信息页，讲清怎么拿到这件物品。
 * <p>
 * 文字来自翻译键 {@code eschaton_dragon.jei.<item_path>.<i>}。
 */
@JeiPlugin
public final class EschatonJeiPlugin implements IModPlugin {

    private static final String KEY_PREFIX = "eschaton_dragon.jei.";
    /**
     * Lines per item; the keys use indices 0 to LINES - 1, so 2 expects keys ending in .0 and .1.
     */
    private static final int LINES = 2;

    @Override
    public ResourceLocation getPluginUid() {
        // Identifier that JEI keys this plugin by.
        return ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "obtain_info");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each item added here also needs matching translation keys in the language files; without
        // them the raw key text is shown.
        info(registration, GeneratedMod.DUSTY_GEM.get());
        info(registration, GeneratedMod.FLAME_CORE.get());
        info(registration, GeneratedMod.MAGIC_GOLD_BLACKSTONE.get());
        info(registration, GeneratedMod.ERODED_FEATHER.get());
        info(registration, GeneratedMod.ILLUSORY_SCALE.get());
        info(registration, GeneratedMod.PURIFIED_CRYSTAL.get());
        info(registration, GeneratedMod.ESCHATON_WING.get());
        info(registration, GeneratedMod.RUIN_STAR.get());
        info(registration, GeneratedMod.ECHOING_SOUL.get());
        info(registration, GeneratedMod.PURE_TEAR.get());
        info(registration, GeneratedMod.CLAW_FANG_AMULET.get());
        info(registration, GeneratedMod.CAVE_DELVER_RING.get());
        info(registration, GeneratedMod.BONE_CLAW.get());
        info(registration, GeneratedMod.CALAMITY_PLUNDER_AMULET.get());
        info(registration, GeneratedMod.DIVINE_BLOOD.get());
    }

    /** 给一件物品挂 {@link #LINES} 行信息文字。 */
    private static void info(IRecipeRegistration registration, Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        Component[] lines = new Component[LINES];
        for (int i = 0; i < LINES; i++) {
            // For an item at path foo this builds eschaton_dragon.jei.foo.0 and
            // eschaton_dragon.jei.foo.1; only the path is used, not the namespace.
            lines[i] = Component.translatable(KEY_PREFIX + id.getPath() + "." + i);
        }
        registration.addIngredientInfo(item, lines);
    }
}
