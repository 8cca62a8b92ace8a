/*
 * Moves a summoned blade in straight legs toward a point beyond a center, on the horizontal line
 * from the blade through that center, at a fixed distance per call. step keeps the current
 * destination, the center it aimed at, a 60-tick leg deadline and a short pause time set on
 * arrival. It picks a new leg when any of these lapses or the center drifts away, and reset clears
 * them all.
 */
package cn.ixvemex.generated.seobj28seseseses.logic;

import net.minecraft.world.phys.Vec3;

final class SummonedBladeFlight {
    private Vec3 destination;
    private Vec3 aimedCenter;
    private long legUntil;
    private long turnAt;
    private static final double SPEED = 0.85D;

    void reset() { aimedCenter = null; destination = null; legUntil = 0L; turnAt = 0L; }

    Vec3 step(Vec3 current, Vec3 center, float scale, int slot, long gameTime) {
        // A center that has moved more than 4 blocks from the aimed one (squared distance 16)
        // drops the whole leg.
        if (aimedCenter != null && center.m_82557_(aimedCenter) > 16.0D) reset();
        if (destination == null || gameTime >= legUntil || (turnAt != 0L && gameTime >= turnAt)) {
            Vec3 delta = center.m_82546_(current);
            delta = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
            Vec3 direction;
            // With the blade almost on the center horizontally there is no usable direction, so
            // the slot picks one: slot 2 gives angle π/2, i.e. +Z.
            if (delta.m_82556_() < 0.01D) {
                double angle = slot * Math.PI / 4.0D;
                direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            } else direction = delta.m_82541_();
            // Scale 1 gives 3.7 blocks past the center; any scale of 5.6 or more caps at 6.
            double overshoot = Math.min(6.0D, 3.2D + scale * 0.5D);
            destination = center.m_82549_(direction.m_82490_(overshoot));
            aimedCenter = center; turnAt = 0L; legUntil = gameTime + 60L;
        }
        Vec3 toTarget = destination.m_82546_(current);
        // Within one step of the destination the blade snaps onto it instead of stepping past it.
        if (toTarget.m_82556_() <= SPEED * SPEED) {
            // Arrival starts a pause of 4 to 6 ticks set by slot % 3 (slot 5 waits 6 ticks) before
            // the next leg.
            if (turnAt == 0L) turnAt = gameTime + 4L + slot % 3;
            return destination;
        }
        return current.m_82549_(toTarget.m_82541_().m_82490_(SPEED));
    }
}
