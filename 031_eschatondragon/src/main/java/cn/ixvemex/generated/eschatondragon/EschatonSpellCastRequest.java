/*
 * Network payload carrying a single int slot, registered under the ID
 * eschaton_dragon:spell_cast_request.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EschatonSpellCastRequest(int slot) implements CustomPacketPayload {
    public static final Type<EschatonSpellCastRequest> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "spell_cast_request"));
    /**
     * The slot is sent as a varint, so small non-negative numbers take one byte and negative
     * numbers take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EschatonSpellCastRequest> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, EschatonSpellCastRequest::slot, EschatonSpellCastRequest::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
