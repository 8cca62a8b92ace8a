package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.api.event.InteractMaidEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Event bus glue for the Coachman system.
 *
 * <ul>
 *   <li><b>Unhitch</b> — the owner right-clicks the pulling maid or the cart with shears to cut
 *       the tow.
 *   <li><b>Seat denial</b> — a maid pulling a cart may not dismount it on her own.
 *   <li><b>In-wall shield</b> — a puller takes no suffocation damage while on her cart.
 * </ul>
 *
 * @see CoachmanHelper
 * @see CoachmanFlags
 */
public final class CoachmanEvents {

    /**
     * Set only while {@link #unhitch} ejects the passengers, so {@link #onMaidTryLeaveCart} lets
     * that dismount through.
     */
    private static boolean unhitching = false;

    private CoachmanEvents() {}

    /** The owner right-clicks a maid riding a cart with shears to unhitch it. */
    @SubscribeEvent
    public static void onInteractMaid(InteractMaidEvent event) {
        Player player = event.getPlayer();
        EntityMaid maid = event.getMaid();
        ItemStack stack = event.getStack();
        // The unhitch runs on the server only.
        if (player.level().isClientSide()) return;
        // Only shears trigger it; any other item, or an empty hand, falls through to normal maid
        // interaction.
        if (stack.isEmpty() || !stack.is(Items.SHEARS)) return;
        // Owner-only.
        if (!CoachmanHelper.isOwner(maid, player)) return;
        // Cancelling here stops the maid's own interaction from also running; a maid who is not on
        // a cart is left alone.
        if (maid.getVehicle() instanceof MaidCartEntity cart) {
            event.setCanceled(true);
            unhitch(maid, cart, player);
        }
    }

    /** The owner of the pulling maid right-clicks the cart with shears to unhitch it. */
    @SubscribeEvent
    public static void onRightClickCart(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        // Handles shears used on the cart itself rather than on the maid.
        if (!(event.getTarget() instanceof MaidCartEntity cart)) return;
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !stack.is(Items.SHEARS)) return;

        EntityMaid maid = cart.getPullingMaid();
        // A cart with no pulling maid cannot be unhitched this way.
        if (maid == null) return;
        Player player = event.getEntity();
        if (!CoachmanHelper.isOwner(maid, player)) return;

        // The event is cancelled before unhitching so vanilla interaction does not also happen.
        event.setCanceled(true);
        unhitch(maid, cart, player);
    }

    /**
     * Ejects every passenger, places them at the cart, clears the driver flag of each maid among
     * them and tells the player.
     */
    static void unhitch(EntityMaid primary, MaidCartEntity cart, Player player) {
        // The passengers are copied first because ejectPassengers empties the cart's live
        // passenger list.
        List<Entity> passengers = new ArrayList<>(cart.getPassengers());
        // While this flag is set, onMaidTryLeaveCart lets the dismount through. The finally block
        // resets it even if ejecting throws an exception.
        unhitching = true;
        try {
            cart.ejectPassengers();
        } finally {
            unhitching = false;
        }
        for (Entity passenger : passengers) {
            // Each passenger is placed at the cart's position after ejection.
            passenger.setPos(cart.getX(), cart.getY(), cart.getZ());
            if (passenger instanceof EntityMaid ejected) {
                // Every ejected maid gets her driver flag cleared, not only the primary one.
                CoachmanFlags.close(ejected);
            }
        }
        cart.level().playSound(null, cart.getX(), cart.getY(), cart.getZ(),
                SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 0.8f, 1.1f);
        // The action-bar message can only be sent to a server-side player.
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("touhou_maid_bell.cart.unhitched"), true);
        }
    }

    /**
     * Denies a pulling maid's dismount from her cart, except during {@link #unhitch}. If the maid
     * or the cart is gone or being removed, the dismount goes through and her driver flag is
     * cleared.
     */
    @SubscribeEvent
    public static void onMaidTryLeaveCart(EntityMountEvent event) {
        // Only dismounts are handled; mounting is never blocked here.
        if (event.isMounting()) return;
        if (unhitching) return;
        if (!(event.getEntityMounting() instanceof EntityMaid maid)) return;
        if (!(event.getEntityBeingMounted() instanceof MaidCartEntity cart)) return;
        if (maid.level().isClientSide()) return;
        // A maid or cart that is dead or removed is let off so the entity does not stay stuck, and
        // her flag is cleared.
        if (maid.isRemoved() || cart.isRemoved() || !maid.isAlive() || !cart.isAlive()) {
            CoachmanFlags.close(maid);
            return;
        }
        // Also covers an entity that has a removal reason but has not yet been reported as
        // removed.
        if (maid.getRemovalReason() != null || cart.getRemovalReason() != null) {
            CoachmanFlags.close(maid);
            return;
        }
        // A maid still pulling the cart stays seated.
        if (cart.isPuller(maid)) {
            // Cancelling keeps her seated; maids that are not pullers may leave freely.
            event.setCanceled(true);
        }
    }

    /** Clears in-wall damage for a maid pulling the cart she rides. */
    @SubscribeEvent
    public static void onHarnessedMaidHurt(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        if (!maid.isPassenger()) return;
        if (!(maid.getVehicle() instanceof MaidCartEntity cart)) return;
        // Only live maid passengers are protected, and only on the cart they ride.
        if (!CoachmanHelper.pullers(cart).contains(maid)) return;
        DamageSource source = event.getSource();
        if (source.is(DamageTypes.IN_WALL)) {
            // Only suffocation damage is zeroed; every other damage type goes through unchanged.
            event.setNewDamage(0.0f);
        }
    }
}
