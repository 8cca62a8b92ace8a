/*
 * Carries a patient's energy, maximum energy and implant flag under the open_surgery_screen id,
 * serialized by STREAM_CODEC in the order energy, maxEnergy, implanted.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Opens the surgery screen with the patient's current state
 * (energy, max energy, implant presence).
 */
public record OpenSurgeryScreenPayload(int energy, int maxEnergy, boolean implanted) implements CustomPacketPayload {

    public static final Type<OpenSurgeryScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "open_surgery_screen"));

    /**
     * Both ints are VarInts, so a small non-negative value such as 40 takes one byte while any
     * negative value takes five. Decoding reads the three fields back in the same order and passes
     * them to the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, OpenSurgeryScreenPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenSurgeryScreenPayload::energy,
                    ByteBufCodecs.VAR_INT, OpenSurgeryScreenPayload::maxEnergy,
                    ByteBufCodecs.BOOL,    OpenSurgeryScreenPayload::implanted,
                    OpenSurgeryScreenPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
