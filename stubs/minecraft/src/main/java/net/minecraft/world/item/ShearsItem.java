// Stand-in for Minecraft's ShearsItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }
}
