/*
 * Turns a flint-and-steel right-click on the server into a portal ignition attempt through
 * PortalMechanics.tryIgnite. It tries the block in front of the clicked face first, then each of
 * the six neighbours of the clicked block. On the first success it damages the item unless the
 * player can build instantly, plays the use sound and cancels the event. Cancelling stops the
 * normal item use from also running on that click.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class PortalEvents {
    private PortalEvents() {
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Try the clicked face first, then every neighbour of the clicked block.
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getItemStack().is(Items.FLINT_AND_STEEL)) {
            return;
        }
        BlockPos clicked = event.getPos();
        BlockPos intended = clicked.relative(event.getFace());
        boolean success = PortalMechanics.tryIgnite(level, intended);
        if (!success) {
            // The intended position is one of these six neighbours, so it is tried again here and
            // simply fails a second time.
            for (Direction side : Direction.values()) {
                if (PortalMechanics.tryIgnite(level, clicked.relative(side))) {
                    success = true;
                    break;
                }
            }
        }
        if (!success) {
            return;
        }
        if (!event.getEntity().getAbilities().instabuild) {
            EquipmentSlot slot = event.getHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND
                : EquipmentSlot.OFFHAND;
            // The slot matches the hand that was used, so the break animation and unequip apply to
            // the item actually held.
            event.getItemStack().hurtAndBreak(1, event.getEntity(), slot);
        }
        level.playSound(null, clicked, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0F, 1.2F);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
