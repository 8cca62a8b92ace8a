/*
 * A network payload that carries an entity id and an erosion amplifier, both written as
 * variable-length ints in that order. A negative amplifier signals that the entity's mark should
 * be cleared rather than set.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 同步某个实体的侵蚀等级。
 * @param amplifier 侵蚀等级；<0 表示清除
 */
public record EschatonErosionPayload(int entityId, int amplifier) implements CustomPacketPayload {

    public static final Type<EschatonErosionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "erosion_sync"));

    /**
     * Field order here fixes the wire order: entityId first, then amplifier, read back through the
     * record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EschatonErosionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EschatonErosionPayload::entityId,
            ByteBufCodecs.VAR_INT, EschatonErosionPayload::amplifier,
            EschatonErosionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
