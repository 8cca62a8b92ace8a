// Stand-in for Minecraft's EnchantmentInstance: an enchantment at a level.
package net.minecraft.world.item.enchantment;

public class EnchantmentInstance {
    public final Enchantment enchantment;
    public final int level;

    public EnchantmentInstance(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    /** 1.21's form, by the registry holder. */
    public EnchantmentInstance(net.minecraft.core.Holder<Enchantment> enchantment, int level) {
        this(enchantment.value(), level);
    }
}
