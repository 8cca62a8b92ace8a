/*
 * Payload pairing an ATM block position with a requested withdrawal amount, the same two values
 * AtmBlock.withdraw takes.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AtmWithdrawPayload(BlockPos pos, int amount) implements CustomPacketPayload {

    public static final Type<AtmWithdrawPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("unlockchunk", "atm_withdraw"));

    /**
     * Writes the position, then the amount as a VarInt; the reader takes them back in the same
     * order, so both lambdas must change together.
     */
    public static final StreamCodec<FriendlyByteBuf, AtmWithdrawPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeBlockPos(payload.pos());
                        buf.writeVarInt(payload.amount());
                    },
                    buf -> new AtmWithdrawPayload(buf.readBlockPos(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
