/*
 * Defines the spell card rules status effect, whose only custom behaviour is the particle it
 * shows.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;

/** Use the particle to display black / white alternation. */
public final class SpellCardRulesMobEffect extends MobEffect {
    /**
     * Counted as beneficial, with white as the effect colour.
     */
    public SpellCardRulesMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
    }

    /**
     * Uses the mod's flipping particle instead of the default tinted effect particle, fetched from
     * its registry entry on each call.
     */
    @Override
    public ParticleOptions createParticleOptions(final MobEffectInstance instance) {
        return GeneratedMod.SPELL_CARD_RULES_PARTICLE.get();
    }
}
