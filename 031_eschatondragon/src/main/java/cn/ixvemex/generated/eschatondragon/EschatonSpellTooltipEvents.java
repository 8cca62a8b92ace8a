/*
 * A client-side listener that hands every item tooltip event's stack and its line list to
 * EschatonSpellTooltip.inject, which edits that list in place; stacks without spell data leave the
 * list unchanged.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * 把法术注入到物品的悬浮提示里。
 *
 * 拼装细节见 {@link EschatonSpellTooltip}。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonSpellTooltipEvents {
    private EschatonSpellTooltipEvents() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        EschatonSpellTooltip.inject(stack, event.getToolTip());
    }
}
