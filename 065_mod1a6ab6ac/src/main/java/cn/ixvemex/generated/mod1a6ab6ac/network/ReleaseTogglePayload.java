/*
 * An empty client-to-server request asking the server to flip the sending player's release mode;
 * ModNetwork routes it to ReleaseMode.toggle.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C->S: toggle release mode.
 */
public record ReleaseTogglePayload() implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "release_toggle");
    public static final Type<ReleaseTogglePayload> TYPE = new Type<>(ID);
    /**
     * A unit codec writes no bytes and always decodes to this one shared instance, because the
     * record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReleaseTogglePayload> STREAM_CODEC =
            StreamCodec.unit(new ReleaseTogglePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
