/*
 * Registers two client-to-server payloads that carry no data, each bound to a handler that moves
 * its work onto the server thread through enqueueWork. Both handlers read the sender's head slot
 * and act only when it holds the tactical helmet. One flips the visor flag stored on that stack
 * and gives action-bar and sound feedback. The other moves the helmet from the head slot into the
 * inventory, or drops it when there is no room.
 */
package cn.ixvemex.pilothelmet;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * C2S payloads and the server-side handlers they trigger.
 *
 * <p>Both packets are zero-byte "press" signals sent from the player's client to
 * the logical (integrated/dedicated) server, which then applies the change to
 * that player's inventory. Network version {@code "1"}.
 */
public final class ModNetwork {

    /**
     * Static-only class; never instantiated.
     */
    private ModNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payloads are registered under version "1" of this mod's payload channel.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(ToggleVisorPayload.TYPE, ToggleVisorPayload.CODEC, ModNetwork::handleToggleVisor);
        // playToServer means these payloads are accepted only in the client-to-server direction.
        registrar.playToServer(UnequipHelmetPayload.TYPE, UnequipHelmetPayload.CODEC, ModNetwork::handleUnequip);
    }

    // --- server handlers ---

    private static void handleToggleVisor(ToggleVisorPayload payload, IPayloadContext context) {
        // The inventory and world are changed inside enqueueWork, so the changes run on the main
        // server thread and not where the packet was received.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Work continues only when the sender is a server-side player.
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            ItemStack head = serverPlayer.getItemBySlot(EquipmentSlot.HEAD);
            // Repeats the client's pre-send check on the server, because the head slot may have
            // changed before the packet arrives.
            if (head.isEmpty() || !(head.getItem() instanceof ItemTacticalHelmet)) return;

            // The old state drives both the write and the feedback. For example, a new helmet with
            // no tag reads closed, so 0 is written, the key ends in visor_open and the pitch is
            // 1.3.
            boolean wasClosed = ItemTacticalHelmet.isVisorClosed(head);
            ItemTacticalHelmet.setVisorClosed(head, !wasClosed);
            // The stack was changed in place, so both menus sync it; when no other container is
            // open, containerMenu is the same menu as inventoryMenu.
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();

            // true shows the message on the action bar instead of in chat.
            serverPlayer.displayClientMessage(
                    Component.translatable("msg." + PilotHelmet.MOD_ID + (wasClosed ? ".visor_open" : ".visor_closed")),
                    true);
            // A null player means the click is sent to everyone in range, the sender included.
            serverPlayer.level().playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                    SoundEvents.LEVER_CLICK, SoundSource.PLAYERS, 0.5F, wasClosed ? 1.3F : 0.9F);
        });
    }

    private static void handleUnequip(UnequipHelmetPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            ItemStack head = serverPlayer.getItemBySlot(EquipmentSlot.HEAD);
            if (head.isEmpty() || !(head.getItem() instanceof ItemTacticalHelmet)) return;

            // The slot is cleared first and a copy is inserted, so the same stack object never
            // sits in two slots.
            serverPlayer.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            ItemStack removed = head.copy();
            // The helmet stacks to 1, so add either places it whole or returns false; in that case
            // it is dropped into the world.
            if (!serverPlayer.getInventory().add(removed)) {
                serverPlayer.drop(removed, false);
            }
            // Only the player's own inventory menu is synced here.
            serverPlayer.inventoryMenu.broadcastChanges();
        });
    }

    // --- payloads ---

    /** C2S: toggle the visor of the currently equipped helmet. No data. */
    public record ToggleVisorPayload() implements CustomPacketPayload {
        /**
         * Id pilot_helmet:toggle_visor, which must be the same on client and server.
         */
        public static final Type<ToggleVisorPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(PilotHelmet.MOD_ID, "toggle_visor"));
        /**
         * StreamCodec.unit writes no bytes and decodes every packet to this one instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleVisorPayload> CODEC =
                StreamCodec.unit(new ToggleVisorPayload());

        /**
         * Links the payload to the TYPE the registrar used for its codec and handler.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** C2S: unequip the currently equipped helmet back into the inventory. No data. */
    public record UnequipHelmetPayload() implements CustomPacketPayload {
        /**
         * Id pilot_helmet:unequip_helmet, which must be the same on client and server.
         */
        public static final Type<UnequipHelmetPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(PilotHelmet.MOD_ID, "unequip_helmet"));
        /**
         * No bytes on the wire; decoding always yields this same instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, UnequipHelmetPayload> CODEC =
                StreamCodec.unit(new UnequipHelmetPayload());

        /**
         * Returns TYPE so the payload is routed to handleUnequip.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
