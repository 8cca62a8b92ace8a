// Stand-in for Minecraft's ProjectileDeflection: how a projectile is turned away when deflected.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, entity, random) -> {
    };
    /** Sends it back the way it came, at 1/5 of its speed. */
    ProjectileDeflection REVERSE = (projectile, entity, random) -> {
        projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.2D));
        projectile.setYRot(projectile.getYRot() + 180.0F);
    };

    void deflect(Projectile projectile, Entity entity, net.minecraft.util.RandomSource random);
}
