/*
 * Describes a stun as the attacking gundam's UUID plus a tick counter, with one codec for saving
 * and one for network sync; a null attacker means no stun, and EMPTY is that default.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Melee stun state: the UUID of the attacking gundam and the remaining fallback ticks.
 */
public record StunState(UUID attacker, int fallbackTicks) {
    public static final StunState EMPTY = new StunState(null, 0);
    /**
     * On disk a null attacker is written as an empty string, and an absent or empty field decodes
     * back to null.
     */
    public static final Codec<StunState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("attacker", "").forGetter(state -> state.attacker == null ? "" : state.attacker.toString()),
            Codec.INT.fieldOf("fallback_ticks").forGetter(StunState::fallbackTicks)
    ).apply(instance, (attacker, ticks) -> new StunState(attacker.isEmpty() ? null : UUID.fromString(attacker), ticks)));
    /**
     * The wire format is a presence flag, then the UUID if present, then a varint; decode must
     * read in exactly the order encode writes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StunState> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public StunState decode(RegistryFriendlyByteBuf buffer) {
            return new StunState(buffer.readBoolean() ? buffer.readUUID() : null, buffer.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, StunState state) {
            buffer.writeBoolean(state.attacker != null);
            if (state.attacker != null) {
                buffer.writeUUID(state.attacker);
            }
            buffer.writeVarInt(state.fallbackTicks);
        }
    };

    public boolean active() {
        // EMPTY and any state with zero or negative ticks count as inactive.
        return attacker != null && fallbackTicks > 0;
    }
}
