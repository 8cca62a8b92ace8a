/*
 * Carries one player's wallet plus the market's prices and histories from server to client in a
 * single packet. of() assembles it from the world's MarketData and the player's wallet attachment,
 * STREAM_CODEC serializes it field by field, and the client handler passes the decoded record to
 * ClientMarket.apply. The decoder reads fixed counts (10 holdings, 10 costs, 15 cart slots, 10
 * prices, 1200 history points), so every array written must have exactly those lengths or later
 * fields are read from the wrong bytes.
 */
package cn.ixvemex.generated.emeraldfinance.net;

import cn.ixvemex.generated.emeraldfinance.market.MarketData;
import cn.ixvemex.generated.emeraldfinance.market.ModAttachments;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Server→client: the market's state and the player's wallet, sent after every trade request. */
public record MarketSnapshotPayload(
        long coins,
        long redeemCoins,
        int[] holdings,
        long[] costs,
        int[] cart,
        int[] prices,
        int[] history)
        implements
        CustomPacketPayload {
    public static final Type<MarketSnapshotPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("emerald_finance", "market_snapshot"));

    /**
     * Write order must match the read order below exactly; ints travel as VarInts and longs as
     * fixed eight-byte values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketSnapshotPayload> STREAM_CODEC = StreamCodec.of(
            (buf, b) -> {
                buf.writeLong(b.coins());
                buf.writeLong(b.redeemCoins());
                for (int h : b.holdings())
                    buf.writeVarInt(h);
                for (long c : b.costs())
                    buf.writeLong(c);
                for (int q : b.cart())
                    buf.writeVarInt(q);
                for (int p : b.prices())
                    buf.writeVarInt(p);
                for (int h : b.history())
                    buf.writeVarInt(h);
            },
            buf -> {
                long coins = buf.readLong();
                long redeemCoins = buf.readLong();
                int[] holdings = new int[10];
                for (int i = 0; i < holdings.length; i++)
                    holdings[i] = buf.readVarInt();
                long[] costs = new long[10];
                for (int i = 0; i < costs.length; i++)
                    costs[i] = buf.readLong();
                int[] cart = new int[15];
                for (int i = 0; i < cart.length; i++)
                    cart[i] = buf.readVarInt();
                int[] prices = new int[10];
                for (int i = 0; i < prices.length; i++)
                    prices[i] = buf.readVarInt();
                // 10 stocks of 120 points each, matching the flattened layout built in of().
                int[] history = new int[1200];
                for (int i = 0; i < history.length; i++)
                    history[i] = buf.readVarInt();
                return new MarketSnapshotPayload(coins, redeemCoins, holdings, costs, cart, prices, history);
            });

    public static MarketSnapshotPayload of(MarketData market, ServerPlayer player) {
        var w = player.getData(ModAttachments.WALLET);
        int[] prices = market.prices();
        // The history is flattened into one array to fit in a single StreamCodec.
        int[] flatHistory = new int[1200];
        for (int i = 0; i < 10; i++)
            System.arraycopy(market.history(i), 0, flatHistory, i * 120, 120);
        // The wallet arrays are cloned so later wallet edits on the server cannot alter this
        // snapshot before it is encoded.
        return new MarketSnapshotPayload(w.coins, w.redeemCoins, w.holdings.clone(), w.costBasis.clone(),
                w.cart.clone(),
                prices, flatHistory);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
