/*
 * Appends four translatable lore lines to an item tooltip, building each key from the item's
 * registry path, so the text changes only through language files.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 屠龙物品注释：给物品的 tooltip 追加 4 行注释，
 * 每行挂翻译键 {@code eschaton_dragon.tooltip.<item_path>.lore.<1-4>}。
 * <p>
 * 换皮只改语言文件。
 */
public final class EschatonLore {
    /** 每件物品注释行数。 */
    public static final int LINES = 4;

    private EschatonLore() {
    }

    /** 注释键：{@code eschaton_dragon.tooltip.<item_path>.lore.<line>}。 */
    public static String key(Item item, int line) {
        return "eschaton_dragon.tooltip." + BuiltInRegistries.ITEM.getKey(item).getPath() + ".lore." + line;
    }

    /** 给 stack 追加 4 行注释。 */
    public static void appendLore(ItemStack stack, List<Component> tooltip) {
        // Lines are numbered from 1 to LINES, unlike the JEI info keys, which start at 0.
        for (int line = 1; line <= LINES; line++) {
            tooltip.add(Component.translatable(key(stack.getItem(), line)));
        }
    }
}
