// Stand-in for Minecraft's ArmorItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Item.Properties properties) {
        super(properties);
    }
}
