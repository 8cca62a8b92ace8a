/*
 * An item whose only behaviour is one gray tooltip line, translated from the key given at
 * construction.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A goblin keepsake with one tooltip line of lore. */
public final class LoreItem extends Item {
    /**
     * Holds a translation key, not display text; the client resolves it when it builds the
     * tooltip.
     */
    private final String key;

    public LoreItem(Properties properties, String key) { super(properties); this.key = key; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(key).withStyle(ChatFormatting.GRAY));
    }
}
