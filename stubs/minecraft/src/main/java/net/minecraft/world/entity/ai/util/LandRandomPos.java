// Stand-in for Minecraft's LandRandomPos: a random spot on land for a mob to walk to (no path finding: the
// spot is DefaultRandomPos's).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    /**
     * Never null, unlike Minecraft's.
     */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return DefaultRandomPos.getPos(mob, horizontal, vertical);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        return DefaultRandomPos.getPosAway(mob, horizontal, vertical, awayFrom);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards) {
        Vec3 away = mob.position().scale(2.0).subtract(towards);
        return DefaultRandomPos.getPosAway(mob, horizontal, vertical, away);
    }
}
