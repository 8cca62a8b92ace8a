/*
 * Payload that the confirmation screen sends to the server with the hand index and whether the
 * player chose yes.
 */
package cn.ixvemex.generated.netherarmy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GeardleConfirmationResponsePayload(int hand, boolean confirmed) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GeardleConfirmationResponsePayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("netherarmy", "geardle_confirmation_response")
    );

    /**
     * Wire order is the hand as a VarInt, then confirmed as one boolean byte. Reordering the pairs
     * changes the format and breaks decoding on the other side.
     */
    public static final StreamCodec<ByteBuf, GeardleConfirmationResponsePayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        GeardleConfirmationResponsePayload::hand,
        ByteBufCodecs.BOOL,
        GeardleConfirmationResponsePayload::confirmed,
        GeardleConfirmationResponsePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
