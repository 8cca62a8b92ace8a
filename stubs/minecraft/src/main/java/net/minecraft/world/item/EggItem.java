// Stand-in for Minecraft's EggItem: the egg item, thrown or shot as a projectile.
package net.minecraft.world.item;

public class EggItem extends Item implements ProjectileItem {
    public EggItem(Properties properties) {
        super(properties);
    }
}
