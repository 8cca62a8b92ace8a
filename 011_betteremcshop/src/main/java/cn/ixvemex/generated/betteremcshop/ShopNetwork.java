/*
 * Defines the packet payloads the shop sends between client and server, each with a codec that
 * writes and reads its fields in one fixed order. register binds five server-to-client payloads to
 * replaceable static consumers, and binds the one client-to-server Action payload to
 * ShopServer.handle when the sender is a ServerPlayer. Each decoder caps the list lengths and
 * totals it reads with bounded, so a malformed packet throws instead of building a huge list. The
 * encoder and decoder of each payload must keep the same field order.
 */
package cn.ixvemex.generated.betteremcshop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ShopNetwork {
    /**
     * Action.kind is decoded as a plain varint with no check against these codes, so a value
     * outside 0 to 4 still decodes.
     */
    public static final int CHECKOUT = 0;
    public static final int BALANCE = 1;
    public static final int CLOSE = 2;
    public static final int DOWNLOAD = 3;
    public static final int USE_CACHE = 4;
    /**
     * The receivers do nothing by default, so a payload that arrives before one is assigned is
     * dropped. The handlers in register read these fields each time a packet arrives, so assigning
     * a receiver after registration still takes effect.
     */
    public static Consumer<Open> openReceiver = p -> {};
    public static Consumer<Catalog> catalogReceiver = p -> {};
    public static Consumer<Invalidate> invalidateReceiver = p -> {};
    public static Consumer<Reply> replyReceiver = p -> {};
    public static Consumer<Market> marketReceiver = p -> {};

    private ShopNetwork() {}
    /**
     * Every payload id is created under the "better_emc_shop" namespace, so each name passed here
     * must be unique.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String name) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("better_emc_shop", name));
    }
    // Rejects lengths read from the wire that are negative or above the allowed maximum.
    private static int bounded(int value, int max) {
        // For example, bounded(32, 32) returns 32, while bounded(33, 32) or bounded(-1, 32)
        // throws, and the exception leaves the decode call.
        if (value >= 0 && value <= max) return value;
        throw new IllegalArgumentException("Invalid EMC shop packet length");
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides register under version "4". HandlerThread.MAIN runs every handler below on
        // the game's main thread rather than the network thread.
        PayloadRegistrar registrar = event.registrar("4").executesOn(HandlerThread.MAIN);
        registrar.playToClient(Market.TYPE, Market.CODEC, (p, c) -> marketReceiver.accept(p));
        registrar.playToClient(Open.TYPE, Open.CODEC, (p, c) -> openReceiver.accept(p));
        registrar.playToClient(Invalidate.TYPE, Invalidate.CODEC, (p, c) -> invalidateReceiver.accept(p));
        registrar.playToClient(Catalog.TYPE, Catalog.CODEC, (p, c) -> catalogReceiver.accept(p));
        registrar.playToClient(Reply.TYPE, Reply.CODEC, (p, c) -> replyReceiver.accept(p));
        registrar.playToServer(Action.TYPE, Action.CODEC, (p, c) -> {
            // The instanceof check drops the action when the context player is not a ServerPlayer.
            Player sender = c.player();
            if (sender instanceof ServerPlayer player) ShopServer.handle(player, p);
        });
    }

    /**
     * A Product pairs a catalog id with its item stack and a price sent as a varlong. A Line is
     * one requested id and count, and its count is not range-checked while decoding.
     */
    public record Product(int id, ItemStack stack, long price) {}
    public record Line(int id, int count) {}

    public record Open(UUID session, int revision, int total, String balance) implements CustomPacketPayload {
        public static final Type<Open> TYPE = ShopNetwork.type("open");
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.of((b, p) -> {
            b.writeUUID(p.session); b.writeVarInt(p.revision); b.writeVarInt(p.total); b.writeUtf(p.balance);
        }, b -> new Open(b.readUUID(), b.readVarInt(), bounded(b.readVarInt(), 1_000_000), b.readUtf()));
        public Type<Open> type() { return TYPE; }
    }

    public record Invalidate(int revision) implements CustomPacketPayload {
        public static final Type<Invalidate> TYPE = ShopNetwork.type("invalidate");
        public static final StreamCodec<RegistryFriendlyByteBuf, Invalidate> CODEC = StreamCodec.of((b, p) -> b.writeVarInt(p.revision), b -> new Invalidate(b.readVarInt()));
        public Type<Invalidate> type() { return TYPE; }
    }

    public record Catalog(UUID session, int revision, boolean first, boolean last, int total, String balance, List<Product> products) implements CustomPacketPayload {
        public static final Type<Catalog> TYPE = ShopNetwork.type("catalog");
        public static final StreamCodec<RegistryFriendlyByteBuf, Catalog> CODEC = StreamCodec.of((b, p) -> {
            b.writeUUID(p.session); b.writeVarInt(p.revision); b.writeBoolean(p.first); b.writeBoolean(p.last); b.writeVarInt(p.total); b.writeUtf(p.balance); b.writeVarInt(p.products.size());
            for (Product product : p.products) { b.writeVarInt(product.id); ItemStack.STREAM_CODEC.encode(b, product.stack); b.writeVarLong(product.price); }
        }, b -> {
            // total is capped at 1,000,000, the same limit Open uses.
            UUID token = b.readUUID(); int rev = b.readVarInt(); boolean first = b.readBoolean(); boolean last = b.readBoolean(); int total = bounded(b.readVarInt(), 1_000_000); String balance = b.readUtf();
            // The decoder accepts at most 32 products per packet, so the sending side must split a
            // larger catalog across several Catalog packets or the client rejects the packet.
            int size = bounded(b.readVarInt(), 32); List<Product> products = new ArrayList<>(size);
            for (int i = 0; i < size; i++) products.add(new Product(b.readVarInt(), ItemStack.STREAM_CODEC.decode(b), b.readVarLong()));
            // List.copyOf makes the decoded product list unmodifiable.
            return new Catalog(token, rev, first, last, total, balance, List.copyOf(products));
        });
        public Type<Catalog> type() { return TYPE; }
    }

    public record Market(int revision, long round, long remainingMillis, List<MarketPricing.Adjustment> adjustments, Map<Integer, Integer> discountRemaining) implements CustomPacketPayload {
        public static final Type<Market> TYPE = ShopNetwork.type("market");
        public static final StreamCodec<RegistryFriendlyByteBuf, Market> CODEC = StreamCodec.of((b, p) -> {
            // adjustments.size() is written unchecked, but the decoder rejects more than 20.
            b.writeVarInt(p.revision); b.writeVarLong(p.round); b.writeVarLong(p.remainingMillis); b.writeVarInt(p.adjustments.size());
            // Remaining discount quota is only sent for negative (discount) adjustments.
            for (var entry : p.adjustments) { b.writeVarInt(entry.id()); b.writeInt(entry.percent()); b.writeVarInt(entry.discountLimit()); if (entry.percent() < 0) b.writeVarInt(p.discountRemaining.getOrDefault(entry.id(), 0)); }
        }, b -> {
            int revision = b.readVarInt(); long round = b.readVarLong(); long remaining = b.readVarLong(); int count = bounded(b.readVarInt(), 20);
            List<MarketPricing.Adjustment> adjustments = new ArrayList<>(count); Map<Integer, Integer> quotas = new HashMap<>();
            for (int i = 0; i < count; i++) {
                // percent is written with writeInt and must be read with readInt, a fixed 4 bytes,
                // because it can be negative.
                var adjustment = new MarketPricing.Adjustment(b.readVarInt(), b.readInt(), b.readVarInt()); adjustments.add(adjustment);
                // A quota is read only when percent is negative, which matches the encoder. It is
                // bounded by that entry's discountLimit, so with a limit of 5 a remaining value of
                // 7 throws. An entry missing from the server's map is sent as 0.
                if (adjustment.percent() < 0) quotas.put(adjustment.id(), bounded(b.readVarInt(), adjustment.discountLimit()));
            }
            return new Market(revision, round, remaining, List.copyOf(adjustments), Map.copyOf(quotas));
        });
        public Type<Market> type() { return TYPE; }
    }

    public record Action(UUID session, int revision, long marketRound, int request, int kind, List<Line> lines) implements CustomPacketPayload {
        public static final Type<Action> TYPE = ShopNetwork.type("action");
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of((b, p) -> {
            b.writeUUID(p.session); b.writeVarInt(p.revision); b.writeVarLong(p.marketRound); b.writeVarInt(p.request); b.writeVarInt(p.kind); b.writeVarInt(p.lines.size());
            for (Line line : p.lines) { b.writeVarInt(line.id); b.writeVarInt(line.count); }
        }, b -> {
            // At most 128 lines are accepted per action. The ids and counts inside each line are
            // read without bounds.
            UUID session = b.readUUID(); int revision = b.readVarInt(); long marketRound = b.readVarLong(); int request = b.readVarInt(); int kind = b.readVarInt(); int size = bounded(b.readVarInt(), 128);
            List<Line> lines = new ArrayList<>(size);
            for (int i = 0; i < size; i++) lines.add(new Line(b.readVarInt(), b.readVarInt()));
            return new Action(session, revision, marketRound, request, kind, List.copyOf(lines));
        });
        public Type<Action> type() { return TYPE; }
    }

    public record Reply(UUID session, int request, boolean success, String message, String balance, String spent, int count) implements CustomPacketPayload {
        public static final Type<Reply> TYPE = ShopNetwork.type("reply");
        /**
         * Reply has no list, so nothing is bounded here. Its strings are limited only by readUtf's
         * default maximum length.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Reply> CODEC = StreamCodec.of((b, p) -> { b.writeUUID(p.session); b.writeVarInt(p.request); b.writeBoolean(p.success); b.writeUtf(p.message); b.writeUtf(p.balance); b.writeUtf(p.spent); b.writeVarInt(p.count); }, b -> new Reply(b.readUUID(), b.readVarInt(), b.readBoolean(), b.readUtf(), b.readUtf(), b.readUtf(), b.readVarInt()));
        public Type<Reply> type() { return TYPE; }
    }
}
