/*
 * An item whose tooltip gets one dark-purple line, built from the key passed to its constructor.
 */
package cn.ixvemex.generated.mod4a201094;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class LoreItem extends Item {
    private final String loreKey;

    public LoreItem(Properties properties, String loreKey) {
        super(properties);
        this.loreKey = loreKey;
    }

    /**
     * Appends to the list it is handed rather than replacing it, so lines added by other code
     * stay; each call adds exactly one line.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_(loreKey).m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
