/*
 * Defines the client-to-server packet that asks for a figurine's mode to be advanced. It carries
 * only the target entity's numeric id.
 */
package cn.ixvemex.generated.netherarmy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 营养舱模式切换包：客户端面板[切换模式]按钮发往服务端。
 *
 * <p>服务端收到后轮换模式 ({@link SoulsandFigurineMode#next()})。
 */
public record SoulsandFigurineModePayload(int entityId) implements CustomPacketPayload {
    public static final Type<SoulsandFigurineModePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("netherarmy", "soulsand_figurine_mode"));

    /**
     * The single field is encoded as a VarInt, so small ids take fewer bytes. Decoding passes the
     * value straight to the record constructor.
     */
    public static final StreamCodec<ByteBuf, SoulsandFigurineModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            SoulsandFigurineModePayload::entityId,
            SoulsandFigurineModePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
