/*
 * An empty client-to-server request asking the server to advance the sender's gaster mode;
 * ModNetwork routes it to GasterBlaster.cycleMode.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GasterModePayload() implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "gaster_mode");
    public static final Type<GasterModePayload> TYPE = new Type<>(ID);
    /**
     * A unit codec writes no bytes and always decodes to this one shared instance, because the
     * record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasterModePayload> STREAM_CODEC =
            StreamCodec.unit(new GasterModePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
