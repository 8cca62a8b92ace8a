package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Critical hits of entity blows by difficulty. The risk bracelet rolls a missed critical once more,
 * for its wearer's blows (every 7 ticks) and for blows at its wearer (every 14 ticks).
 */
public final class CriticalSystem {
    private CriticalSystem() {}

    public static double chance(Difficulty difficulty) {
        return switch (difficulty) {
            case PEACEFUL -> 0.0D;
            case EASY -> 0.05D;
            case NORMAL -> 0.10D;
            case HARD -> 0.15D;
        };
    }

    public static double multiplier(Difficulty difficulty) {
        // Peaceful never reaches this, since its chance of 0 returns early.
        return difficulty == Difficulty.PEACEFUL ? 1.0D : 1.5D;
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!CriticalConfig.ENABLED.get()) return;
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        Entity direct = event.getSource().getDirectEntity();
        // Only a blow struck in person crits; spells, projectiles and the environment do not.
        if (!(direct instanceof LivingEntity attacker) || direct != event.getSource().getEntity()
                || SpellDamage.isSpell(event.getSource())) return;
        Difficulty difficulty = victim.level().getDifficulty();
        double chance = chance(difficulty);
        if (chance <= 0.0D) return;
        boolean critical = attacker.getRandom().nextDouble() < chance;
        // The attacker's bracelet rerolls first, then the victim's, each at the same chance; on
        // hard with both, 1 - 0.85^3 gives about 38.6%.
        if (!critical && RelicEffects.riskReroll(attacker, false)) critical = attacker.getRandom().nextDouble() < chance;
        if (!critical && RelicEffects.riskReroll(victim, true)) critical = attacker.getRandom().nextDouble() < chance;
        if (!critical) return;
        // onMeleeCritical receives the amount after the multiplier.
        event.setAmount((float) (event.getAmount() * multiplier(difficulty)));
        RelicEffects.onMeleeCritical(attacker, victim, event.getAmount());
    }
}
