// Stand-in for Minecraft's EnchantedBookItem: an enchanted book holding an enchantment.
package net.minecraft.world.item;

import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) {
        super(properties);
    }

    /** A book with the enchantment at its level (the stand-in's books are enchanted as items are). */
    public static ItemStack createForEnchantment(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.enchant(instance.enchantment, instance.level);
        return book;
    }

    /** The book's stored enchantments in its tag ("StoredEnchantments"); empty without. */
    public static net.minecraft.nbt.ListTag getEnchantments(ItemStack book) {
        net.minecraft.nbt.CompoundTag tag = book.getTag();
        return tag != null ? tag.getList("StoredEnchantments", net.minecraft.nbt.Tag.TAG_COMPOUND) : new net.minecraft.nbt.ListTag();
    }

    /** 1.20: adds the enchantment to the book (as createForEnchantment enchants it). */
    public static void addEnchantment(ItemStack book, EnchantmentInstance instance) {
        book.enchant(instance.enchantment, instance.level);
    }
}
