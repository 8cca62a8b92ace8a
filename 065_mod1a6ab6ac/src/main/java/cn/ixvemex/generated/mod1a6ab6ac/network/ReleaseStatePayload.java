/*
 * Carries one boolean from server to client for release mode. ModNetwork passes the decoded flag
 * to ReleaseState.set on the client thread.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S->C: sync release mode state. */
public record ReleaseStatePayload(boolean on) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "release_state");
    public static final Type<ReleaseStatePayload> TYPE = new Type<>(ID);
    /**
     * Encodes the single on flag with the BOOL codec, so the packet body is one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReleaseStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ReleaseStatePayload::on,
            ReleaseStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
