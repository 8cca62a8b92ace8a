/*
 * Defines an item that adds one fixed translated tooltip line to every stack and returns true from
 * m_5812_ for every stack.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class StardustGiftItem extends Item
{
    public StardustGiftItem(final Properties properties)
    {
        super(properties);
    }

    /**
     * Stack, level and flag are ignored, so the same key is added each time.
     */
    @Override
    public void m_7373_(final ItemStack stack, final Level level, final List<Component> tooltip, final TooltipFlag flag)
    {
        tooltip.add(Component.m_237115_("tooltip.stardust.gift"));
    }

    // Always rendered with the enchantment glint.
    @Override
    public boolean m_5812_(final ItemStack stack)
    {
        return true;
    }
}
