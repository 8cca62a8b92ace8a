/*
 * Server-to-client message carrying the cell rolled by WheelSpinner.spin. It is sent before the
 * spin is settled so the client can animate toward that cell, and travels as one VarInt under the
 * unlockchunk:wheel_result id.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 幸运轮盘结果下行：选中的格子索引（0..20）。 */
public record WheelResultPayload(int cell) implements CustomPacketPayload {

    public static final Type<WheelResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("unlockchunk", "wheel_result"));

    /**
     * A negative cell is written as 0.
     */
    public static final StreamCodec<FriendlyByteBuf, WheelResultPayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeVarInt(Math.max(0, payload.cell)),
                    buf -> new WheelResultPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
