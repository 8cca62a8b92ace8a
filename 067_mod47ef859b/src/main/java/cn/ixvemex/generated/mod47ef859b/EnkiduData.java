/*
 * Holds the tuning constants and stateless, seed-driven geometry helpers for the chain ability.
 * anchors and scatterAround lay out positions from a seed, so the same seed and count always give
 * the same layout. snakeAim, coilOffset and smooth shape the chain's motion, and EnkiduChainEntity
 * calls them with its cast seed, index and state age each tick. No state is kept between calls.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class EnkiduData {
    /**
     * Also sets the angular spacing in coilOffset, so changing it respreads every chain's approach
     * angle.
     */
    public static final int CHAIN_COUNT = 12;
    public static final int EMERGE_TICKS = 16;
    public static final double EMERGE_REACH = 1.45;
    public static final int FLY_TIMEOUT_TICKS = 90;
    public static final int TIGHTEN_TICK = 46;
    public static final int RELEASE_TICKS = 24;
    public static final int TOTAL_LIFE = 190;
    /**
     * Blocks per tick in the fly phase; the bind check runs before each move.
     */
    public static final double FLY_SPEED = 2.4;
    /**
     * Base bind distance, to which the entity adds half the target's width.
     */
    public static final double BIND_REACH = 1.25;
    public static final float PORTAL_RADIUS = 1.72F;
    public static final float PORTAL_SCALE = 0.72F;
    public static final float LINK_THICKNESS = 0.12F;
    public static final double LINK_STEP = 0.42;
    public static final double SPIKE_LENGTH = 0.8;
    public static final double SPIKE_RADIUS = 0.17;
    /**
     * Upper bound on the weave offset, which is otherwise 30% of the remaining distance.
     */
    public static final double SNAKE_AMPLITUDE = 2.9;
    public static final double SNAKE_SPIN = 0.8;
    public static final double AIM_RANGE = 48.0;
    public static final double AUTO_LOCK_RANGE = 26.0;
    public static final float BIND_DAMAGE = 14.0F;
    public static final float TIGHTEN_DAMAGE = 40.0F;
    public static final double RING_RADIUS_MIN = 4.15;
    public static final double RING_SURFACE_CLEARANCE =  RING_RADIUS_MIN;
    /** 散点半径相对给定半径的随机放大比例上限。 */
    public static final double SCATTER_RADIUS_SPREAD = 0.26;
    /** 散点簇仰角下界（弧度，负=低于水平）。 */
    public static final double SCATTER_MIN_ELEVATION = -0.35;
    /** 散点簇仰角上界（弧度，正=高于水平）。 */
    public static final double SCATTER_MAX_ELEVATION = 1.08;

    private EnkiduData() {
    }

    /**
     * Offsets relative to the caster in right, up and back terms, plus a phase in radians.
     */
    public record Anchor(float right, float up, float back, float phase) {
    }

    /**
     * Anchors are spread evenly around a circle with jitter. With 12 anchors the base angles are
     * 30° apart, nudged by up to ±0.275 rad. Radius falls between 2.05 and 3.40. Height cycles
     * through tiers of 0.70, 1.52 and 2.34 by index, plus up to 0.45. A count below 1 still yields
     * one anchor.
     */
    public static List<Anchor> anchors(long seed, int count) {
        Random random = new Random(seed * 0x2545F4914F6CDD1DL + 0x1234567890ABCDEFL);
        int total = Math.max(1, count);
        List<Anchor> result = new ArrayList<>(total);
        for (int index = 0; index < total; index++) {
            double base = index * Mth.TWO_PI / total;
            double angle = base + (random.nextDouble() - 0.5) * 0.55;
            double radius = 2.05 + random.nextDouble() * 1.35;
            double up = 0.70 + (index % 3) * 0.82 + random.nextDouble() * 0.45;
            result.add(new Anchor((float) (Math.cos(angle) * radius), (float) up, (float) (Math.sin(angle) * radius), (float) (random.nextDouble() * Mth.TWO_PI)));
        }
        return result;
    }

    /**
     * Wraps an anchor as a portal at PORTAL_SCALE and converts it to world space through
     * GateOfBabylonData.portalWorld.
     */
    public static Vec3 anchorWorld(Vec3 casterPos, float yawDegrees, Anchor anchor) {
        GateOfBabylonData.Portal portal = new GateOfBabylonData.Portal(anchor.right(), anchor.up(), anchor.back(), anchor.phase(), PORTAL_SCALE, 0);
        return GateOfBabylonData.portalWorld(casterPos, yawDegrees, portal);
    }

    /**
     * About 2.39996 rad (137.5°); stepping the azimuth by this keeps successive points from lining
     * up.
     */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

    /**
     * 在中心周围按黄金角螺旋散布 {@code count} 个点：仰角在上下界之间逐枚递减并加随机扰动，
     * 半径在 {@code radius * (1 + [0, SCATTER_RADIUS_SPREAD))} 内随机；低于 {@code floorY} 的点压到地面并保持到中心的距离。
     *
     * @param center 散点簇中心
     * @param radius 基础散布半径
     * @param floorY 散点的最低高度
     * @param seed   随机种子
     * @param count  散点数量（至少 1）
     * @return 各散点的世界坐标
     */
    public static List<Vec3> scatterAround(Vec3 center, double radius, double floorY, long seed, int count) {
        Random random = new Random(seed * -7046029254386353131L + 5884863779386326853L);
        int total = Math.max(1, count);
        double spin = random.nextDouble() * Mth.TWO_PI;
        // Elevations are spread in sine space between the two bounds, so the points sit evenly in
        // height rather than evenly in angle.
        double low = Math.sin(SCATTER_MIN_ELEVATION);
        double high = Math.sin(SCATTER_MAX_ELEVATION);
        List<Vec3> result = new ArrayList<>(total);
        for (int index = 0; index < total; index++) {
            // Each point gets the midpoint of its slice, from high down to low. With 4 points the
            // fractions are 1/8, 3/8, 5/8 and 7/8.
            double sinElevation = high - (high - low) * (index + 0.5) / total;
            sinElevation = Mth.clamp(sinElevation + (random.nextDouble() - 0.5) * 0.12, -1.0, 1.0);
            double cosElevation = Math.sqrt(Math.max(0.0, 1.0 - sinElevation * sinElevation));
            double azimuth = spin + index * GOLDEN_ANGLE + (random.nextDouble() - 0.5) * 0.14;
            // The distance from the centre is between radius and radius × 1.26.
            double span = radius * (1.0 + random.nextDouble() * SCATTER_RADIUS_SPREAD);
            double x = center.x + Math.cos(azimuth) * cosElevation * span;
            double z = center.z + Math.sin(azimuth) * cosElevation * span;
            // 若低于地面则压到地面，并重新缩放水平分量以保持到中心的距离。
            double y = center.y + sinElevation * span;
            // Example: span 4, centre y 10, floorY 8 gives drop -2. The horizontal distance
            // becomes sqrt(16 - 4) ≈ 3.46, so the point stays 4 blocks from the centre.
            if (y < floorY) {
                y = floorY;
                // 由 floorY 与中心的纵差推算保持半径所需的水平距离。
                double drop = y - center.y;
                double wanted = Math.sqrt(Math.max(0.0, span * span - drop * drop));
                double current = Math.hypot(x - center.x, z - center.z);
                if (current > 1e-4) {
                    double stretch = wanted / current;
                    x = center.x + (x - center.x) * stretch;
                    z = center.z + (z - center.z) * stretch;
                } else {
                    // A point almost directly below the centre has no horizontal direction to
                    // stretch, so the azimuth supplies one.
                    x = center.x + Math.cos(azimuth) * wanted;
                    z = center.z + Math.sin(azimuth) * wanted;
                }
            }
            result.add(new Vec3(x, y, z));
        }
        return result;
    }

    /**
     * Returns the target shifted sideways in a frame perpendicular to the tip-to-target axis. It
     * returns the target unchanged when the tip is already on it.
     */
    public static Vec3 snakeAim(Vec3 tip, Vec3 target, int index, long seed, int age, double distance) {
        Vec3 axis = target.subtract(tip);
        if (axis.lengthSqr() < 1.0e-6) {
            return target;
        }
        axis = axis.normalize();
        // Near-vertical axes (|y| ≥ 0.94) switch to the X axis as the cross-product reference, so
        // side never collapses to zero length.
        Vec3 reference = Math.abs(axis.y) < 0.94 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 side = axis.cross(reference).normalize();
        Vec3 up = side.cross(axis).normalize();
        // Java remainder keeps the seed's sign, so negative seeds give negative phases; each chain
        // index adds 1.7 rad more.
        double phase = seed % 8191L * 0.0137 + index * 1.7;
        // Example: at distance 5 the amplitude is 1.5. From about 9.67 blocks on it stays at 2.9.
        double amplitude = Math.min(SNAKE_AMPLITUDE, distance * 0.30);
        double approach = coilOffset(index);
        double spin = age * SNAKE_SPIN;
        // A fixed offset at the chain's coil angle is combined with a smaller wobble at 55% of the
        // amplitude that turns 0.8 rad per tick of age.
        double lateral = Math.cos(approach) * amplitude + Math.sin(spin + phase) * amplitude * 0.55;
        double vertical = Math.sin(approach) * amplitude + Math.cos(spin * 0.73 + phase * 1.31) * amplitude * 0.55;
        return target.add(side.scale(lateral)).add(up.scale(vertical));
    }

    /**
     * Spreads CHAIN_COUNT chains evenly around a full turn. Index 3 of 12 gives π/2, putting its
     * fixed offset fully on the up axis.
     */
    public static float coilOffset(int index) {
        return index * Mth.TWO_PI / Math.max(1, CHAIN_COUNT);
    }

    /**
     * Smoothstep 3t² − 2t³ on input clamped to [0, 1]. For example, 0.25 maps to 0.15625 and 0.5
     * maps to 0.5.
     */
    public static float smooth(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
