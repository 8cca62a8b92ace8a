/*
 * Checks the compat particle bridge and the projectile factories inside one started host that has
 * Cataclysm's classes on the class path. SAMPLES pairs each compat options object with the
 * Cataclysm options expected from the same arguments, and most tests walk that list: registration,
 * a write-then-read round trip, codec defaults with command refusal, and the hand-off to the
 * particle engine. Startup output on System.err is captured once, before any test, so the provider
 * test can inspect what the bridge logged. The helpers compare options field by field through
 * reflection.
 */
package cn.ixvemex.generated.cataclysmcompat.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.L_Ender.cataclysm.client.particle.Options.*;
import com.github.L_Ender.cataclysm.entity.projectile.Laser_Beam_Entity;
import com.github.L_Ender.cataclysm.entity.projectile.Wither_Missile_Entity;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import host.Host;
import io.netty.buffer.Unpooled;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The part on the client with the Cataclysm stand-in and somakespells' mixin config on the class path. */
class CataclysmCompatTest {
    /**
     * path is both the registry path under cataclysm_magic_compat and the suffix of the cataclysm:
     * text. compat is the object handed to the engine, and cataclysm is the object the engine is
     * expected to receive right after it.
     */
    record Sample(String path, ParticleOptions compat, ParticleOptions cataclysm) {
    }

    /**
     * Ten entries, the same count that tenParticleTypesAreRegistered expects in the namespace. The
     * arguments on each side of a pair are identical, so the bridge has to copy them over
     * unchanged.
     */
    static final List<Sample> SAMPLES = List.of(
        new Sample("lightning", new LightningParticle$OrbData(1, 2, 3), new LightningParticleOptions(1, 2, 3)),
        new Sample("circle_lightning", new CircleLightningParticle$CircleData(0.5F, 1, 2, 3), new CircleLightningParticleOptions(0.5F, 1, 2, 3)),
        new Sample("custom_poof", new Custom_Poof_Particle$PoofData(1, 2, 3, 0.5F), new CustomPoofParticleOptions(1, 2, 3, 0.5F)),
        new Sample("light_trail", new LightTrailParticle$OrbData(0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 7), new LightTrailParticleOptions(0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 7)),
        new Sample("lightning_zap", new Lightning_Zap_Particle$ZapData(1, 2, 3, 0.5F), new LightningZapParticleOptions(1, 2, 3, 0.5F)),
        new Sample("not_spin_trail", new Not_Spin_TrailParticle$NSTData(0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 0.7D, 8),
            new NotSpinTrailParticleOptions(0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 0.7D, 8)),
        new Sample("ring", new RingParticle$RingData(10F, 20F, 30, 1, 2, 3, 0.5F, 2F, true, 4), new RingParticleOptions(10F, 20F, 30, 1, 2, 3, 0.5F, 2F, true, 4)),
        new Sample("roar", new RoarParticle$RoarData(30, 1, 2, 3, 0.5F, 0.6F, 0.7F, 0.8F), new RoarParticleOptions(30, 1, 2, 3, 0.5F, 0.6F, 0.7F, 0.8F)),
        new Sample("storm", new StormParticle$OrbData(0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 7), new StormParticleOptions(0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 7)),
        new Sample("track_lightning", new TrackLightningParticle$OrbData(1, 2, 3), new TrackLightningParticleOptions(1, 2, 3)));
    static Host host;
    static String log;

    /**
     * The finally restores the real System.err even if Host.start throws. log is read only after
     * the restore, so it holds just the startup output.
     */
    @BeforeAll
    static void start(@TempDir Path dir) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            host = Host.start(dir, true);
        } finally {
            System.setErr(err);
        }
        log = captured.toString();
    }

    static ParticleType<?> type(String path) {
        // The lookup uses the cataclysm_magic_compat namespace, while the text written by the
        // options uses cataclysm.
        return BuiltInRegistries.PARTICLE_TYPE.get(new ResourceLocation("cataclysm_magic_compat", path));
    }

    /** Each public instance field of the two options holds the same value. */
    static void assertSameFields(Object expected, Object actual) throws IllegalAccessException {
        // The class check comes first, so that the public fields of expected can be read from
        // actual. Static fields are skipped, and each mismatch reports Class.field; for a
        // RingParticle$RingData this compares ten fields.
        assertSame(expected.getClass(), actual.getClass());
        for (Field field : expected.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                assertEquals(field.get(expected), field.get(actual), expected.getClass().getSimpleName() + "." + field.getName());
            }
        }
    }

    @Test
    void tenParticleTypesAreRegistered() {
        assertEquals(10, BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("cataclysm_magic_compat")).count());
        for (Sample sample : SAMPLES) {
            // The pattern both checks the registered type's class and binds it, so
            // getOverrideLimiter is called only on a CompatParticleType.
            assertTrue(type(sample.path()) instanceof CompatTypes.CompatParticleType<?> type && type.getOverrideLimiter(), sample.path());
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void optionsReadBackFromTheWireAsWritten() throws IllegalAccessException {
        for (Sample sample : SAMPLES) {
            ParticleOptions options = sample.compat();
            // The raw type lets getDeserializer().fromNetwork take this type and buffer without
            // wildcard capture errors.
            ParticleType type = options.getType();
            assertSame(type(sample.path()), type);
            assertEquals("cataclysm:" + sample.path(), call(options, "writeToString"));
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            call(options, "writeToNetwork", buffer);
            assertSameFields(options, type.getDeserializer().fromNetwork(type, buffer));
            // Zero bytes left proves the reader consumed exactly what the writer produced. A field
            // dropped on either side would leave bytes behind or fail the comparison above.
            assertEquals(0, buffer.readableBytes(), sample.path());
        }
    }

    /** Calls writeToString or writeToNetwork, which the stand-in's ParticleOptions doesn't declare. */
    static Object call(Object target, String method, Object... args) {
        try {
            // Chooses parameter types by argument count: none for writeToString, one
            // FriendlyByteBuf for writeToNetwork. getMethod finds only public methods.
            return target.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[] {FriendlyByteBuf.class}).invoke(target, args);
        } catch (ReflectiveOperationException e) {
            // Wrapping the reflective failure keeps its cause and makes the calling test fail with
            // it.
            throw new AssertionError(e);
        }
    }

    @Test
    void codecGivesTheDefaultAndCommandTextIsRefused() throws IllegalAccessException {
        for (Sample sample : SAMPLES) {
            ParticleType<?> type = type(sample.path());
            // Parsing {} and then {"r":9,"yaw":4} to equal fields shows that the codec ignores
            // given keys and always yields one default. For ring, both texts give the values
            // checked on the next lines.
            Object fromEmpty = type.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).result().orElseThrow();
            assertSameFields(fromEmpty, type.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{\"r\":9,\"yaw\":4}")).result().orElseThrow());
            // Naming the particle with no further arguments must be refused with exactly this
            // single reply.
            assertEquals(List.of("[Dev] Incorrect argument for command"), host.run("/particle cataclysm_magic_compat:" + sample.path()));
        }
        // Even a JSON array parses, to the default lightning with 255, 255, 255.
        assertSameFields(new LightningParticle$OrbData(255, 255, 255), type("lightning").codec().parse(JsonOps.INSTANCE, JsonParser.parseString("[1,2,3]")).result().orElseThrow());
        assertSameFields(new RingParticle$RingData(0F, 0F, 20, 255, 255, 255, 1F, 25F, false, 3), type("ring").codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).result().orElseThrow());
        assertEquals(0.1F, ((CircleLightningParticle$CircleData) type("circle_lightning").codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).result().orElseThrow()).size);
    }

    @Test
    void providersHandCataclysmsOptionsToTheEngine() {
        // Startup must report every record target resolved and no bind failure; the full log is
        // the failure message.
        assertTrue(log.contains("particle bridge active (10 of 10 record targets resolved)"), log);
        assertFalse(log.contains("cannot bind"), log);
        ParticleEngine engine = Minecraft.getInstance().particleEngine;
        for (Sample sample : SAMPLES) {
            // Clearing first leaves only this sample's calls in created.
            engine.created.clear();
            engine.createParticle(sample.compat(), 1, 2, 3, 0.1, 0.2, 0.3);
            // Two entries are expected: the compat options first, then the Cataclysm options at
            // the same position and velocity. Created's equality decides whether the forwarded
            // options match.
            assertEquals(List.of(new ParticleEngine.Created(sample.compat(), 1, 2, 3, 0.1, 0.2, 0.3),
                new ParticleEngine.Created(sample.cataclysm(), 1, 2, 3, 0.1, 0.2, 0.3)), engine.created, sample.path());
        }
    }

    @Test
    void projectileFactoriesBuildCataclysmsEntities() {
        // The factories passed here return null, so these types only serve as the identity that
        // getType must return.
        EntityType<Wither_Missile_Entity> missileType = EntityType.Builder.<Wither_Missile_Entity>of((t, l) -> null, MobCategory.MISC).build("wither_missile");
        EntityType<Laser_Beam_Entity> beamType = EntityType.Builder.<Laser_Beam_Entity>of((t, l) -> null, MobCategory.MISC).build("laser_beam");
        // The arguments run type, owner, x, y, z, motion x, y, z, damage and level, as describe
        // later shows: 1 2 3, then 0.5 0 -0.5, then 8.
        Wither_Missile_Entity missile = CompatWitherMissile.create(missileType, host.player(), 1, 2, 3, 0.5, 0, -0.5, 8F, host.player().level());
        Laser_Beam_Entity beam = CompatLaserBeam.create(beamType, host.player(), 4, 5, 6, 0, 1, 0, 3F, host.player().level());
        for (Projectile shot : List.<Projectile>of(missile, beam)) {
            assertSame(host.player(), shot.getOwner());
            assertSame(host.player().level(), shot.level());
        }
        assertSame(missileType, missile.getType());
        assertEquals("1.0 2.0 3.0 0.5 0.0 -0.5 8.0", describe(missile.position(), missile.getDeltaMovement(), missile.getDamage()));
        assertSame(beamType, beam.getType());
        assertEquals("4.0 5.0 6.0 0.0 1.0 0.0 3.0", describe(beam.position(), beam.getDeltaMovement(), beam.getDamage()));
    }

    static String describe(Vec3 pos, Vec3 motion, float damage) {
        // Doubles and the float damage print with a decimal point, so 8F appears as 8.0 in the
        // expected text.
        return pos.x + " " + pos.y + " " + pos.z + " " + motion.x + " " + motion.y + " " + motion.z + " " + damage;
    }

    @Test
    void somakespellsMixinConfigOnTheClassPathIsSeen() {
        assertTrue(SomakeGlowCompat.active());
    }
}
