/*
 * Network payload holding remaining ticks, total ticks, a cooldown flag and a target entity ID,
 * registered under the ID eschaton_dragon:spell_cast.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EschatonSpellCastPayload(int remainingTicks, int totalTicks, boolean cooldown, int targetId) implements CustomPacketPayload {
    public static final Type<EschatonSpellCastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "spell_cast"));
    /**
     * Fields are written and read in this order: three as varints and one as a boolean. Both sides
     * must agree on the order, or every later field is decoded from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EschatonSpellCastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EschatonSpellCastPayload::remainingTicks,
            ByteBufCodecs.VAR_INT, EschatonSpellCastPayload::totalTicks,
            ByteBufCodecs.BOOL, EschatonSpellCastPayload::cooldown,
            ByteBufCodecs.VAR_INT, EschatonSpellCastPayload::targetId,
            EschatonSpellCastPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
