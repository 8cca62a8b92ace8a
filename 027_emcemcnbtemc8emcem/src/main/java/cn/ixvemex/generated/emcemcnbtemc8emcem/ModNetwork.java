/*
 * Defines the mod's network channel and its two message records. ActionPacket carries a client
 * request (an action code, an integer value and an item stack), which the server applies to
 * NetworkStore and the player's inventory. StatusPacket carries four flags plus an item list to
 * one player, where ClientState.apply receives it. register assigns the message ids in a fixed
 * order, so it must run before either packet is sent. Every handled action ends with a fresh
 * status reply, so the client view follows each change.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem;

import cn.ixvemex.generated.emcemcnbtemc8emcem.client.ClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both sides must report exactly this string. The two equals checks reject a peer with any
     * other version string.
     */
    private static final String VERSION = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("emc_emc_nbt_emc_8_emc_em", "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals
    );
    /**
     * Message ids come from this counter in registration order, so ActionPacket gets 0 and
     * StatusPacket gets 1 on the first register call.
     */
    private static int id = 0;

    private ModNetwork() {
    }

    public static void register() {
        CHANNEL.registerMessage(id++, ActionPacket.class, ActionPacket::encode, ActionPacket::decode, ActionPacket::handle);
        CHANNEL.registerMessage(id++, StatusPacket.class, StatusPacket::encode, StatusPacket::decode, StatusPacket::handle);
    }

    /**
     * Builds one ItemEntry per store entry and keeps its source code (0 ProjectE, 1 Beyond, 2
     * local), so the client can name a source when it asks to withdraw. The list then goes to this
     * one player only.
     */
    public static void sendStatus(ServerPlayer player, boolean unlocked, boolean enabled, boolean networkFirst, boolean nbtFilter, List<NetworkStore.Entry> items) {
        List<ItemEntry> encoded = new ArrayList<>();
        for (NetworkStore.Entry entry : items) {
            encoded.add(new ItemEntry(entry.stack().m_41777_(), entry.source()));
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StatusPacket(unlocked, enabled, networkFirst, nbtFilter, encoded));
    }

    /**
     * Wire form of one listed item: the stack, then its source as a variable-length int. decode
     * reads them back in the same order.
     */
    public static record ItemEntry(ItemStack stack, int source) {
        public static void encode(ItemEntry entry, FriendlyByteBuf buf) {
            buf.m_130055_(entry.stack());
            buf.m_130130_(entry.source());
        }

        public static ItemEntry decode(FriendlyByteBuf buf) {
            return new ItemEntry(buf.m_130267_(), buf.m_130242_());
        }
    }

    /**
     * value is a source code for action 4 and an inventory slot for action 6. stack names the item
     * involved. Fields are written and read in declaration order.
     */
    public static record ActionPacket(int action, int value, ItemStack stack) {
        public static void encode(ActionPacket packet, FriendlyByteBuf buf) {
            buf.m_130130_(packet.action);
            buf.m_130130_(packet.value);
            buf.m_130055_(packet.stack);
        }

        public static ActionPacket decode(FriendlyByteBuf buf) {
            return new ActionPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130267_());
        }

        public static void handle(ActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The work is queued on the main thread rather than run in the handler. If there is no
            // sending player, the packet is dropped.
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // Action codes: 0 toggles enabled, 1 toggles priority, 2 toggles the NBT filter, 3
                // deposits the first matching inventory stack, 4 withdraws using value as the
                // source, 5 and unknown codes only refresh, 6 deposits the slot given by value.
                // Codes 0, 1 and 4 (4 only on success) also resync ProjectE into Beyond.
                switch (packet.action) {
                    case 0 -> { NetworkStore.toggleEnabled(player); OptionalBridges.syncProjectEIntoBeyond(player); }
                    case 1 -> { NetworkStore.togglePriority(player); OptionalBridges.syncProjectEIntoBeyond(player); }
                    case 2 -> NetworkStore.toggleNbtFilter(player);
                    case 3 -> depositMatchingHeld(player, packet.stack);
                    case 4 -> {
                        // A copy of the client-sent stack serves as the request, and its amount
                        // bounds what is withdrawn. A non-empty result goes into the player's
                        // inventory.
                        ItemStack out = NetworkStore.withdraw(player, packet.stack.m_41777_(), packet.value);
                        if (!out.m_41619_()) {
                            player.m_150109_().m_150079_(out);
                            OptionalBridges.syncProjectEIntoBeyond(player);
                        }
                    }
                    // Action 5 therefore sends two status packets: this one and the unconditional
                    // one after the switch.
                    case 5 -> NetworkStore.sendStatus(player);
                    case 6 -> depositInventorySlot(player, packet.value, packet.stack);
                    default -> {}
                }
                // Every action, including unknown codes, ends with a full status reply built from
                // the server's current state.
                NetworkStore.sendStatus(player);
            });
            context.setPacketHandled(true);
        }

        /**
         * Scans slots from 0 and deposits only the first slot that matches the sent stack under
         * m_150942_. The server's own slot content is deposited; the client stack only chooses the
         * slot.
         */
        private static void depositMatchingHeld(ServerPlayer player, ItemStack sent) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                ItemStack actual = player.m_150109_().m_8020_(slot);
                if (!actual.m_41619_() && ItemStack.m_150942_(actual, sent)) {
                    ItemStack before = actual.m_41777_();
                    ItemStack left = NetworkStore.deposit(player, before);
                    // accepted is what the store kept. For example, if 64 are offered and 10 come
                    // back, 54 are removed from the slot.
                    int accepted = before.m_41613_() - left.m_41613_();
                    if (accepted > 0) actual.m_41774_(accepted);
                    return;
                }
            }
        }

        private static void depositInventorySlot(ServerPlayer player, int slot, ItemStack sent) {
            // Out-of-range slots, empty slots and slots whose content no longer matches the sent
            // stack are ignored, so a stale request changes nothing.
            if (slot < 0 || slot >= player.m_150109_().m_6643_()) return;
            ItemStack actual = player.m_150109_().m_8020_(slot);
            if (actual.m_41619_() || !ItemStack.m_150942_(actual, sent)) return;
            ItemStack before = actual.m_41777_();
            ItemStack left = NetworkStore.deposit(player, before);
            int accepted = before.m_41613_() - left.m_41613_();
            if (accepted > 0) actual.m_41774_(accepted);
        }
    }

    public static record StatusPacket(boolean unlocked, boolean enabled, boolean networkFirst, boolean nbtFilter, List<ItemEntry> items) {
        public static void encode(StatusPacket packet, FriendlyByteBuf buf) {
            buf.writeBoolean(packet.unlocked);
            buf.writeBoolean(packet.enabled);
            buf.writeBoolean(packet.networkFirst);
            buf.writeBoolean(packet.nbtFilter);
            // At most 128 entries are written, with the clamped count first. decode clamps again,
            // so it never reads more than 128 entries.
            buf.m_130130_(Math.min(packet.items.size(), 128));
            packet.items.stream().limit(128).forEach(entry -> ItemEntry.encode(entry, buf));
        }

        public static StatusPacket decode(FriendlyByteBuf buf) {
            boolean unlocked = buf.readBoolean();
            boolean enabled = buf.readBoolean();
            boolean networkFirst = buf.readBoolean();
            boolean nbtFilter = buf.readBoolean();
            int size = Math.min(buf.m_130242_(), 128);
            List<ItemEntry> list = new ArrayList<>();
            for (int i = 0; i < size; i++) list.add(ItemEntry.decode(buf));
            return new StatusPacket(unlocked, enabled, networkFirst, nbtFilter, list);
        }

        public static void handle(StatusPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // ClientState.apply is reached only on the client distribution, inside the queued
            // main-thread work.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.apply(packet)));
            context.setPacketHandled(true);
        }
    }
}
