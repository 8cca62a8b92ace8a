/*
 * Turns breath snapshots into client-side particles each time tick is called. tick asks
 * EschatonBreathSync for the snapshots that are still active at the current wall-clock time within
 * a 250 ms age limit. For each snapshot it draws a beam along consecutive trunk points and a burst
 * of cloud and soul flame at each branch point. Trunk and branch points are offsets added to the
 * snapshot origin, and at most 64 of each are used. tick returns early when no level is loaded,
 * which the helpers rely on because they dereference minecraft.level and its random source.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns client-side particles along the active breath paths reported by
 * {@link EschatonBreathSync}: a stream along the trunk and a burst at each branch point.
 */
final class EschatonBreathParticles {
    /** Maximum snapshot age passed to {@link EschatonBreathSync#active}. */
    private static final long TTL_MILLIS = 250L;
    /** Cap on the number of trunk and branch points rendered per snapshot. */
    private static final int MAX_POINTS = 64;

    private EschatonBreathParticles() {
    }

    static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        Collection<EschatonBreathSync.Snapshot> active =
                EschatonBreathSync.active(System.currentTimeMillis(), TTL_MILLIS);
        for (EschatonBreathSync.Snapshot snapshot : active) {
            // The scale is floored at 0.3 so that zero, negative or very small size scales still
            // give visible spread; for example, 0.1 becomes 0.3, which gives a trunk spread of
            // 0.048.
            float scale = Math.max(0.3F, snapshot.sizeScale());
            Vec3 origin = snapshot.origin();
            spawnTrunk(minecraft, origin, snapshot.trunk(), scale);
            spawnImpact(minecraft, origin, snapshot.branches(), scale);
        }
    }

    private static void spawnTrunk(Minecraft minecraft, Vec3 origin, List<Vec3> trunk, float scale) {
        // n points give n-1 segments, so a trunk with zero or one point draws nothing.
        int n = Math.min(trunk.size(), MAX_POINTS);
        for (int i = 1; i < n; i++) {
            Vec3 a = origin.add(trunk.get(i - 1));
            Vec3 b = origin.add(trunk.get(i));
            Vec3 seg = b.subtract(a);
            double len = seg.length();
            // Skipping near-zero segments avoids dividing by zero when the direction is normalised
            // below.
            if (len < 1.0E-4) {
                continue;
            }
            Vec3 dir = seg.scale(1.0 / len);
            // A few particles per block so the segment reads as a continuous beam.
            int steps = Math.max(1, (int) (len / 0.6));
            for (int s = 0; s < steps; s++) {
                // Samples sit at the middle of equal sub-spans, so the segment endpoints are
                // excluded; for example, len 2.0 gives steps 3 and t values of 1/6, 1/2 and 5/6.
                double t = (s + 0.5) / steps;
                Vec3 p = a.add(seg.scale(t));
                double spread = 0.16 * scale;
                double speed = 0.18;
                // Dragon breath drifts along the segment direction at speed 0.18 and is jittered
                // on all three axes.
                minecraft.level.addParticle(ParticleTypes.DRAGON_BREATH,
                        p.x + jit(minecraft, spread), p.y + jit(minecraft, spread), p.z + jit(minecraft, spread),
                        dir.x * speed, dir.y * speed, dir.z * speed);
                if ((s & 1) == 0) {
                    // Slower soul flame on every other step, drifting slightly upward.
                    minecraft.level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                            p.x + jit(minecraft, spread), p.y + jit(minecraft, spread), p.z + jit(minecraft, spread),
                            dir.x * speed * 0.6, dir.y * speed * 0.6 + 0.01, dir.z * speed * 0.6);
                }
            }
        }
    }

    private static void spawnImpact(Minecraft minecraft, Vec3 origin, List<Vec3> branches, float scale) {
        int n = Math.min(branches.size(), MAX_POINTS);
        for (int i = 0; i < n; i++) {
            Vec3 b = origin.add(branches.get(i));
            double spread = 0.35 * scale;
            // Vertical jitter is halved to keep the burst flatter, horizontal velocity is within
            // ±0.125, and upward velocity is 0.05 to 0.15.
            minecraft.level.addParticle(ParticleTypes.CLOUD,
                    b.x + jit(minecraft, spread), b.y + jit(minecraft, spread * 0.5), b.z + jit(minecraft, spread),
                    (minecraft.level.random.nextDouble() - 0.5) * 0.25,
                    0.05 + minecraft.level.random.nextDouble() * 0.1,
                    (minecraft.level.random.nextDouble() - 0.5) * 0.25);
            // The flame rises at a fixed 0.08 with horizontal velocity within ±0.1.
            minecraft.level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                    b.x + jit(minecraft, spread), b.y + jit(minecraft, spread * 0.5), b.z + jit(minecraft, spread),
                    (minecraft.level.random.nextDouble() - 0.5) * 0.2, 0.08,
                    (minecraft.level.random.nextDouble() - 0.5) * 0.2);
        }
    }

    private static double jit(Minecraft minecraft, double amplitude) {
        // Returns a uniform value in [-amplitude, amplitude); for example, amplitude 0.16 gives
        // offsets between -0.16 and 0.16.
        return (minecraft.level.random.nextDouble() - 0.5) * 2.0 * amplitude;
    }
}
