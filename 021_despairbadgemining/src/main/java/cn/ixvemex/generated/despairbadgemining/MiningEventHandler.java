/*
 * Lifts another listener's cancellation of a player's break-speed event while the player wears
 * either of two enigmaticaddons curios. For each cancelled event it looks up both items in the
 * registry, searches the player's Curios inventory for either, and un-cancels on a match.
 */
package cn.ixvemex.generated.despairbadgemining;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

final class MiningEventHandler {
    private static final ResourceLocation ADVENTURE_CHARM =
            ResourceLocation.fromNamespaceAndPath("enigmaticaddons", "adventure_charm");
    private static final ResourceLocation DESPAIR_INSIGNIA =
            ResourceLocation.fromNamespaceAndPath("enigmaticaddons", "despair_insignia");

    // Runs last and re-enables mining that was cancelled while one of the badges is worn.
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void restoreBadgeMining(PlayerEvent.BreakSpeed event) {
        // Uncancelled events have nothing to restore, so the registry and inventory lookups are
        // skipped.
        if (!event.isCanceled()) {
            return;
        }

        Item adventureCharm = ForgeRegistries.ITEMS.getValue(ADVENTURE_CHARM);
        Item despairInsignia = ForgeRegistries.ITEMS.getValue(DESPAIR_INSIGNIA);
        // If either id is missing from the item registry, the event stays cancelled.
        if (!ForgeRegistries.ITEMS.containsKey(ADVENTURE_CHARM) || !ForgeRegistries.ITEMS.containsKey(DESPAIR_INSIGNIA)) {
            return;
        }

        // A player with no Curios inventory counts as not wearing either badge.
        boolean wearingAffectedBadge = CuriosApi.getCuriosInventory(event.getEntity())
                .map(inventory -> inventory.findFirstCurio(stack -> stack.m_150930_(adventureCharm)
                        || stack.m_150930_(despairInsignia)).isPresent())
                .orElse(false);
        if (wearingAffectedBadge) {
            // Only the cancel flag changes here; the break speed stays as earlier listeners left
            // it.
            event.setCanceled(false);
        }
    }
}
