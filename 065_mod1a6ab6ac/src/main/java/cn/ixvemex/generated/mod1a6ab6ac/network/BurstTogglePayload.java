/*
 * An empty client-to-server request asking the server to flip the sending player's burst mode;
 * ModNetwork routes it to BurstMode.toggle.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BurstTogglePayload() implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "burst_toggle");
    public static final Type<BurstTogglePayload> TYPE = new Type<>(ID);
    /**
     * A unit codec writes no bytes and always decodes to this one shared instance, because the
     * record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BurstTogglePayload> STREAM_CODEC =
            StreamCodec.unit(new BurstTogglePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
