/*
 * Fire request that carries no data; only its arrival under the mod's "fire" identifier matters.
 */
package cn.ixvemex.generated.ballisticarms;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FirePayload() implements CustomPacketPayload {
    public static final Type<FirePayload> TYPE = new Type<>(BallisticArms.rl("fire"));
    public static final FirePayload INSTANCE = new FirePayload();
    /**
     * The unit codec writes nothing and always decodes to the shared INSTANCE.
     */
    public static final StreamCodec<ByteBuf, FirePayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
