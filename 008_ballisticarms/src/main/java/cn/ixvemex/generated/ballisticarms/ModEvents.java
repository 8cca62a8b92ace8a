package cn.ixvemex.generated.ballisticarms;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Combat tab listing, aim cleanup on logout, and client-side click blocking while a gun is held.
 */
@EventBusSubscriber(modid = "ballistic_arms")
public final class ModEvents {
    /**
     * Never instantiated; every handler is static and registered through the annotation.
     */
    private ModEvents() {}

    @SubscribeEvent
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the COMBAT tab is filled, with TAB_ITEMS added in their list order.
        if (event.getTabKey().equals(CreativeModeTabs.COMBAT)) {
            BallisticArms.TAB_ITEMS.forEach(event::accept);
        }
    }

    /**
     * Clears per-player aiming state keyed by UUID on disconnect, so an entry cannot outlive the
     * connection.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        GunItem.clearAiming(event.getEntity().getUUID());
    }

    /**
     * Client side only: a gun in hand cancels block and entity attacks, so left-click is not also
     * used to mine or hit; the server side always passes.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().isClientSide() && event.getEntity().getItemInHand(event.getHand()).getItem() instanceof GunItem) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // AttackEntityEvent carries no hand, so only the main hand is checked.
        if (event.getEntity().level().isClientSide() && event.getEntity().getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof GunItem) {
            event.setCanceled(true);
        }
    }

    /**
     * Client side only, like the attack handlers; a gun in the active hand cancels block and entity
     * use so the click is not sent as an interaction.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Uses BallisticArms.activeGun with the event's hand, unlike the left-click checks, which
        // test the held item's type directly.
        if (event.getLevel().isClientSide() && BallisticArms.activeGun(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide() && BallisticArms.activeGun(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }
}
