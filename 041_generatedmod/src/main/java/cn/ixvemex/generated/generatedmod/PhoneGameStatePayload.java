package cn.ixvemex.generated.generatedmod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PhoneGameStatePayload(
        String event,
        String game,
        String player,
        String board,
        int turn,
        int side,
        String message) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PhoneGameStatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("generated_mod", "phone_game_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneGameStatePayload> STREAM_CODEC =
            StreamCodec.ofMember(PhoneGameStatePayload::encode, PhoneGameStatePayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(event, 16);
        buffer.writeUtf(game, 16);
        buffer.writeUtf(player, 32);
        buffer.writeUtf(board, 512);
        buffer.writeVarInt(turn);
        buffer.writeVarInt(side);
        buffer.writeUtf(message, 96);
    }

    private static PhoneGameStatePayload decode(RegistryFriendlyByteBuf buffer) {
        return new PhoneGameStatePayload(
                buffer.readUtf(16),
                buffer.readUtf(16),
                buffer.readUtf(32),
                buffer.readUtf(512),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readUtf(96));
    }

    @Override
    public CustomPacketPayload.Type<PhoneGameStatePayload> type() {
        return TYPE;
    }
}
