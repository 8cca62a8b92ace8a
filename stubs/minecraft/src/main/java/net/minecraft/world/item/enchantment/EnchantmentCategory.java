// Stand-in for Minecraft's EnchantmentCategory: which items an enchantment goes on, told by the item's id.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public enum EnchantmentCategory {
    ARMOR("_helmet", "_chestplate", "_leggings", "_boots"), ARMOR_HEAD("_helmet"), ARMOR_FEET("_boots"), WEAPON("_sword"), TRIDENT(":trident"),
    DIGGER("_pickaxe", "_axe", "_shovel", "_hoe"), BOW(":bow"), CROSSBOW(":crossbow"),
    BREAKABLE("_helmet", "_chestplate", "_leggings", "_boots", "_sword", "_pickaxe", "_axe", "_shovel", "_hoe", ":bow");

    private final String[] endings;

    EnchantmentCategory(String... endings) {
        this.endings = endings;
    }

    public boolean canEnchant(Item item) {
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(item));
        for (String ending : endings) {
            if (id.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }
}
