// Stand-in for Minecraft's BookItem.
package net.minecraft.world.item;

/**
 * Unlike Minecraft, a book here can't be enchanted at a table.
 */
public class BookItem extends Item {
    public BookItem(Properties properties) {
        super(properties);
    }
}
