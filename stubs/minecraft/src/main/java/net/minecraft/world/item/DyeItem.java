// Stand-in for Minecraft's DyeItem: an item of one dye colour.
package net.minecraft.world.item;

/**
 * Unlike Minecraft, it dyes neither sheep nor sign text here.
 */
public class DyeItem extends Item {
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Item.Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
    }

    public DyeColor getDyeColor() {
        return dyeColor;
    }
}
