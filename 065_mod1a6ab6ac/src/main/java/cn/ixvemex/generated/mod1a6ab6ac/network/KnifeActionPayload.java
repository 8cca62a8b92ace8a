/*
 * Carries a client's knife request to the server as two integers, action and style. ModNetwork
 * hands both, as received, to KnifeAbilities.handle for the sending player.
 */
package cn.ixvemex.generated.mod1a6ab6ac.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record KnifeActionPayload(int action, int style) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "knife_action");
    public static final Type<KnifeActionPayload> TYPE = new Type<>(ID);
    /**
     * Encodes action first and style second, each as a VAR_INT; the decoder relies on this same
     * order when it calls the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KnifeActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KnifeActionPayload::action,
            ByteBufCodecs.VAR_INT, KnifeActionPayload::style,
            KnifeActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
