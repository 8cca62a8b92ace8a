/*
 * Carries one boolean from server to client for burst mode. ModNetwork registers it with
 * playToClient and, on the client thread, passes the decoded flag to BurstState.set.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S->C：燃烧模式状态。 */
public record BurstStatePayload(boolean on) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "burst_state");
    public static final Type<BurstStatePayload> TYPE = new Type<>(ID);
    /**
     * Encodes the single on flag with the BOOL codec, so the packet body is one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BurstStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, BurstStatePayload::on,
            BurstStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
