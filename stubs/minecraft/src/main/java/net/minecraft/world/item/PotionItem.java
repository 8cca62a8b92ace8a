// Stand-in for Minecraft's PotionItem: a potion item, drunk (splash and lingering potions extend it).
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }
}
