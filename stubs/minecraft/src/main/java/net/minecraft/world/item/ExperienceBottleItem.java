// Stand-in for Minecraft's ExperienceBottleItem: the bottle o' enchanting item, thrown or shot as a projectile.
package net.minecraft.world.item;

/**
 * Using it throws nothing here, unlike Minecraft's bottle.
 */
public class ExperienceBottleItem extends Item implements ProjectileItem {
    public ExperienceBottleItem(Properties properties) {
        super(properties);
    }
}
