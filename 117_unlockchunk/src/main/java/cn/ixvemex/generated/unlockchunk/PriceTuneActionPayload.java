/*
 * Network payload carrying an action code and a price, both sent as VarInts in that order, which
 * the reader must match.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PriceTuneActionPayload(int action, int price) implements CustomPacketPayload {
    /**
     * Action codes: SAVE is 0 and CLEAR is 1.
     */
    public static final int SAVE = 0;
    public static final int CLEAR = 1;
    public static final Type<PriceTuneActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("unlockchunk", "price_tune_action"));
    public static final StreamCodec<FriendlyByteBuf, PriceTuneActionPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.action());
                // Negative prices are clamped on encode, so a price of -5 is sent as 0; decoding
                // reads both values exactly as received without further checks.
                buf.writeVarInt(Math.max(0, payload.price()));
            },
            buf -> new PriceTuneActionPayload(buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
