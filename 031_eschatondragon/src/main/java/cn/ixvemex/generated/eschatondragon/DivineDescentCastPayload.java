/*
 * Network message telling clients whether the entity with a given id is casting divine descent.
 * The codec writes the id as a var-int and then the flag as a boolean, and reads them back in that
 * same order into the record constructor.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DivineDescentCastPayload(
        int entityId,
        boolean casting
) implements CustomPacketPayload {
    /**
     * Channel id eschaton_dragon:divine_descent_cast; both the sending side and the receiving side
     * must use this same TYPE.
     */
    public static final CustomPacketPayload.Type<DivineDescentCastPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "divine_descent_cast")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, DivineDescentCastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            DivineDescentCastPayload::entityId,
            ByteBufCodecs.BOOL,
            DivineDescentCastPayload::casting,
            DivineDescentCastPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
