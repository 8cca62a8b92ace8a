/*
 * Carries one implant identifier string under the surgery_implant id, encoded as UTF-8 text.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SurgeryImplantPayload(String implantId) implements CustomPacketPayload {

    public static final Type<SurgeryImplantPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "surgery_implant"));

    /**
     * STRING_UTF8 writes a VarInt byte length followed by the UTF-8 bytes. Decoding reads the
     * length, then that many bytes, and passes the resulting string to the constructor.
     */
    public static final StreamCodec<ByteBuf, SurgeryImplantPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SurgeryImplantPayload::implantId,
                    SurgeryImplantPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
