/*
 * Intercepts right clicks on the game event bus so that an eligible held item starts a remote cast
 * instead of its normal use. Both handlers filter through shouldHandle, cancel the vanilla action
 * with SUCCESS, and call start, which hands the server player and level to
 * RemoteVictoryCaster.beginCharge. Before that, the block handler lets interactable blocks keep
 * their normal behaviour.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "mod_47ef859b", bus = EventBusSubscriber.Bus.GAME)
public final class RemoteVictoryInteractEvents {

    private RemoteVictoryInteractEvents() {
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!shouldHandle(event.getLevel(), event.getEntity(), event.getHand(),
                event.getItemStack())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        start(event);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!shouldHandle(event.getLevel(), event.getEntity(), event.getHand(),
                event.getItemStack())) {
            return;
        }
        // Returning before any cancel lets chests, doors and the other interactable blocks work
        // normally even with an eligible item in hand.
        if (RemoteVictoryCaster.isInteractableBlock(event.getLevel(), event.getPos())) {
            return;
        }
        // Block use and item use are both denied on top of the cancel, so neither the clicked
        // block nor the item's own use runs.
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        start(event);
    }

    /**
     * Rejects the client side and non-server players, then requires the ability to be enabled, an
     * eligible item, no item in use, no holding flag and no cooldown; beginCharge applies further
     * checks afterwards.
     */
    private static boolean shouldHandle(Level level, net.minecraft.world.entity.player.Player player,
            InteractionHand hand, ItemStack stack) {
        if (level.isClientSide() || !(player instanceof ServerPlayer)
                || !RemoteVictoryState.isEnabled(player)) {
            return false;
        }
        return RemoteVictoryCaster.isEligibleMedium(stack)
                && !player.isUsingItem()
                && !RemoteVictoryCaster.isHolding(player.getUUID())
                && !RemoteVictoryCaster.isOnCooldown(player);
    }

    private static void start(PlayerInteractEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        RemoteVictoryCaster.beginCharge(level, player, event.getHand());
    }

    /**
     * Public entry for ending a hold; it does nothing unless the player is a server player in a
     * server level.
     */
    public static void release(net.minecraft.world.entity.player.Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        RemoteVictoryCaster.releaseCharge(level, serverPlayer);
    }
}
