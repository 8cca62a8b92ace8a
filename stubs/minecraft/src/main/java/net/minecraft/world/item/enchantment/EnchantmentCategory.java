// Stand-in for Minecraft's EnchantmentCategory: which items an enchantment goes on, told by the item's id;
// Forge's create(name, predicate) adds a category that asks its own test (so this is a class, not an enum).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class EnchantmentCategory {
    public static final EnchantmentCategory ARMOR = new EnchantmentCategory("ARMOR", "_helmet", "_chestplate", "_leggings", "_boots");
    public static final EnchantmentCategory ARMOR_HEAD = new EnchantmentCategory("ARMOR_HEAD", "_helmet");
    public static final EnchantmentCategory ARMOR_FEET = new EnchantmentCategory("ARMOR_FEET", "_boots");
    public static final EnchantmentCategory WEAPON = new EnchantmentCategory("WEAPON", "_sword");
    public static final EnchantmentCategory TRIDENT = new EnchantmentCategory("TRIDENT", ":trident");
    public static final EnchantmentCategory DIGGER = new EnchantmentCategory("DIGGER", "_pickaxe", "_axe", "_shovel", "_hoe");
    public static final EnchantmentCategory BOW = new EnchantmentCategory("BOW", ":bow");
    public static final EnchantmentCategory CROSSBOW = new EnchantmentCategory("CROSSBOW", ":crossbow");
    public static final EnchantmentCategory BREAKABLE = new EnchantmentCategory("BREAKABLE",
            "_helmet", "_chestplate", "_leggings", "_boots", "_sword", "_pickaxe", "_axe", "_shovel", "_hoe", ":bow");
    public static final EnchantmentCategory ARMOR_CHEST = new EnchantmentCategory("ARMOR_CHEST", "_chestplate");
    public static final EnchantmentCategory WEARABLE = new EnchantmentCategory("WEARABLE",
            "_helmet", "_chestplate", "_leggings", "_boots", ":elytra", "_head", "_skull", ":carved_pumpkin");
    public static final EnchantmentCategory VANISHABLE = new EnchantmentCategory("VANISHABLE", "_helmet", "_chestplate", "_leggings",
            "_boots", "_sword", "_pickaxe", "_axe", "_shovel", "_hoe", ":bow", ":crossbow", ":trident", ":elytra", ":compass", "_head", "_skull", ":carved_pumpkin");

    private final String name;
    private final Predicate<Item> test;

    /**
     * Minecraft's categories test the item's class or, for BREAKABLE, whether it can take damage.
     * Here only the ending of the registry id counts, so a sword-class item with another id is
     * missed, and BREAKABLE leaves out damageable items such as shears, shields, tridents and
     * crossbows.
     */
    private EnchantmentCategory(String name, String... endings) {
        this(name, item -> {
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(item));
            for (String ending : endings) {
                if (id.endsWith(ending)) {
                    return true;
                }
            }
            return false;
        });
    }

    private EnchantmentCategory(String name, Predicate<Item> test) {
        this.name = name;
        this.test = test;
    }

    /** Forge: a new category whose items are those the predicate accepts. */
    public static EnchantmentCategory create(String name, Predicate<Item> test) {
        return new EnchantmentCategory(name, test);
    }

    public String name() {
        return name;
    }

    public boolean canEnchant(Item item) {
        return test.test(item);
    }

    @Override
    public String toString() {
        return name;
    }
}
