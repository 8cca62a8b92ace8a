/*
 * Applies the SEVERE_WOUND effect and stops healing while it lasts. On the damage event, the
 * effect is applied when the victim carries the skill-hit flag in persistent data, or when the
 * damage type is f_268631_ and BossBloodFireData marks the victim. onTrueDamageHit applies it
 * directly. While the effect is present, heal events are cancelled and blockHealthIncrease reports
 * any raise in health as blocked. apply throttles itself to one application per tick and dimension
 * using two persistent-data keys.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class SevereWoundHandler {

    private static final String LAST_HIT = "MoonWoundLastHit";
    private static final String DIMENSION = "MoonWoundDimension";
    private static final String SKILL_HIT = "MoonRainbowPhase2SkillHit";

    /**
     * Returns false when the SEVERE_WOUND registry entry is absent, so the whole class then does
     * nothing.
     */
    public static boolean wounded(LivingEntity entity) {
        return GeneratedMod.SEVERE_WOUND.isPresent()
                && entity.m_21023_(GeneratedMod.SEVERE_WOUND.get());
    }

    /**
     * True only for a strict increase, so setting equal or lower health is never reported as
     * blocked.
     */
    public static boolean blockHealthIncrease(LivingEntity entity, float newHealth) {
        return !entity.m_9236_().f_46443_
                && newHealth > entity.m_21223_()
                && wounded(entity);
    }

    /**
     * LOWEST priority lets this run after other listeners, and it ignores events whose amount is
     * zero or less.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }
        // The flag is not removed here; only clearSkillHit removes it, so every damage event until
        // then applies the wound.
        if (isMarkedSkillHit(victim)) {
            apply(victim);
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268631_) && BossBloodFireData.isBloodFire(victim)) {
            apply(victim);
        }
    }

    public static void markSkillHit(LivingEntity victim) {
        victim.getPersistentData().m_128379_(SKILL_HIT, true);
    }

    public static void onTrueDamageHit(LivingEntity victim) {
        if (!victim.m_9236_().f_46443_) {
            apply(victim);
        }
    }

    public static void clearSkillHit(LivingEntity victim) {
        victim.getPersistentData().m_128473_(SKILL_HIT);
    }

    private static boolean isMarkedSkillHit(LivingEntity victim) {
        return victim.getPersistentData().m_128471_(SKILL_HIT);
    }

    private static void apply(LivingEntity victim) {
        if (!GeneratedMod.SEVERE_WOUND.isPresent()) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        long now = victim.m_9236_().m_46467_();
        String dimension = victim.m_9236_().m_46472_().m_135782_().toString();
        // Apply at most once per tick in the same dimension.
        if (data.m_128441_(LAST_HIT)
                && data.m_128454_(LAST_HIT) == now
                && data.m_128461_(DIMENSION).equals(dimension)) {
            return;
        }
        data.m_128356_(LAST_HIT, now);
        data.m_128359_(DIMENSION, dimension);
        // 180 ticks long at amplifier 0.
        victim.m_7292_(new MobEffectInstance(
                GeneratedMod.SEVERE_WOUND.get(),
                180,
                0,
                false, true, true));
    }

    /**
     * HIGHEST priority cancels the heal before other listeners handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void heal(LivingHealEvent event) {
        if (wounded(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
