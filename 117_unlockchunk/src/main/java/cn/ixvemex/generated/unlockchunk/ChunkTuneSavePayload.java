/*
 * Client-to-server payload that carries the three pricing values priceFor reads: base price,
 * per-ring distance step, and per-owned-chunk increment.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: the three pricing values sent from the tune screen; negatives are written as 0. */
public record ChunkTuneSavePayload(int basePrice, int distanceStep, int perUnlockIncrement) implements CustomPacketPayload {
    /**
     * Registered under the unlockchunk namespace, so packets with this id are decoded by CODEC.
     */
    public static final CustomPacketPayload.Type<ChunkTuneSavePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unlockchunk", "chunk_tune_save"));
    /**
     * The encoder clamps each negative value to 0, so -5 is sent as 0. The decoder reads the three
     * varints back in the same order without clamping them again.
     */
    public static final StreamCodec<FriendlyByteBuf, ChunkTuneSavePayload> CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(Math.max(0, p.basePrice)); buf.writeVarInt(Math.max(0, p.distanceStep)); buf.writeVarInt(Math.max(0, p.perUnlockIncrement)); },
            buf -> new ChunkTuneSavePayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    /**
     * Returning the shared TYPE lets the networking layer match this record to its codec.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
