// Stand-in for Fabric API's ItemTooltipCallback (1.21 form): lines added to an item's tooltip, with the
// tooltip context. The 1.20 form's call (the host's) is kept as a default that passes no context.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class, callbacks -> (stack, context, flag, lines) -> {
        for (ItemTooltipCallback callback : callbacks) {
            callback.getTooltip(stack, context, flag, lines);
        }
    });

    void getTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag flag, List<Component> lines);

    default void getTooltip(ItemStack stack, TooltipFlag flag, List<Component> lines) {
        getTooltip(stack, Item.TooltipContext.EMPTY, flag, lines);
    }
}
