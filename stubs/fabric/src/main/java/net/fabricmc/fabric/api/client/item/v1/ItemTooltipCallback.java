// Stand-in for Fabric API's ItemTooltipCallback (1.20 form): lines added to an item's tooltip.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class, callbacks -> (stack, flag, lines) -> {
        for (ItemTooltipCallback callback : callbacks) {
            callback.getTooltip(stack, flag, lines);
        }
    });

    void getTooltip(ItemStack stack, TooltipFlag flag, List<Component> lines);
}
