/*
 * An empty client-to-server request that triggers a gaster cast for the sender; ModNetwork routes
 * it to GasterBlaster.cast.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GasterCastPayload() implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "gaster_cast");
    public static final Type<GasterCastPayload> TYPE = new Type<>(ID);
    /**
     * A unit codec writes no bytes and always decodes to this one shared instance, because the
     * record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasterCastPayload> STREAM_CODEC =
            StreamCodec.unit(new GasterCastPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
