/*
 * Lets Cataclysm particles be spawned through this mod's own particle types on the client. On the
 * mod event bus it registers one CompatProvider per compat type. When a compat particle is
 * requested, the provider converts its options into the matching Cataclysm options record and
 * spawns that record at the same position and speed. The conversion uses a constructor looked up
 * once by reflection. A constructor that cannot be found stays null, so those particles are
 * dropped without an exception.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import cn.ixvemex.generated.cataclysmcompat.CompatMod;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers providers for the compat particle types. Each provider turns the
 * compat options into the matching Cataclysm particle options record, built
 * reflectively, and hands it to Minecraft's particle engine.
 */
@Mod.EventBusSubscriber(modid = CompatMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CompatParticleBridge {
    private static final Logger LOGGER = LogManager.getLogger(CompatMod.MOD_ID);
    /**
     * Package prefix that each find call appends a record class name to.
     */
    private static final String OPT = "com.github.L_Ender.cataclysm.client.particle.Options.";
    /**
     * Atomic so that the missing-constructor warning in inst is logged at most once per run, even
     * across threads.
     */
    private static final AtomicBoolean WARNED = new AtomicBoolean(false);

    /**
     * Resolved while the class initializes. Each parameter list must match the argument order that
     * toRealRecord passes, or newInstance fails and the particle is lost.
     */
    private static final java.lang.reflect.Constructor<?> LIGHTNING_REC =
            find(OPT + "LightningParticleOptions", int.class, int.class, int.class);
    private static final java.lang.reflect.Constructor<?> CIRCLE_REC =
            find(OPT + "CircleLightningParticleOptions", float.class, int.class, int.class, int.class);
    private static final java.lang.reflect.Constructor<?> POOF_REC =
            find(OPT + "CustomPoofParticleOptions", int.class, int.class, int.class, float.class);
    private static final java.lang.reflect.Constructor<?> LIGHT_TRAIL_REC =
            find(OPT + "LightTrailParticleOptions", float.class, float.class, float.class,
                    float.class, float.class, int.class);
    private static final java.lang.reflect.Constructor<?> ZAP_REC =
            find(OPT + "LightningZapParticleOptions", int.class, int.class, int.class, float.class);
    private static final java.lang.reflect.Constructor<?> NOT_SPIN_REC =
            find(OPT + "NotSpinTrailParticleOptions", float.class, float.class, float.class, float.class,
                    float.class, float.class, double.class, int.class);
    private static final java.lang.reflect.Constructor<?> RING_REC =
            find(OPT + "RingParticleOptions", float.class, float.class, int.class, int.class, int.class,
                    int.class, float.class, float.class, boolean.class, int.class);
    private static final java.lang.reflect.Constructor<?> ROAR_REC =
            find(OPT + "RoarParticleOptions", int.class, int.class, int.class, int.class, float.class,
                    float.class, float.class, float.class);
    private static final java.lang.reflect.Constructor<?> STORM_REC =
            find(OPT + "StormParticleOptions",
                    float.class, float.class, float.class, float.class, float.class, int.class);
    private static final java.lang.reflect.Constructor<?> TRACK_LIGHTNING_REC =
            find(OPT + "TrackLightningParticleOptions", int.class, int.class, int.class);

    /**
     * Returns the public constructor with exactly these parameter types. If the class or
     * constructor is absent, or anything else is thrown, it logs a warning with the cause and
     * returns null.
     */
    private static java.lang.reflect.Constructor<?> find(String name, Class<?>... params) {
        try {
            return Class.forName(name).getConstructor(params);
        } catch (Throwable t) {
            LOGGER.warn("[CataclysmMagicCompat] cannot bind {}", name, t);
            return null;
        }
    }

    @SubscribeEvent
    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // Each compat type gets its own provider instance. The provider picks what to spawn from
        // the options' runtime class, not from the type it was registered under.
        event.registerSpecial(CompatTypes.LIGHTNING, new CompatProvider<>());
        event.registerSpecial(CompatTypes.CIRCLE_LIGHTNING, new CompatProvider<>());
        event.registerSpecial(CompatTypes.CUSTOM_POOF, new CompatProvider<>());
        event.registerSpecial(CompatTypes.LIGHT_TRAIL, new CompatProvider<>());
        event.registerSpecial(CompatTypes.LIGHTNING_ZAP, new CompatProvider<>());
        event.registerSpecial(CompatTypes.NOT_SPIN_TRAIL, new CompatProvider<>());
        event.registerSpecial(CompatTypes.RING, new CompatProvider<>());
        event.registerSpecial(CompatTypes.ROAR, new CompatProvider<>());
        event.registerSpecial(CompatTypes.STORM, new CompatProvider<>());
        event.registerSpecial(CompatTypes.TRACK_LIGHTNING, new CompatProvider<>());
        // Counts the non-null constructors, so a run where two lookups failed logs "8 of 10".
        LOGGER.info("[CataclysmMagicCompat] particle bridge active ({} of 10 record targets resolved)",
                (LIGHTNING_REC != null ? 1 : 0) + (CIRCLE_REC != null ? 1 : 0) + (POOF_REC != null ? 1 : 0)
                        + (LIGHT_TRAIL_REC != null ? 1 : 0) + (ZAP_REC != null ? 1 : 0) + (NOT_SPIN_REC != null ? 1 : 0)
                        + (RING_REC != null ? 1 : 0) + (ROAR_REC != null ? 1 : 0) + (STORM_REC != null ? 1 : 0)
                        + (TRACK_LIGHTNING_REC != null ? 1 : 0));
    }

    /**
     * Picks the record by the options' concrete class and copies its fields in constructor order.
     * For example, CircleData(0.1F, 255, 0, 0) becomes CircleLightningParticleOptions(0.1F, 255,
     * 0, 0). Any unmatched class yields null.
     */
    private static ParticleOptions toRealRecord(ParticleOptions o) {
        if (o instanceof LightningParticle$OrbData d) return inst(LIGHTNING_REC, d.r, d.g, d.b);
        if (o instanceof CircleLightningParticle$CircleData d) return inst(CIRCLE_REC, d.size, d.r, d.g, d.b);
        if (o instanceof Custom_Poof_Particle$PoofData d) return inst(POOF_REC, d.r, d.g, d.b, d.gravity);
        if (o instanceof LightTrailParticle$OrbData d) return inst(LIGHT_TRAIL_REC, d.r, d.g, d.b, d.width, d.height, d.entityid);
        if (o instanceof Lightning_Zap_Particle$ZapData d) return inst(ZAP_REC, d.r, d.g, d.b, d.gravity);
        if (o instanceof Not_Spin_TrailParticle$NSTData d) return inst(NOT_SPIN_REC, d.r, d.g, d.b, d.gravity, d.reduction, d.acceleration, d.direction, d.life);
        if (o instanceof RingParticle$RingData d) return inst(RING_REC, d.yaw, d.pitch, d.duration, d.r, d.g, d.b, d.a, d.scale, d.facesCamera, d.behavior);
        if (o instanceof RoarParticle$RoarData d) return inst(ROAR_REC, d.duration, d.r, d.g, d.b, d.a, d.startsize, d.increase, d.endsize);
        if (o instanceof StormParticle$OrbData d) return inst(STORM_REC, d.r, d.g, d.b, d.width, d.height, d.entityid);
        if (o instanceof TrackLightningParticle$OrbData d) return inst(TRACK_LIGHTNING_REC, d.r, d.g, d.b);
        return null;
    }

    /**
     * Returns null in two cases. The first is when the constructor was never resolved, which warns
     * only on the first such call. The second is when newInstance throws, for example on an
     * argument whose boxed type does not fit the parameter; that case logs nothing.
     */
    private static ParticleOptions inst(java.lang.reflect.Constructor<?> c, Object... args) {
        if (c == null) {
            if (WARNED.compareAndSet(false, true)) {
                LOGGER.warn("[CataclysmMagicCompat] a Cataclysm particle record constructor is missing; compat particles will be dropped silently (cataclysm updated?)");
            }
            return null;
        }
        try {
            return (ParticleOptions) c.newInstance(args);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Provider for one compat particle type: spawns the matching Cataclysm
     * particle, or nothing when the record could not be built. */
    static final class CompatProvider<T extends ParticleOptions> implements ParticleProvider<T> {
        @Override
        public Particle m_6966_(T options, ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            ParticleOptions real = CompatParticleBridge.toRealRecord(options);
            // Unknown options or a failed build leave nothing spawned and throw nothing.
            if (real == null) return null;
            // Spawns the converted Cataclysm particle through the client's particle engine, with
            // the original position and speed.
            Minecraft.m_91087_().f_91061_.m_107370_(real, x, y, z, xSpeed, ySpeed, zSpeed);
            // Always returns null, so the compat type adds no particle object of its own; the
            // spawn above is its only effect.
            return null;
        }
    }

    private CompatParticleBridge() {}
}
