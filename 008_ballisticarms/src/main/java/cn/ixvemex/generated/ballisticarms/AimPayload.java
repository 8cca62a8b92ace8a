/*
 * Network payload that carries a single aiming flag under the mod's "aim" identifier.
 */
package cn.ixvemex.generated.ballisticarms;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AimPayload(boolean aiming) implements CustomPacketPayload {
    public static final Type<AimPayload> TYPE = new Type<>(BallisticArms.rl("aim"));
    /**
     * Encodes the flag as one boolean and decodes it by passing it back to the record constructor.
     */
    public static final StreamCodec<ByteBuf, AimPayload> CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, AimPayload::aiming, AimPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
