package cn.ixvemex.generated.generatedmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneGameActionPayload(
        String action,
        String game,
        String target,
        int a,
        int b,
        int c,
        int d) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PhoneGameActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("generated_mod", "phone_game_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneGameActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(PhoneGameActionPayload::encode, PhoneGameActionPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(action, 16);
        buffer.writeUtf(game, 16);
        buffer.writeUtf(target, 160);
        buffer.writeVarInt(a);
        buffer.writeVarInt(b);
        buffer.writeVarInt(c);
        buffer.writeVarInt(d);
    }

    private static PhoneGameActionPayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneGameActionPayload(
                buffer.readUtf(16),
                buffer.readUtf(16),
                buffer.readUtf(160),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<PhoneGameActionPayload> type() {
        return TYPE;
    }
}
