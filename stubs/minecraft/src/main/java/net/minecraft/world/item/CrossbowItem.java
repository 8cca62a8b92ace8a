// Stand-in for Minecraft's CrossbowItem (shooting is the engine's and not here).
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
