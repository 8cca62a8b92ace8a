// Stand-in for Minecraft's ElytraItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class ElytraItem extends Item {
    public ElytraItem(Item.Properties properties) {
        super(properties);
    }
}
