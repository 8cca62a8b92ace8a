/*
 * Defines an empty payload under the refill_portal_gun id. Receiving the packet is the whole
 * message.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to refill the portal gun. Carries no data.
 */
public record RefillPortalGunPayload() implements CustomPacketPayload {

    public static final Type<RefillPortalGunPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "refill_portal_gun"));

    /**
     * The unit codec sends zero bytes, and each decode yields this shared instance.
     */
    public static final StreamCodec<ByteBuf, RefillPortalGunPayload> STREAM_CODEC =
            StreamCodec.unit(new RefillPortalGunPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
