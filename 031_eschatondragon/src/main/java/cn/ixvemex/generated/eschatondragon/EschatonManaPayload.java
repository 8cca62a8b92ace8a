/*
 * Defines the server-to-client mana packet: two floats, value then max, encoded by the composite
 * codec under a type id in the mod namespace. The server sends a max of 0 for a player who holds
 * no mana.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 「灵魄」魔力同步包（服务端 → 客户端）：携带魔力点数与上限。
 * 上限为 0 表示未持灵魄。
 */
public record EschatonManaPayload(float value, float max) implements CustomPacketPayload {
    public static final Type<EschatonManaPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "mana_sync"));

    /**
     * The field order here is the order on the wire, and one definition serves both encoding and
     * decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EschatonManaPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, EschatonManaPayload::value,
                    ByteBufCodecs.FLOAT, EschatonManaPayload::max,
                    EschatonManaPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
