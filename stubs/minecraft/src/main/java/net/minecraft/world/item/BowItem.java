// Stand-in for Minecraft's BowItem (shooting is the engine's and not here).
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** Forge's: the arrow the bow shoots, which the bow may change. */
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(net.minecraft.world.entity.projectile.AbstractArrow arrow) {
        return arrow;
    }
}
