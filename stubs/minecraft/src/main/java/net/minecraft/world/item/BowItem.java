// Stand-in for Minecraft's BowItem (shooting is the engine's and not here).
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
