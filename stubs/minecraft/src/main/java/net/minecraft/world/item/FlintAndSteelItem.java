// Stand-in for Minecraft's FlintAndSteelItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }
}
