/*
 * Empty network payload that acts purely as a signal named by its type id; its arrival is the
 * whole message.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenChunkTunerPayload() implements CustomPacketPayload {
    public static final Type<OpenChunkTunerPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("unlockchunk", "open_chunk_tuner"));
    /**
     * The unit codec writes no bytes and always decodes to this one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenChunkTunerPayload> CODEC = StreamCodec.unit(new OpenChunkTunerPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
