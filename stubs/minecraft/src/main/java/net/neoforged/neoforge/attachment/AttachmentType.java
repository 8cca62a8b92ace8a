// Stand-in for NeoForge's AttachmentType: a kind of data that mods attach to an entity (its
// default value, its codec, whether a player keeps it on death). Entity holds the values.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    /** A type whose values save themselves to a tag (part 003; saving is the engine's). */
    public static <S extends net.neoforged.neoforge.common.util.INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public T create() {
        return defaultValue.get();
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private boolean copyOnDeath;
        private net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** The value is sent to the clients that track its holder (the stand-in's client shares the server's entities: kept only). */
        public Builder<T> sync(net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> copyOnDeath() {
            // NeoForge refuses copyOnDeath on a type with no serializer; this stub sets it
            // regardless.
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
