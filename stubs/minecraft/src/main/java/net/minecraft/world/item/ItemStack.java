// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = item == null ? 0 : count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public void grow(int amount) {
        count += amount;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /** Takes up to that many off this stack as a new stack. */
    public ItemStack split(int amount) {
        ItemStack taken = copyWithCount(Math.min(amount, getCount()));
        shrink(taken.getCount());
        return taken;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** The stand-in's stacks carry no tags: the same item. */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return isSameItem(a, b);
    }

    /** Writes the item's id and the count (as a byte, as vanilla does) into the tag. */
    public CompoundTag save(CompoundTag tag) {
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putByte("Count", (byte) getCount());
        return tag;
    }

    public static ItemStack of(CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        return item == null ? EMPTY : new ItemStack(item, tag.getByte("Count"));
    }

    /** Whether the stack's CanDestroy tag names the block; the stand-in's stacks carry no such tag. */
    public boolean hasAdventureModeBreakTagForBlock(Registry<Block> registry, BlockInWorld block) {
        return false;
    }

    /** Whether the stack's CanPlaceOn tag names the block; the stand-in's stacks carry no such tag. */
    public boolean hasAdventureModePlaceTagForBlock(Registry<Block> registry, BlockInWorld block) {
        return false;
    }

    public Component getHoverName() {
        return getItem().getDescription();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
