// Stand-in for Minecraft's EnchantmentHelper. The stand-in's items carry no enchantments but Fire
// Aspect in their tag, so no bonus is added and no other enchantment reacts to a hit (thorns and the like).
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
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

    /** 1.21: the attacker's weapon's enchantments act on the entity it hit. */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            doPostAttackEffectsWithItemSource(level, target, source, attacker.getMainHandItem());
        }
    }

    /** The item's enchantments act on the entity hit: Fire Aspect (read from the item's "Enchantments" tag) sets it on fire for 4 seconds a level. */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack item) {
        if (item.getTag() == null) {
            return;
        }
        ListTag enchantments = item.getTag().getList("Enchantments", Tag.TAG_COMPOUND);
        for (int i = 0; i < enchantments.size(); i++) {
            if (enchantments.getCompound(i).getString("id").equals("minecraft:fire_aspect")) {
                target.setSecondsOnFire(4 * enchantments.getCompound(i).getInt("lvl"));
            }
        }
    }

    /** The attacker's enchantments react to the entity it hurt. */
    public static void doPostDamageEffects(LivingEntity attacker, Entity target) {
    }
}
