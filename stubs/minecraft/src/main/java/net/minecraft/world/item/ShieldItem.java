// Stand-in for Minecraft's ShieldItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
