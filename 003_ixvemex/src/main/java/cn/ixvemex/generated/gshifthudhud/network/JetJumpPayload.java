/*
 * Carries one maneuver number under the jet_jump id. A composite codec writes it as a single
 * VarInt, reads it back through maneuver() and rebuilds the record with its constructor.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record JetJumpPayload(int maneuver) implements CustomPacketPayload {

    public static final Type<JetJumpPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "jet_jump"));

    /**
     * The codec checks no range, so any int value decodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JetJumpPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, JetJumpPayload::maneuver,
            JetJumpPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
