/*
 * Strips the main-hand or off-hand item's modifiers while ONEHAND_DISABLE_ATTRIBUTES is on and
 * WeaponPolicy blocks that hand, and restores them once it no longer does. reconcile compares the
 * wanted state with a bitmask of the hands it stripped last time, then calls HandSlotSwap.apply to
 * remove or re-add modifiers. That mask is kept per UUID on the server and in one static field on
 * the client. reconcile runs on every server player tick and before every HandSlotSwap.swapIn.
 * isSuppressed lets apply refuse to re-add modifiers for a stripped hand.
 */
package cn.ixvemex.generated.mod28dd4a60;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "better_dualcombat")
public final class OnehandAttributes {
    /**
     * Bit flags for the mask: 1 means the main hand is stripped and 2 the off hand, so both
     * stripped gives 3.
     */
    private static final int MAIN = 1;
    private static final int OFF = 2;
    private static final Map<UUID, Integer> SERVER_MASKS = new HashMap<>();
    private static int clientMask = 0;

    private OnehandAttributes() {
    }

    public static boolean attributesDisabledEnabled() {
        return Boolean.TRUE.equals(DualWieldConfig.ONEHAND_DISABLE_ATTRIBUTES.get());
    }

    public static boolean suppresses(Player player, EquipmentSlot slot) {
        if (!attributesDisabledEnabled()) {
            return false;
        }
        return slot == EquipmentSlot.MAINHAND ? WeaponPolicy.mainhandBlocked(player) : WeaponPolicy.offhandBlocked(player);
    }

    /**
     * Only the exact stack object now in that hand matches (== identity), so any other stack, even
     * one with equal contents, is never suppressed.
     */
    public static boolean isSuppressed(Player player, ItemStack stack, EquipmentSlot slot) {
        if (stack.m_41619_()) {
            return false;
        }
        ItemStack inHand = slot == EquipmentSlot.MAINHAND ? player.m_21205_() : player.m_21206_();
        return stack == inHand && suppresses(player, slot);
    }

    // Removes or restores hand item modifiers so they match which hands are currently blocked.
    public static void reconcile(Player player) {
        boolean wantMain = attributesDisabledEnabled() && WeaponPolicy.mainhandBlocked(player);
        boolean wantOff = attributesDisabledEnabled() && WeaponPolicy.offhandBlocked(player);
        boolean client = isClientSide(player);
        int previous = client ? clientMask : SERVER_MASKS.getOrDefault(player.m_20148_(), 0);
        // Fast path when nothing was stripped and nothing needs stripping. A hand that stays
        // blocked is stripped again on every call, which is harmless because apply only removes
        // modifiers that are present.
        if (previous == 0 && !wantMain && !wantOff) {
            return;
        }
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        if (wantMain) {
            HandSlotSwap.apply(player, main, EquipmentSlot.MAINHAND, false);
        } else if ((previous & MAIN) != 0) {
            HandSlotSwap.apply(player, main, EquipmentSlot.MAINHAND, true);
        }
        if (wantOff) {
            HandSlotSwap.apply(player, off, EquipmentSlot.OFFHAND, false);
        } else if ((previous & OFF) != 0) {
            HandSlotSwap.apply(player, off, EquipmentSlot.OFFHAND, true);
        }
        int mask = (wantMain ? MAIN : 0) | (wantOff ? OFF : 0);
        if (client) {
            clientMask = mask;
        } else {
            SERVER_MASKS.put(player.m_20148_(), mask);
        }
    }

    /**
     * Clears the client mask without re-adding any modifiers.
     */
    public static void resetClient() {
        clientMask = 0;
    }

    private static boolean isClientSide(Player player) {
        Level level = player.m_9236_();
        return level != null && level.m_5776_();
    }

    /**
     * Phase is not checked, so this runs in both START and END; HIGHEST priority runs it ahead of
     * lower-priority tick handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player instanceof ServerPlayer player) {
            reconcile(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        SERVER_MASKS.remove(event.getEntity().m_20148_());
    }
}
