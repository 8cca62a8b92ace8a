package cn.ixvemex.generated.netherarmy;

import cn.ixvemex.generated.netherarmy.mixin.AbstractArrowInGroundAccessMixin;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;

/** Whether a projectile is still in flight: an arrow stuck in the ground is not. */
public final class ProjectileFlightTracker {
    private ProjectileFlightTracker() {
    }

    public static boolean isActuallyFlying(Projectile projectile) {
        // A removed projectile is never counted as flying.
        if (!projectile.isAlive()) return false;
        if (projectile instanceof AbstractArrow arrow) {
            // The arrow's inGround flag is read through the accessor mixin.
            return !((AbstractArrowInGroundAccessMixin) arrow).netherarmy$isInGround();
        }
        // Other projectiles have no ground state, so for them alive means flying.
        return true;
    }
}
