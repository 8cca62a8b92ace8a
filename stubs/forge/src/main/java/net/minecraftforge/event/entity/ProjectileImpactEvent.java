// Stand-in for Forge's ProjectileImpactEvent: a projectile is about to hit something. A cancelled
// event, or one whose result is SKIP_ENTITY, skips the hit on the entity.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public ImpactResult getImpactResult() {
        return result;
    }

    public void setImpactResult(ImpactResult result) {
        this.result = result;
    }

    public enum ImpactResult {
        /** The projectile's own hit happens. */
        DEFAULT,
        /** The entity is not hit; the projectile flies on through it. */
        SKIP_ENTITY
    }
}
