/*
 * A network payload carrying an entity id and a shield duration in ticks, under the
 * eschaton_dragon:gl_aegis type. The codec writes both fields as variable-length ints in the order
 * they are declared, and rebuilds the record through its constructor in that same order.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * GL 护盾广播：实体 id + 护盾时长(tick)。
 */
public record GlAegisPayload(int entityId, int durationTicks) implements CustomPacketPayload {

    public static final Type<GlAegisPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "gl_aegis"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GlAegisPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GlAegisPayload::entityId,
            ByteBufCodecs.VAR_INT, GlAegisPayload::durationTicks,
            GlAegisPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
