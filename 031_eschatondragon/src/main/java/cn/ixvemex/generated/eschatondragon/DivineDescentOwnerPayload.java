/*
 * Network message carrying the active descent owner's entity id, name, health, max health and an
 * active flag. The codec writes them in that order as a var-int, a UTF-8 string, two floats and a
 * boolean. A message with active false, which the server sends with id -1, tells clients to forget
 * the owner.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DivineDescentOwnerPayload(
        int entityId,
        String name,
        float health,
        float maxHealth,
        boolean active
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DivineDescentOwnerPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "divine_descent_owner")
    );

    /**
     * The order of fields here fixes the wire layout, and both sides decode with this same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DivineDescentOwnerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            DivineDescentOwnerPayload::entityId,
            ByteBufCodecs.STRING_UTF8,
            DivineDescentOwnerPayload::name,
            ByteBufCodecs.FLOAT,
            DivineDescentOwnerPayload::health,
            ByteBufCodecs.FLOAT,
            DivineDescentOwnerPayload::maxHealth,
            ByteBufCodecs.BOOL,
            DivineDescentOwnerPayload::active,
            DivineDescentOwnerPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
