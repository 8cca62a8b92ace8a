package cn.ixvemex.generated.machinerylegend.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * The TNT machine's arc blast on the client (arc_blast): jagged spark bolts from the blast centre out
 * to the arc's 16-block reach, 3 blocks up or down at most. The seed makes every player see the
 * same bolts.
 */
public final class ArcBoltEffect {
    private static final int BOLTS = 8;
    private static final double REACH = 16.0D;
    private static final double MAX_RISE = 3.0D;
    private static final int SEGMENTS = 12;
    private static final int SPARKS_PER_SEGMENT = 4;

    private ArcBoltEffect() {}

    public static void spawn(double x, double y, double z, long seed) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Every client seeds alike, so the draws below must keep their order and count or the
        // bolts would differ between players.
        RandomSource random = RandomSource.create(seed);
        for (int bolt = 0; bolt < BOLTS; bolt++) {
            // Eight bolts get even 45° slots, each pushed round by up to 0.5 rad of jitter.
            double angle = (Math.PI * 2.0D * bolt) / BOLTS + random.nextDouble() * 0.5D;
            double px = x;
            double py = y;
            double pz = z;
            for (int segment = 1; segment <= SEGMENTS; segment++) {
                // Segment 1 reaches 16/12 ≈ 1.33 blocks out, segment 12 the full 16.
                double reach = REACH * segment / SEGMENTS;
                double nx = x + Math.cos(angle) * reach + (random.nextDouble() - 0.5D) * 1.5D;
                // Height wanders by up to ±0.5 per segment and is clamped to ±3 around the centre.
                double ny = y + Math.max(-MAX_RISE, Math.min(MAX_RISE, py - y + (random.nextDouble() - 0.5D)));
                double nz = z + Math.sin(angle) * reach + (random.nextDouble() - 0.5D) * 1.5D;
                for (int spark = 0; spark < SPARKS_PER_SEGMENT; spark++) {
                    // t runs 0, 0.25, 0.5, 0.75, so a segment's end point is drawn as the next
                    // segment's start.
                    double t = (double) spark / SPARKS_PER_SEGMENT;
                    level.addParticle(ParticleTypes.ELECTRIC_SPARK, px + (nx - px) * t, py + (ny - py) * t, pz + (nz - pz) * t, 0.0D, 0.0D, 0.0D);
                }
                px = nx;
                py = ny;
                pz = nz;
            }
        }
    }
}
