/*
 * Raises incoming damage to undead victims when the direct source is an arrow whose weapon carries
 * Soul Purification. The multiplier is 1 + 0.10 × level and is applied through DamageGuard.scale.
 * Every failed check returns early and leaves the amount unchanged.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Undead victims hit by an arrow whose weapon carries Soul Purification take 10% more damage per
 * enchantment level.
 */
public final class SoulPurificationHandler {
    private static final float BONUS_DAMAGE_PER_LEVEL = 0.10F;

    private SoulPurificationHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!NetherLegionUndead.isUndeadType(victim.getType())) {
            return;
        }
        if (!(event.getSource().getDirectEntity() instanceof AbstractArrow arrow)) {
            return;
        }
        ItemStack weapon = arrow.getWeaponItem();
        if (weapon == null || weapon.isEmpty()) {
            return;
        }
        // The enchantment is looked up in the victim level's registry on every hit. If it has no
        // entry there, no bonus applies.
        Optional<Holder.Reference<Enchantment>> enchantment = victim.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).get(GeneratedMod.SOUL_PURIFICATION);
        if (enchantment.isEmpty()) {
            return;
        }
        int level = EnchantmentHelper.getItemEnchantmentLevel(enchantment.get(), weapon);
        // Zero or negative damage and unenchanted weapons are left alone. For example, level 3 on
        // 10 damage passes 10 and factor 1.3 to DamageGuard.scale.
        if (level > 0 && event.getAmount() > 0.0F) {
            event.setAmount(DamageGuard.scale(event.getAmount(), 1.0F + BONUS_DAMAGE_PER_LEVEL * level));
        }
    }
}
