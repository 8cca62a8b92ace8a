/*
 * Network payload of two longs, coins and delta, registered as unlockchunk:coin_sync and encoded
 * in 16 bytes.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CoinSyncPayload(long coins, long delta) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CoinSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("unlockchunk", "coin_sync"));

    /**
     * Writes coins and then delta. The reader relies on Java evaluating constructor arguments left
     * to right, so the first long read becomes coins.
     */
    public static final StreamCodec<FriendlyByteBuf, CoinSyncPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeLong(pkt.coins());
                buf.writeLong(pkt.delta());
            },
            buf -> new CoinSyncPayload(buf.readLong(), buf.readLong())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
