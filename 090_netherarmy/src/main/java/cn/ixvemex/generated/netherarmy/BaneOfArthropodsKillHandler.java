/*
 * Rewards a kill when the server-side victim is tagged as sensitive to Bane of Arthropods. The
 * bonus depends on the Bane level of the weapon that made the kill: extra experience, Regeneration
 * for the killer and a chance to repair the weapon. Deaths with no living killer, suicides and
 * kills with an empty or unenchanted weapon get nothing.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class BaneOfArthropodsKillHandler {
    private BaneOfArthropodsKillHandler() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || !target.getType().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS)) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == target) {
            return;
        }

        // For arrow kills, the bow or crossbow recorded on the arrow counts as the weapon.
        // Otherwise the killer's main-hand item at the moment of death counts.
        ItemStack weapon = event.getSource().getDirectEntity() instanceof AbstractArrow arrow
            ? arrow.getWeaponItem()
            : attacker.getMainHandItem();
        if (weapon == null || weapon.isEmpty()) {
            return;
        }

        // Resolves the enchantment through the level's registry and stops if the registry has no
        // Bane of Arthropods entry.
        Holder<Enchantment> baneOfArthropods = target.level()
            .registryAccess()
            .lookupOrThrow(Registries.ENCHANTMENT)
            .get(Enchantments.BANE_OF_ARTHROPODS)
            .orElse(null);
        if (baneOfArthropods == null) {
            return;
        }

        int level = EnchantmentHelper.getItemEnchantmentLevel(baneOfArthropods, weapon);
        if (level <= 0) {
            return;
        }

        // Experience is half the level, plus a coin-flip bonus of one for odd levels. Level 5
        // gives 2 or 3, and level 1 gives 0 or 1.
        int extraDropLevel = level / 2;
        if ((level & 1) == 1 && target.getRandom().nextBoolean()) {
            extraDropLevel++;
        }
        if (extraDropLevel > 0 && target.level() instanceof ServerLevel serverLevel) {
            ExperienceOrb.award(serverLevel, target.position(), extraDropLevel);
        }

        // Duration is level × 2 seconds converted to ticks, so level 5 gives 200 ticks of
        // Regeneration I.
        attacker.addEffect(new MobEffectInstance(MobEffects.REGENERATION, level * 2 * 20, 0));
        // Chance is 10% per level, and level 10 or higher always passes. A damaged weapon regains
        // durability equal to the level, clamped at zero. At level 5 there is a 50% chance of
        // removing 5 damage.
        float doublingChance = level * 0.1f;
        if (target.getRandom().nextFloat() < doublingChance && weapon.isDamageableItem() && weapon.getDamageValue() > 0) {
            weapon.setDamageValue(Math.max(0, weapon.getDamageValue() - level));
        }
    }
}
