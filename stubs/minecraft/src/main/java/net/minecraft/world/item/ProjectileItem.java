// Stand-in for Minecraft's ProjectileItem (1.21): an item that a dispenser or a player shoots as a projectile.
package net.minecraft.world.item;

public interface ProjectileItem {
    /** The projectile a dispenser shoots from its muzzle (a vanilla item's is the engine's; a mod's item makes its own). */
    default net.minecraft.world.entity.projectile.Projectile asProjectile(net.minecraft.world.level.Level level, net.minecraft.core.Position pos,
            ItemStack stack, net.minecraft.core.Direction direction) {
        // Minecraft's is abstract, no default.
        throw new UnsupportedOperationException("The stand-in does not make " + stack + "'s projectile");
    }
}
