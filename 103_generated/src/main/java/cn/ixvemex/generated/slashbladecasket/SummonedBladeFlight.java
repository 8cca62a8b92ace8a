/*
 * Per-blade flight path around the owner. Each step moves the blade 0.85 blocks toward a
 * destination on the owner's far side. It replans when the owner moves more than 4 blocks, after
 * 60 ticks, or a few ticks after arrival. Callers pass increasing game times; reset drops the
 * plan.
 */
package cn.ixvemex.generated.slashbladecasket;

import net.minecraft.world.phys.Vec3;

public final class SummonedBladeFlight {
    private static final double SPEED = 0.85;
    private Vec3 destination;
    private Vec3 aimedCenter;
    private long turnAt;
    private long legUntil;

    public void reset() {
        destination = null;
        aimedCenter = null;
        turnAt = 0L;
        legUntil = 0L;
    }

    public Vec3 step(Vec3 current, Vec3 owner, float scale, int slot, long time) {
        // 中心移动超过 4 格时重新规划航线。
        if (aimedCenter != null && owner.distanceToSqr(aimedCenter) > 16.0) reset();
        if (destination == null || time >= legUntil || (turnAt != 0L && time >= turnAt)) {
            Vec3 toward = new Vec3(owner.x - current.x, 0.0, owner.z - current.z);
            Vec3 direction = toward.lengthSqr() < 0.01
                    ? new Vec3(Math.cos(slot * Math.PI / 4.0), 0.0, Math.sin(slot * Math.PI / 4.0))
                    : toward.normalize();
            // Radius is 3.2 plus half the scale, capped at 6: scale 2 gives 4.2, and scale 6 gives
            // 6. The fallback direction for slot 2 points 90 degrees, along +z.
            destination = owner.add(direction.scale(Math.min(6.0, 3.2 + scale * 0.5)));
            aimedCenter = owner;
            turnAt = 0L;
            // 每段航线最多持续 60 刻。
            legUntil = time + 60L;
        }
        Vec3 delta = destination.subtract(current);
        if (delta.lengthSqr() <= SPEED * SPEED) {
            // 到达后按槽位错开 4 到 6 刻再掉头，避免多把刀同步穿插。
            if (turnAt == 0L) turnAt = time + 4L + slot % 3;
            return destination;
        }
        return current.add(delta.normalize().scale(SPEED));
    }
}
