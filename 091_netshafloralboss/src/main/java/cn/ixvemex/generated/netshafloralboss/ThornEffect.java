/*
 * Defines a harmful effect that deals 1 damage of the mod's thorn-decay damage type on a tick
 * schedule, plus a static helper that gives a victim either this effect or the corruption effect
 * depending on the attacker. The game asks m_6584_ each tick whether to act, and m_6742_ then
 * applies the damage. Both the damage and infect skip client-side levels and entities whose mob
 * type is the shared thorn type. infect keeps thorn and corruption from coexisting on one victim.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;

public final class ThornEffect extends MobEffect {
    public static final MobType THORN_TYPE = ThornSpecies.TYPE;
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("netsha_floral_boss", "thorn_decay"));

    public ThornEffect() { super(MobEffectCategory.HARMFUL, 0x587d32); }

    // Damage every 40 ticks, halving the interval per amplifier level.
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The amplifier is clamped to 0..6 before shifting, and Math.max(1, ...) keeps the modulus
        // from being zero: amplifier 0 gives 40, 1 gives 20, 5 gives 1, and 6 gives 40 >> 6 = 0,
        // which is raised to 1 (every tick).
        int interval = Math.max(1, 40 >> Math.min(6, Math.max(0, amplifier)));
        return duration % interval == 0;
    }

    @Override
    public void m_6742_(LivingEntity victim, int amplifier) {
        // Damage is applied only on the server, and thorn-type entities never take decay damage.
        if (victim.m_9236_().f_46443_ || victim.m_6336_() == THORN_TYPE) return;
        // The damage type is looked up in the level's registry on every call, so the thorn_decay
        // key must exist in that registry or the lookup fails.
        Holder<DamageType> type = victim.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DAMAGE);
        victim.m_6469_(new DamageSource(type), 1.0F);
    }

    // Applies thorn or, from a twisted boss, corruption; the two replace each other.
    public static void infect(LivingEntity victim, LivingEntity source, int duration) {
        if (victim.m_9236_().f_46443_ || victim.m_6336_() == THORN_TYPE) return;
        boolean corruption = source instanceof NetshaEntity boss && boss.twisted();
        MobEffect mainEffect = corruption
                ? GeneratedMod.CORRUPTION_EFFECT.get()
                : GeneratedMod.THORN_EFFECT.get();
        MobEffect oppositeEffect = corruption
                ? GeneratedMod.THORN_EFFECT.get()
                : GeneratedMod.CORRUPTION_EFFECT.get();
        // If the victim already has the chosen effect, it returns without refreshing it, so
        // repeated hits do not extend the running duration.
        if (victim.m_21023_(mainEffect)) return;
        // The opposite effect is removed first so a victim never carries both thorn and
        // corruption.
        victim.m_21195_(oppositeEffect);
        victim.m_147207_(new MobEffectInstance(mainEffect, duration, 0), source);
    }
}
