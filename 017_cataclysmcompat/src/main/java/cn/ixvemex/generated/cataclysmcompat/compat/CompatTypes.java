/*
 * Defines and registers ten particle types whose options travel over the network in fixed byte
 * layouts. Each type pairs a CompatDeser with a supplier of a default options value: the
 * deserializer reads options with the matching data class's readNetwork, and the codec returns the
 * default. The types are built as static fields and queued on a DeferredRegister in the static
 * block. They reach the game's registry only after init attaches that register to the mod event
 * bus.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import cn.ixvemex.generated.cataclysmcompat.CompatMod;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Particle types registered by this mod.
 */
public final class CompatTypes {
    /**
     * Particle type whose codec always yields a fixed default options value.
     */
    public static final class CompatParticleType<T extends ParticleOptions> extends ParticleType<T> {
        /**
         * Called on every codec request, so each call builds a fresh default value.
         */
        private final java.util.function.Supplier<T> codecDefault;

        public CompatParticleType(ParticleOptions.Deserializer<T> deser, java.util.function.Supplier<T> codecDefault) {
            super(true, deser);
            this.codecDefault = codecDefault;
        }

        /**
         * Codec.unit ignores its input: decoding always yields the default and encoding writes no
         * fields. Values such as colour never survive codec serialization; only the network path
         * carries real values.
         */
        @Override
        public com.mojang.serialization.Codec<T> m_7652_() {
            return com.mojang.serialization.Codec.unit(this.codecDefault.get());
        }
    }

    /**
     * Deserializer that reads options from the network; parsing from command
     * text is unsupported and always throws.
     */
    static final class CompatDeser<T extends ParticleOptions> implements ParticleOptions.Deserializer<T> {
        /**
         * Reader for one options class, normally that class's readNetwork, so the byte order is
         * defined in the data class.
         */
        private final java.util.function.Function<net.minecraft.network.FriendlyByteBuf, T> network;

        CompatDeser(java.util.function.Function<net.minecraft.network.FriendlyByteBuf, T> network) {
            this.network = network;
        }

        @Override
        public T m_5739_(ParticleType<T> type, com.mojang.brigadier.StringReader reader)
                throws com.mojang.brigadier.exceptions.CommandSyntaxException {
            // Any attempt to parse these options from command text fails with an unknown-argument
            // syntax error.
            throw com.mojang.brigadier.exceptions.CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
        }

        @Override
        public T m_6507_(ParticleType<T> type, net.minecraft.network.FriendlyByteBuf buffer) {
            return this.network.apply(buffer);
        }
    }

    /**
     * Declared above the static block that uses it. Static initializers run in text order, and
     * moving this below the block would be an illegal forward reference.
     */
    private static final DeferredRegister<ParticleType<?>> REGISTER =
            DeferredRegister.create(ForgeRegistries.Keys.PARTICLE_TYPES, CompatMod.MOD_ID);

    /**
     * Each constant is created eagerly here. The data classes' type methods return these same
     * objects, so the registered instance is the one the options report.
     */
    public static final CompatParticleType<LightningParticle$OrbData> LIGHTNING =
            new CompatParticleType<>(new CompatDeser<>(LightningParticle$OrbData::readNetwork), () -> new LightningParticle$OrbData(255, 255, 255));
    public static final CompatParticleType<CircleLightningParticle$CircleData> CIRCLE_LIGHTNING =
            new CompatParticleType<>(new CompatDeser<>(CircleLightningParticle$CircleData::readNetwork), () -> new CircleLightningParticle$CircleData(255, 255, 255));
    public static final CompatParticleType<Custom_Poof_Particle$PoofData> CUSTOM_POOF =
            new CompatParticleType<>(new CompatDeser<>(Custom_Poof_Particle$PoofData::readNetwork), () -> new Custom_Poof_Particle$PoofData(255, 255, 255, 0F));
    public static final CompatParticleType<LightTrailParticle$OrbData> LIGHT_TRAIL =
            new CompatParticleType<>(new CompatDeser<>(LightTrailParticle$OrbData::readNetwork), () -> new LightTrailParticle$OrbData(1F, 1F, 1F, 0.2F, 0.2F, -1));
    public static final CompatParticleType<Lightning_Zap_Particle$ZapData> LIGHTNING_ZAP =
            new CompatParticleType<>(new CompatDeser<>(Lightning_Zap_Particle$ZapData::readNetwork), () -> new Lightning_Zap_Particle$ZapData(255, 255, 255, 0F));
    public static final CompatParticleType<Not_Spin_TrailParticle$NSTData> NOT_SPIN_TRAIL =
            new CompatParticleType<>(new CompatDeser<>(Not_Spin_TrailParticle$NSTData::readNetwork), () -> new Not_Spin_TrailParticle$NSTData(1F, 1F, 1F, 0F, 1F, 1F, 0D, 20));
    public static final CompatParticleType<RingParticle$RingData> RING =
            new CompatParticleType<>(new CompatDeser<>(RingParticle$RingData::readNetwork), () -> new RingParticle$RingData(0F, 0F, 20, 255, 255, 255, 1F, 25F, false, 3));
    public static final CompatParticleType<RoarParticle$RoarData> ROAR =
            new CompatParticleType<>(new CompatDeser<>(RoarParticle$RoarData::readNetwork), () -> new RoarParticle$RoarData(15, 255, 255, 255, 0.6F, 0.7F, 0F, 1.2F));
    public static final CompatParticleType<StormParticle$OrbData> STORM =
            new CompatParticleType<>(new CompatDeser<>(StormParticle$OrbData::readNetwork), () -> new StormParticle$OrbData(1F, 1F, 1F, 0.2F, 0.2F, -1));
    public static final CompatParticleType<TrackLightningParticle$OrbData> TRACK_LIGHTNING =
            new CompatParticleType<>(new CompatDeser<>(TrackLightningParticle$OrbData::readNetwork), () -> new TrackLightningParticle$OrbData(255, 255, 255));

    static {
        // The suppliers return the already built constants rather than new objects. Each name
        // becomes a registry path under MOD_ID, for example cataclysm_magic_compat:ring.
        REGISTER.register("lightning", () -> LIGHTNING);
        REGISTER.register("circle_lightning", () -> CIRCLE_LIGHTNING);
        REGISTER.register("custom_poof", () -> CUSTOM_POOF);
        REGISTER.register("light_trail", () -> LIGHT_TRAIL);
        REGISTER.register("lightning_zap", () -> LIGHTNING_ZAP);
        REGISTER.register("not_spin_trail", () -> NOT_SPIN_TRAIL);
        REGISTER.register("ring", () -> RING);
        REGISTER.register("roar", () -> ROAR);
        REGISTER.register("storm", () -> STORM);
        REGISTER.register("track_lightning", () -> TRACK_LIGHTNING);
    }

    /**
     * Must run before the mod bus fires its registry event; CompatMod calls it from its
     * constructor.
     */
    public static void init(IEventBus modBus) {
        REGISTER.register(modBus);
    }

    private CompatTypes() {}
}
