// Stand-in for Minecraft's BedItem: a bed, placed as two blocks (not here).
package net.minecraft.world.item;

public class BedItem extends Item {
    public BedItem(Properties properties) {
        super(properties);
    }
}
