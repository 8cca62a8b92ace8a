/*
 * Data-less network payload whose meaning lies entirely in its "open_guide" type id.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenGuidePayload() implements CustomPacketPayload {
    public static final Type<OpenGuidePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("unlockchunk", "open_guide"));
    /**
     * Encoding writes nothing; decoding returns this single prebuilt instance.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenGuidePayload> CODEC = StreamCodec.unit(new OpenGuidePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
