/*
 * Defines an empty payload under the surgery_action id. It marks a confirmed surgery action
 * without any parameters.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payload sent when the player confirms a surgery action. Carries no data.
 */
public record SurgeryActionPayload() implements CustomPacketPayload {

    public static final Type<SurgeryActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "surgery_action"));

    /**
     * No bytes are written, and every decode produces this same instance.
     */
    public static final StreamCodec<ByteBuf, SurgeryActionPayload> STREAM_CODEC =
            StreamCodec.unit(new SurgeryActionPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
