/*
 * An empty custom payload with the type id eschaton_dragon:divine_descent_subtitle. Its codec
 * reads and writes no bytes and always yields the same shared instance, so the packet's arrival is
 * the only information it carries.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 天降神罚字幕信号包，无载荷。
 */
public record DivineDescentSubtitlePayload() implements CustomPacketPayload {
    public static final Type<DivineDescentSubtitlePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "divine_descent_subtitle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DivineDescentSubtitlePayload> STREAM_CODEC =
            StreamCodec.unit(new DivineDescentSubtitlePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
