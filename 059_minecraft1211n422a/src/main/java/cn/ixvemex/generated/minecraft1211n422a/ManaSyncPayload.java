/*
 * A server-to-client packet copying one player's mana, maximum mana, battle qi, its maximum, the
 * exhausted flag and an overcharge safe ratio into ClientManaState. The codec writes the six
 * fields in declaration order, doubles for fractional values and VarInts for the qi counts. The
 * reader uses the same order and types, so a change to one side must be made on both.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ManaSyncPayload(double mana, double maxMana, int battleQi, int maxBattleQi,
                              boolean exhausted, double overchargeSafeRatio) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ManaSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "mana_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeDouble(payload.mana());
                buffer.writeDouble(payload.maxMana());
                // VarInt keeps small non-negative counts short; a negative value still encodes but
                // takes five bytes.
                buffer.writeVarInt(payload.battleQi());
                buffer.writeVarInt(payload.maxBattleQi());
                buffer.writeBoolean(payload.exhausted());
                buffer.writeDouble(payload.overchargeSafeRatio());
            },
            buffer -> new ManaSyncPayload(buffer.readDouble(), buffer.readDouble(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readBoolean(), buffer.readDouble()));

    public static void register(final RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientManaState.update(payload)));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
