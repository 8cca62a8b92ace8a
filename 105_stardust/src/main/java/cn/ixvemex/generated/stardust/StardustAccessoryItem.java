/*
 * Base for stardust accessories: it limits stacks to one unless asked not to, and shows a single
 * tooltip line from the subclass's tooltipKey.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public abstract class StardustAccessoryItem extends Item {
    protected StardustAccessoryItem(Item.Properties properties) {
        // The one-argument path always forces a stack size of 1.
        this(properties, true);
    }

    protected StardustAccessoryItem(Item.Properties properties, boolean stacksTo1) {
        super(stacksTo1 ? properties.m_41487_(1) : properties);
    }

    /**
     * Each subclass decides when its effect applies to the given entity.
     */
    public abstract boolean isEffectActive(LivingEntity player);

    protected abstract String tooltipKey();

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Super is not called, so this is the only tooltip line.
        tooltip.add(Component.m_237115_(tooltipKey()));
    }
}
