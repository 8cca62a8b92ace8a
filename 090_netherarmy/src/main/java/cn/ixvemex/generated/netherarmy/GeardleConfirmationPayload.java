/*
 * Network payload that carries a single hand index under the id netherarmy:geardle_confirmation.
 */
package cn.ixvemex.generated.netherarmy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GeardleConfirmationPayload(int hand) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GeardleConfirmationPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("netherarmy", "geardle_confirmation")
    );

    /**
     * The hand is written as a VarInt, so values 0 to 127 take one byte. Both sides must register
     * this same codec for the type to decode.
     */
    public static final StreamCodec<ByteBuf, GeardleConfirmationPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        GeardleConfirmationPayload::hand,
        GeardleConfirmationPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
