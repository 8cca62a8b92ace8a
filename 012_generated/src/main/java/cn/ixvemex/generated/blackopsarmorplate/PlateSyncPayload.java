/*
 * Server-to-client packet carrying the current plate points and a one-byte event code. The codec
 * writes the float first and the byte second, and reads them back in the same order into the
 * record constructor.
 */
package cn.ixvemex.generated.blackopsarmorplate;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlateSyncPayload(float plateValue, byte eventType) implements CustomPacketPayload {
    /**
     * Packet id under the mod's namespace; the handler registration in GeneratedMod is keyed on
     * this type.
     */
    public static final Type<PlateSyncPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, "plate_sync"));

    public static final StreamCodec<ByteBuf, PlateSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.FLOAT,
        PlateSyncPayload::plateValue,
        ByteBufCodecs.BYTE,
        PlateSyncPayload::eventType,
        PlateSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
