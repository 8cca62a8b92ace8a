// Stand-in for Minecraft's LecternBlockEntity: a lectern and the book on it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;

    public LecternBlockEntity(BlockPos pos) {
        super(pos);
    }

    public ItemStack getBook() {
        return book;
    }

    public void setBook(ItemStack book) {
        this.book = book;
        setChanged();
    }

    public boolean hasBook() {
        return !book.isEmpty();
    }
}
