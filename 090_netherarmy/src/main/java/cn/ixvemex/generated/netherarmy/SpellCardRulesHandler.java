/*
 * Cancels incoming damage whenever the victim or a living attacker carries the spell card rules
 * effect, leaving damage tagged as projectile untouched.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class SpellCardRulesHandler {
    @SubscribeEvent
    public static void onIncomingDamage(final LivingIncomingDamageEvent event) {
        // Projectile damage is exempt from the rules.
        final DamageSource source = event.getSource();
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            return;
        }
        // A victim under the effect takes no damage from any non-projectile source.
        if (event.getEntity().hasEffect(GeneratedMod.SPELL_CARD_RULES)) {
            event.setCanceled(true);
            return;
        }
        // An attacker under the effect deals no direct damage; a source with no entity or a
        // non-living one leaves the damage as is.
        if (source.getEntity() instanceof LivingEntity attacker && attacker.hasEffect(GeneratedMod.SPELL_CARD_RULES)) {
            event.setCanceled(true);
        }
    }
}
