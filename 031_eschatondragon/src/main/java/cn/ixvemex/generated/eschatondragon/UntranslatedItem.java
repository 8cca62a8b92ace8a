/*
 * Defines a single-stack item whose shown name is its raw registry id instead of a translated
 * name, with tooltip lines added by EschatonLore.appendLore.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class UntranslatedItem extends Item {
    public UntranslatedItem(Properties properties) {
        // stacksTo(1) is applied on top of the properties passed in.
        super(properties.stacksTo(1));
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal(BuiltInRegistries.ITEM.getKey(this).toString());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        EschatonLore.appendLore(stack, tooltipComponents);
    }
}
