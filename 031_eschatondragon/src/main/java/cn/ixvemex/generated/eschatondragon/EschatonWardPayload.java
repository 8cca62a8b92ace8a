/*
 * Network payload carrying the remaining ward ticks as one int, identified by the
 * eschaton_dragon:ward_sync type.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 终焉护佑同步包：剩余护佑的 tick 数。
 */
public record EschatonWardPayload(int remainingTicks) implements CustomPacketPayload {


    public static final CustomPacketPayload.Type<EschatonWardPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "ward_sync"));

    /**
     * Encodes the single field as a VarInt and decodes it back through the record's constructor;
     * values under 128 fit in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EschatonWardPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EschatonWardPayload::remainingTicks,
            EschatonWardPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
