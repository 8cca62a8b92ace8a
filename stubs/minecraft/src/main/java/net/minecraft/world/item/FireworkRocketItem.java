// Stand-in for Minecraft's FireworkRocketItem: the firework rocket item, thrown or shot as a projectile.
package net.minecraft.world.item;

/**
 * Using it launches nothing here, unlike Minecraft's rocket.
 */
public class FireworkRocketItem extends Item implements ProjectileItem {
    public FireworkRocketItem(Properties properties) {
        super(properties);
    }
}
