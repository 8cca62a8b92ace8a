/*
 * Holds a shared mob-type marker and static rules for thorn creatures: which damage sources count
 * as forced, and which effects and damage sources they ignore. The ignored list covers the mod's
 * own thorn and corruption, both as effects and as damage types.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobType;

public final class ThornSpecies {
    /**
     * The marker is compared by identity, so this single instance is what ThornEffect checks to
     * skip thorn-type entities.
     */
    public static final MobType TYPE = new MobType();

    private ThornSpecies() {}

    public static boolean forced(DamageSource source) {
        // Only two damage types count as forced.
        return source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_);
    }

    public static boolean immuneTo(MobEffect effect) {
        // Immune to two vanilla effects and to both of the mod's effects, so infect's results
        // never apply to them.
        return effect == MobEffects.f_19614_ || effect == MobEffects.f_19615_
                || effect == GeneratedMod.THORN_EFFECT.get()
                || effect == GeneratedMod.CORRUPTION_EFFECT.get();
    }

    public static boolean immuneTo(DamageSource source) {
        // Thirteen damage types are matched: eleven vanilla ones plus the mod's thorn-decay and
        // corruption damage keys.
        return source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268671_)
                || source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268613_)
                || source.m_276093_(DamageTypes.f_268659_) || source.m_276093_(DamageTypes.f_268526_)
                || source.m_276093_(DamageTypes.f_268513_) || source.m_276093_(DamageTypes.f_268669_)
                || source.m_276093_(DamageTypes.f_268493_) || source.m_276093_(ThornEffect.DAMAGE)
                || source.m_276093_(CorruptionEffect.DAMAGE) || source.m_276093_(DamageTypes.f_268585_)
                || source.m_276093_(DamageTypes.f_268469_);
    }
}
