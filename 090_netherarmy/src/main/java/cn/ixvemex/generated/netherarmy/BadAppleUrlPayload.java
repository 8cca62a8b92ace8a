/*
 * Defines an empty client-bound network payload whose only content is its type id; the unit codec
 * writes no bytes and decodes every packet to a new empty instance.
 */
package cn.ixvemex.generated.netherarmy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BadAppleUrlPayload() implements CustomPacketPayload {
    public static final Type<BadAppleUrlPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("netherarmy", "bad_apple_url"));
    public static final StreamCodec<ByteBuf, BadAppleUrlPayload> STREAM_CODEC =
        StreamCodec.unit(new BadAppleUrlPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
