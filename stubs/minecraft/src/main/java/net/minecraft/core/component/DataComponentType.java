// Stand-in for Minecraft's DataComponentType: the kind of a data component an item stack carries,
// with how it is saved and sent (kept, not used: the stand-in saves and sends no stacks).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;
    private final StreamCodec<?, T> streamCodec;

    public DataComponentType(String name) {
        this(name, null, null);
    }

    private DataComponentType(String name, Codec<T> codec, StreamCodec<?, T> streamCodec) {
        this.name = name;
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public Codec<T> codec() {
        return codec;
    }

    public boolean isTransient() {
        return codec == null;
    }

    /** Its name, or else its registry id. */
    @Override
    public String toString() {
        return name != null ? name : String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }

    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<?, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<?, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Keeps the encoded form of equal values (a speed-up only: the stand-in encodes nothing ahead). */
        public Builder<T> cacheEncoding() {
            return this;
        }

        /**
         * Builds even with no codec set; Minecraft's build throws when neither a codec nor a
         * network codec is given.
         */
        public DataComponentType<T> build() {
            return new DataComponentType<>(null, codec, streamCodec);
        }
    }
}
