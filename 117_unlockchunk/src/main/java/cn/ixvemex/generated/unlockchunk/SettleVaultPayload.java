/*
 * Network payload carrying a single block position, encoded with the standard block-position
 * methods of the byte buffer.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SettleVaultPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<SettleVaultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("unlockchunk", "settle_vault"));
    /**
     * Writer and reader mirror each other, so the position decodes to the same coordinates that
     * were sent.
     */
    public static final StreamCodec<FriendlyByteBuf, SettleVaultPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBlockPos(payload.pos()),
            buf -> new SettleVaultPayload(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
