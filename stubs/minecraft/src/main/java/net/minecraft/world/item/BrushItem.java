// Stand-in for Minecraft's BrushItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class BrushItem extends Item {
    public BrushItem(Item.Properties properties) {
        super(properties);
    }
}
