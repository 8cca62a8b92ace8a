/*
 * Handles projectile impacts on the server. When the entity hit is a Suppressor, it applies the
 * same canDeflect rules and reflectProjectile routine that the per-tick proximity scan uses.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * 镇压者的投射物反射监听器。
 *
 * 投射物命中镇压者本体时，若可反射，则把投射物沿入射反方向等速弹回并取消命中。仅在服务端处理。
 */
public final class SuppressorProjectileHandler {
    private SuppressorProjectileHandler() {
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.getEntity() instanceof Suppressor suppressor
                && !suppressor.level().isClientSide()) {
            Projectile projectile = event.getProjectile();
            if (!Suppressor.canDeflect(projectile, suppressor)) {
                return;
            }

            Suppressor.reflectProjectile(projectile, suppressor);
            // Cancelling the impact keeps the hit from being processed, so the projectile keeps
            // flying with its reversed velocity.
            event.setCanceled(true);
        }
    }
}
