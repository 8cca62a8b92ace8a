/*
 * Defines an empty payload under the set_laser_damage id. It carries no damage amount, only the
 * fact that it was sent.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to set the laser damage. Carries no data.
 */
public record SetLaserDamagePayload() implements CustomPacketPayload {

    public static final Type<SetLaserDamagePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "set_laser_damage"));

    /**
     * The unit codec writes nothing, and decoding returns this shared instance.
     */
    public static final StreamCodec<ByteBuf, SetLaserDamagePayload> STREAM_CODEC =
            StreamCodec.unit(new SetLaserDamagePayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
