package cn.ixvemex.generated.emeraldfinance.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client→server: a trade request naming only an action, a target and an amount. Price, wallet and
 * inventory are revalidated by the server.
 */
public record TradePayload(int action, int target, int amount) implements CustomPacketPayload {
    /**
     * Action codes are wire values; changing one breaks clients on the other numbering.
     */
    public static final int BUY = 0;
    public static final int SELL = 1;
    public static final int EMERALD_TO_COINS = 2; // Take the emerald from the backpack and credit the redeemable value.
    public static final int COINS_TO_EMERALD = 3; // Spend coins to receive emeralds.
    public static final int SHOP_BUY_NOW = 4;     // Buy a shop item immediately.
    public static final int EMERALD_ALL_TO_COINS = 5; // Redeem all emeralds in the inventory, up to the redeem cap.
    public static final int COINS_ALL_TO_EMERALD = 6; // Convert as many coins as possible into emeralds.
    /**
     * Code 12 is out of sequence; codes 7 and 8 are unused here and fall to the default case.
     */
    public static final int SELL_ALL = 12; // Sell the entire holding of the target stock.
    // Shopping cart - All editing and checkout are server authoritative.
    public static final int CART_ADD = 9;    // Amount can be positive or negative.
    public static final int CART_CLEAR = 10; // Empty the cart
    public static final int CART_CHECKOUT = 11; // True checkout: revalidates the entire total based on server money.
    public static final int CART_REMOVE = 13; // Remove a single item from the cart without clearing the rest.

    public static final Type<TradePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("emerald_finance", "trade"));

    /**
     * Three VarInts in fixed order: action, target, amount.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.action());
                buf.writeVarInt(p.target());
                buf.writeVarInt(p.amount());
            },
            buf -> new TradePayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
