/*
 * Empty client-to-server reload request; the unit codec writes no bytes and always decodes to the
 * shared INSTANCE, which ModNetworking routes to the held gun.
 */
package cn.ixvemex.generated.ballisticarms;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 客户端 → 服务器:请求装弹。无负载,没有状态。
 */
public record ReloadPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ReloadPayload> TYPE =
            new CustomPacketPayload.Type<>(BallisticArms.rl("reload"));
    public static final ReloadPayload INSTANCE = new ReloadPayload();
    public static final StreamCodec<ByteBuf, ReloadPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
