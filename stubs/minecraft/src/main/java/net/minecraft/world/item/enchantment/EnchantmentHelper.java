// Stand-in for Minecraft's EnchantmentHelper. The stand-in's items carry no enchantments, so no
// bonus is added and no enchantment reacts to a hit (thorns and the like).
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static float getDamageBonus(ItemStack stack, MobType type) {
        return 0.0F;
    }

    /** The hurt entity's enchantments react to the attacker. */
    public static void doPostHurtEffects(LivingEntity target, Entity attacker) {
    }

    /** The attacker's enchantments react to the entity it hurt. */
    public static void doPostDamageEffects(LivingEntity attacker, Entity target) {
    }
}
