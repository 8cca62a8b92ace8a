// Stand-in for Minecraft's DefaultRandomPos: a random spot for a mob to walk to, within a range of it
// (no path finding: any spot within the range counts as reachable).
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /** A spot up to horizontal blocks away sideways and vertical up or down. */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.getRandom();
        // Never null, unlike Minecraft's, which gives null when it finds no spot.
        return new Vec3(Math.floor(mob.getX()) + random.nextInt(2 * horizontal + 1) - horizontal + 0.5,
            Math.floor(mob.getY()) + random.nextInt(2 * vertical + 1) - vertical,
            Math.floor(mob.getZ()) + random.nextInt(2 * horizontal + 1) - horizontal + 0.5);
    }

    /** A spot up to horizontal blocks away on the side away from the point. */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 away = mob.position().subtract(awayFrom);
        double length = Math.sqrt(away.x * away.x + away.z * away.z);
        if (length < 1.0E-4) {
            return getPos(mob, horizontal, vertical);
        }
        RandomSource random = mob.getRandom();
        double distance = 1 + random.nextInt(horizontal);
        return new Vec3(Math.floor(mob.getX() + away.x / length * distance) + 0.5,
            Math.floor(mob.getY()) + random.nextInt(2 * vertical + 1) - vertical,
            Math.floor(mob.getZ() + away.z / length * distance) + 0.5);
    }

    /** A spot up to horizontal blocks away on the side toward the point (part 059). */
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxAngle) {
        Vec3 toward = towards.subtract(mob.position());
        double length = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
        if (length < 1.0E-4) {
            return getPos(mob, horizontal, vertical);
        }
        RandomSource random = mob.getRandom();
        // maxAngle is ignored here, unlike Minecraft's.
        double distance = Math.min(length, 1 + random.nextInt(horizontal));
        return new Vec3(Math.floor(mob.getX() + toward.x / length * distance) + 0.5,
            Math.floor(mob.getY()) + random.nextInt(2 * vertical + 1) - vertical,
            Math.floor(mob.getZ() + toward.z / length * distance) + 0.5);
    }
}
