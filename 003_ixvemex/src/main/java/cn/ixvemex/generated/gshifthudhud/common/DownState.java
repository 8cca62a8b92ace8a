/*
 * Holds an entity's down meter as an immutable value: the built-up down value, the remaining down
 * ticks and the countdown before a partial meter clears. It comes with a save codec and a network
 * stream codec for the same three fields, and it counts as down only while down ticks are
 * positive.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record DownState(float downValue, int downTicks, int resetTicks) {
    public static final DownState EMPTY = new DownState(0.0F, 0, 0);

    public static final Codec<DownState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("down_value").forGetter(DownState::downValue),
            Codec.INT.fieldOf("down_ticks").forGetter(DownState::downTicks),
            Codec.INT.optionalFieldOf("reset_ticks", 0).forGetter(DownState::resetTicks)
    ).apply(instance, DownState::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, DownState> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DownState decode(RegistryFriendlyByteBuf buffer) {
            // The reads follow the order that encode writes (a float, then two var-ints), so
            // changing one side alone misaligns the buffer.
            return new DownState(buffer.readFloat(), buffer.readVarInt(), buffer.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, DownState value) {
            buffer.writeFloat(value.downValue());
            buffer.writeVarInt(value.downTicks());
            buffer.writeVarInt(value.resetTicks());
        }
    };

    public boolean isDown() {
        return this.downTicks > 0;
    }
}
