/*
 * Defines an empty request payload under the portal_nav_request id. The receiver learns only that
 * the packet arrived, since no fields are sent.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payload that requests current navigation target data. Carries no data.
 */
public record PortalNavRequestPayload() implements CustomPacketPayload {

    public static final Type<PortalNavRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_nav_request"));

    /**
     * A unit codec writes no bytes, and decoding always returns this one shared instance. A record
     * with no components has no state that could differ.
     */
    public static final StreamCodec<ByteBuf, PortalNavRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new PortalNavRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
