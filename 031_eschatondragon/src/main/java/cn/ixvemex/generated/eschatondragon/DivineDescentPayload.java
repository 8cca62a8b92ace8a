/*
 * Network message for the descent state, made of an active flag, remaining ticks, a mend flag and
 * a session number. They are written in that order as a boolean, a var-int, a boolean and a
 * var-long, and read back in the same order.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DivineDescentPayload(
        boolean active,
        int remainingTicks,
        boolean mend,
        long session
) implements CustomPacketPayload {
    /**
     * Channel id eschaton_dragon:divine_descent, separate from the cast and owner channels.
     */
    public static final CustomPacketPayload.Type<DivineDescentPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "divine_descent")
    );

    /**
     * VAR_LONG stores small non-negative session values in few bytes, while a negative value takes
     * the full ten bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DivineDescentPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            DivineDescentPayload::active,
            ByteBufCodecs.VAR_INT,
            DivineDescentPayload::remainingTicks,
            ByteBufCodecs.BOOL,
            DivineDescentPayload::mend,
            ByteBufCodecs.VAR_LONG,
            DivineDescentPayload::session,
            DivineDescentPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
