/*
 * Weakens harmful effects on entities whose equipment carries the magic resistance enchantment,
 * and may cancel certain magic-like damage. The enchantment values on all equipped items are
 * summed and capped at 1. A harmful effect may lose one amplifier level and, unless it is infinite
 * or instant, is shortened; the original is rejected and a weaker copy is added in its place.
 * Damage from guardians, evoker fangs, wither, weak magic while poisoned and instant damage
 * potions is cancelled by chance.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public final class MagicResistanceHandler {
    /**
     * Set only while the weaker copy is being added, so the Applicable event that addEffect fires
     * again is not weakened a second time.
     */
    private static final ThreadLocal<Boolean> REPLACING_EFFECT = ThreadLocal.withInitial(() -> false);

    private MagicResistanceHandler() {}

    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        MobEffectInstance effect = event.getEffectInstance();
        if (entity.level().isClientSide() || REPLACING_EFFECT.get()
                || effect.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) return;

        ResistanceValues resistance = getResistance(entity);
        if (!resistance.hasEnchantment()) return;

        int amplifier = effect.getAmplifier();
        // With one level-1 item the chance is 0.01.
        if (entity.getRandom().nextFloat() < resistance.downgradeChance()) {
            amplifier--;
        }
        // An amplifier-0 effect that is downgraded reaches -1 and is blocked outright.
        if (amplifier < 0) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }

        int duration = effect.getDuration();
        if (!effect.isInfiniteDuration() && !effect.getEffect().value().isInstantenous()) {
            // For example, 200 ticks at level 1 gives a reduction of 0.05, so floor(200 × 0.95) =
            // 190; the max keeps at least one tick.
            duration = Math.max(1, (int) Math.floor(duration * (1.0 - resistance.durationReduction())));
        }
        // When nothing changed, the original effect is allowed through as is.
        if (duration == effect.getDuration() && amplifier == effect.getAmplifier()) return;

        // Cancel the original and apply the weakened copy; the flag keeps this handler from reprocessing it.
        MobEffectInstance replacement = new MobEffectInstance(effect.getEffect(), duration, amplifier,
                effect.isAmbient(), effect.isVisible(), effect.showIcon());
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        REPLACING_EFFECT.set(true);
        try {
            entity.addEffect(replacement, event.getEffectSource());
        } finally {
            // The finally block clears the flag even if addEffect throws, so later effects are
            // still processed.
            REPLACING_EFFECT.set(false);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        ResistanceValues resistance = getResistance(entity);
        // The random roll comes last, so it is drawn only for protected damage on enchanted
        // entities.
        if (resistance.hasEnchantment() && isProtectedDamage(entity, event.getSource(), event.getAmount())
                && entity.getRandom().nextFloat() < resistance.immunityChance()) {
            event.setCanceled(true);
        }
    }

    private static ResistanceValues getResistance(LivingEntity entity) {
        // One-element arrays let the lambda add to these totals, since it cannot assign local
        // variables.
        double[] durationReduction = {0.0};
        float[] downgradeChance = {0.0F};
        float[] immunityChance = {0.0F};
        boolean[] hasEnchantment = {false};
        EnchantmentHelper.runIterationOnEquipment(entity, (enchantment, level, item) -> {
            // Each enchanted item adds its own share. For example, level 2 on two items gives an
            // immunity chance of 2 × 3 × 0.025 = 0.15.
            if (enchantment.is(GeneratedMod.MAGIC_RESISTANCE) && level > 0) {
                hasEnchantment[0] = true;
                durationReduction[0] += durationReduction(level);
                downgradeChance[0] += downgradeChance(level);
                immunityChance[0] += immunityChance(level);
            }
        });
        return new ResistanceValues(
                hasEnchantment[0],
                Math.min(1.0, durationReduction[0]),
                Math.min(1.0F, downgradeChance[0]),
                Math.min(1.0F, immunityChance[0])
        );
    }

    private static double durationReduction(int level) {
        // Level 1 gives 0.05 and level 3 gives 0.1.
        return (level + 1) * 0.025;
    }

    private static float downgradeChance(int level) {
        return (level + 1) * 0.005F;
    }

    private static float immunityChance(int level) {
        // Level 1 gives 0.05; it takes level 39 on one item to reach the cap of 1.
        return (level + 1) * 0.025F;
    }

    private record ResistanceValues(
            boolean hasEnchantment,
            double durationReduction,
            float downgradeChance,
            float immunityChance
    ) {}

    private static boolean isProtectedDamage(LivingEntity entity, DamageSource source, float amount) {
        Entity direct = source.getDirectEntity();
        Entity causing = source.getEntity();
        if (direct instanceof Guardian || causing instanceof Guardian) return true;
        if (direct instanceof EvokerFangs || causing instanceof EvokerFangs) return true;
        if (source.is(DamageTypes.WITHER)) return true;
        // Magic damage of at most 1 counts only while the entity has poison.
        if (source.is(DamageTypes.MAGIC) && amount <= 1.0F && entity.hasEffect(MobEffects.POISON)) return true;
        return isInstantDamagePotion(source);
    }

    private static boolean isInstantDamagePotion(DamageSource source) {
        Entity direct = source.getDirectEntity();
        Entity causing = source.getEntity();
        // Lingering clouds count only when they deal indirect magic damage.
        if (direct instanceof AreaEffectCloud) {
            return source.is(DamageTypes.INDIRECT_MAGIC);
        }
        ThrownPotion potion = direct instanceof ThrownPotion directThrown ? directThrown
                : causing instanceof ThrownPotion causingThrown ? causingThrown : null;
        if (potion == null) return false;
        var contents = potion.getItem().get(DataComponents.POTION_CONTENTS);
        if (contents == null) return false;
        // The potion counts if any of its effects is instant damage.
        for (MobEffectInstance effect : contents.getAllEffects()) {
            if (effect.is(MobEffects.HARM)) return true;
        }
        return false;
    }
}
