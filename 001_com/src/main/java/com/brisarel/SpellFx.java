package com.brisarel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The tick scheduler under the spell animations.
 *
 * <p>Hand it a level, a duration, and a frame function called once per server tick of that
 * level. It owns the lifetime of every in-flight effect.
 *
 * <p>Frames get the playback tick and draw {@code ServerLevel.sendParticles} themselves —
 * usually with the primitives below or a shape from {@link SpellShapes}.
 */
public final class SpellFx {
    private SpellFx() {}

    /** Produces one frame of an effect. {@code tick} runs 0..total-1 across its lifetime. */
    public interface Frame {
        void render(ServerLevel level, int tick, int total);
    }

    private static final class Playback {
        private final ServerLevel level;
        private final int duration;
        private final Frame frame;
        private int age;

        private Playback(ServerLevel level, int duration, Frame frame) {
            this.level = level;
            this.duration = duration;
            this.frame = frame;
        }
    }

    /**
     * A plain ArrayList, so play and clear must run on the server thread that ticks the levels.
     */
    private static final List<Playback> ACTIVE = new ArrayList<>();

    /** Starts an effect at {@code level}, playing {@code frame} over {@code duration} ticks. */
    public static void play(ServerLevel level, int duration, Frame frame) {
        if (level == null || frame == null || duration <= 0) return;
        ACTIVE.add(new Playback(level, duration, frame));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // The listener body runs inside EventListenerGuard.run, under the given name.
        EventListenerGuard.run("SpellFx.onLevelTick", () -> onLevelTickInner(event));
    }

    private static void onLevelTickInner(TickEvent.LevelTickEvent event) {
        // Only the END phase of server levels advances effects; client levels never do.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (ACTIVE.isEmpty()) return;
        Iterator<Playback> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Playback p = it.next();
            // Each playback advances only on its own level's tick, so effects in idle levels keep
            // their age.
            if (p.level != level) continue;
            // Removal happens on the tick after the last frame, so a duration of N renders frames
            // 0 to N-1 exactly once.
            if (p.age >= p.duration) { it.remove(); continue; }
            p.frame.render(level, p.age, p.duration);
            p.age++;
        }
    }

    /** Live effects in flight. */
    public static int activeCount() { return ACTIVE.size(); }

    /** Drops every in-flight effect. */
    public static void clear() { ACTIVE.clear(); }

    // ---- Primitives -----------------------------------------------------------------------

    /** A single point — the building block of everything. */
    public static void dot(ServerLevel level, Vec3 pos, ParticleOptions type, double spread) {
        level.sendParticles(type, pos.x, pos.y, pos.z, 1, spread, spread, spread, 0);
    }

    /**
     * Half of a ring. {@code phase} selects which half is drawn, so successive rings can
     * interleave.
     */
    public static void halfRing(ServerLevel level, Vec3 center, double radius, int points,
                                int phase, ParticleOptions type, double outwardSpeed) {
        // For an odd count one point is dropped, since each half draws points/2. Phase 0 draws the
        // first half and phase 1 the second.
        int slots = points / 2;
        for (int i = 0; i < slots; i++) {
            double angle = 2 * Math.PI / points * (i + phase * slots);
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(type, x, center.y, z, 1,
                    Math.cos(angle) * outwardSpeed, 0.02, Math.sin(angle) * outwardSpeed, outwardSpeed);
        }
    }

    /** A complete ring around a point. */
    public static void ring(ServerLevel level, Vec3 center, double radius, int points,
                            ParticleOptions type, double outwardSpeed) {
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI / points * i;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(type, x, center.y, z, 1,
                    Math.cos(angle) * outwardSpeed, 0.01, Math.sin(angle) * outwardSpeed, outwardSpeed);
        }
    }

    /**
     * A burst in every direction at once. Points fan over a sphere (a Fibonacci spiral, so
     * they spread evenly) rather than all going up.
     */
    public static void burst(ServerLevel level, Vec3 pos, int points, double radius,
                             ParticleOptions type, double speed) {
        for (int i = 0; i < points; i++) {
            // y runs from +1 down to -1 over the points; the max with 1 prevents dividing by zero
            // when points is 1.
            double y = 1.0 - (2.0 * i) / Math.max(1, points - 1);
            double ring = Math.sqrt(Math.max(0, 1 - y * y));
            // Each step turns by the golden angle, which is what spreads the spiral evenly.
            double theta = Math.PI * (3.0 - Math.sqrt(5.0)) * i;
            double x = Math.cos(theta) * ring;
            double z = Math.sin(theta) * ring;
            level.sendParticles(type, pos.x + x * radius, pos.y + y * radius, pos.z + z * radius,
                    1, 0, 0, 0, speed);
        }
    }

    /** Points spread evenly over a sphere's surface; same as {@link #burst}. */
    public static void sphere(ServerLevel level, Vec3 center, double radius, int points,
                              ParticleOptions type, double spread) {
        // The spread argument is passed on as burst's speed.
        burst(level, center, points, radius, type, spread);
    }

    /**
     * A spiral that climbs from {@code base} to {@code base + (0, height, 0)} as it turns — an
     * ascension. {@code turn} rotates the whole corkscrew so successive frames can chase.
     */
    public static void spiral(ServerLevel level, Vec3 base, double radius, double height,
                              int points, double turn, ParticleOptions type) {
        for (int i = 0; i < points; i++) {
            double t = (double) i / points;
            // t goes from 0 up to but not including 1, so the corkscrew makes two full turns, and
            // the radius narrows to half at the top.
            double angle = turn + t * Math.PI * 2 * 2;
            double x = base.x + Math.cos(angle) * radius * (1 - t * 0.5);
            double z = base.z + Math.sin(angle) * radius * (1 - t * 0.5);
            level.sendParticles(type, x, base.y + t * height, z, 1, 0.0, 0.01, 0.0, 0.0);
        }
    }

    /** A straight line of points from {@code from} to {@code to}. */
    public static void line(ServerLevel level, Vec3 from, Vec3 to, int points,
                            ParticleOptions type, double spread) {
        // Inclusive bound: points + 1 particles, both ends drawn. points must not be 0, or t
        // becomes NaN.
        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            double x = from.x + (to.x - from.x) * t;
            double y = from.y + (to.y - from.y) * t;
            double z = from.z + (to.z - from.z) * t;
            level.sendParticles(type, x, y, z, 1, spread, spread, spread, 0);
        }
    }

    /** A thrown arc from {@code from} to {@code to} with a {@code liftHeight} crest. */
    public static void arc(ServerLevel level, Vec3 from, Vec3 to, double liftHeight, int points,
                           ParticleOptions type, double spread) {
        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            double x = from.x + (to.x - from.x) * t;
            double y = from.y + (to.y - from.y) * t + Math.sin(Math.PI * t) * liftHeight;
            double z = from.z + (to.z - from.z) * t;
            level.sendParticles(type, x, y, z, 1, spread, spread, spread, 0);
        }
    }

    /**
     * Points drawn inward from a wide ring toward a tight one — a vortex being pulled down.
     * {@code progress} slides the radius so successive frames can chase the convergence.
     */
    public static void vortex(ServerLevel level, Vec3 center, double outerRadius, double innerRadius,
                              int points, double progress, double spin, ParticleOptions type) {
        double radius = outerRadius + (innerRadius - outerRadius) * progress;
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI / points * i + spin;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            // Flow toward the centre so it reads as pulled in, not blown out.
            double vx = -Math.cos(angle) * 0.06;
            double vz = -Math.sin(angle) * 0.06;
            level.sendParticles(type, x, center.y + (1 - progress) * 1.4, z, 1, vx, -0.02, vz, 0);
        }
    }

    /** A vertical pillar of points winding around {@code base} as it rises. */
    public static void column(ServerLevel level, Vec3 base, double height, double radius,
                              int points, double turn, ParticleOptions type) {
        for (int i = 0; i < points; i++) {
            double t = (double) i / points;
            // 6π is three full turns over the height; unlike spiral, the radius stays the same.
            double angle = turn + t * Math.PI * 6;
            level.sendParticles(type,
                    base.x + Math.cos(angle) * radius,
                    base.y + t * height,
                    base.z + Math.sin(angle) * radius,
                    1, 0.02, 0.0, 0.02, 0.01);
        }
    }

    /**
     * Dust scattered over a footprint; the vertical spread is flatter than the horizontal one.
     */
    public static void dust(ServerLevel level, Vec3 center, double radius, int count,
                            ParticleOptions type, double speed) {
        level.sendParticles(type, center.x, center.y, center.z, count,
                radius, radius * 0.6, radius, speed);
    }

    /** Sends {@code count} particles at {@code pos} with the given offsets and speed. */
    public static void jet(ServerLevel level, Vec3 pos, int count, ParticleOptions type,
                           double dx, double dy, double dz, double speed) {
        level.sendParticles(type, pos.x, pos.y, pos.z, count, dx, dy, dz, speed);
    }
}
