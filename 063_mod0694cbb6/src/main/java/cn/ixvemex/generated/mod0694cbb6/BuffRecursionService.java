/*
 * On finite, positive hits, a roll below RECURSION_CHANCE re-adds each beneficial effect on the
 * attacker at a level raised by RECURSION_LEVELS, keeping its duration, flags and curative items.
 * This happens only when the addon, SE and BUFF_RECURSION are enabled and the attacker's blade
 * carries that effect.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/** On a chance per hit, raises the level of every beneficial effect on the attacker. */
public final class BuffRecursionService {
    public static void onAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || !Float.isFinite(event.getAmount()) || event.getAmount() <= 0) {
            return;
        }
        LivingEntity attacker = AbsoluteDamageService.attacker(event.getSource());
        // Self-hits are ignored. The roll is checked last, so the random source is drawn only when
        // every other condition holds.
        if (attacker == null || attacker == event.getEntity() || !active(attacker)
            || attacker.m_217043_().m_188501_() >= AbilityTuning.RECURSION_CHANCE.get()) {
            return;
        }
        // Iterates over a copy because the loop re-adds effects to the same entity while walking
        // them.
        for (MobEffectInstance current : new java.util.ArrayList<>(attacker.m_21220_())) {
            if (current.m_19544_().m_19483_() != MobEffectCategory.BENEFICIAL) {
                continue;
            }
            // The level is summed as a long and capped at Integer.MAX_VALUE: level 2 plus 3 gives
            // 5, while MAX_VALUE − 1 plus 3 stays MAX_VALUE.
            int next = (int)Math.min(Integer.MAX_VALUE, current.m_19564_() + (long)AbilityTuning.RECURSION_LEVELS.ticks());
            MobEffectInstance upgraded = new MobEffectInstance(current.m_19544_(), current.m_19557_(), next,
                current.m_19571_(), current.m_19572_(), current.m_19575_());
            // Curative items are copied into a fresh list so the new instance does not share the
            // old instance's list.
            upgraded.setCurativeItems(new java.util.ArrayList<>(current.getCurativeItems()));
            attacker.m_147215_(upgraded, attacker);
        }
    }

    private static boolean active(LivingEntity attacker) {
        return AddonConfig.get().enabled() && AddonConfig.get().seEnabled()
            && AddonData.effectEnabled(GeneratedMod.BUFF_RECURSION)
            && BladeCompat.state(attacker.m_21205_()).map(state -> BladeCompat.hasEffect(state, GeneratedMod.BUFF_RECURSION)).orElse(false);
    }

    private BuffRecursionService() {
    }
}
