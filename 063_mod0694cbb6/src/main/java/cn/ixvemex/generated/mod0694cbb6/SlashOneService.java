/*
 * On the server, gives blades with the HONGMENG_LIETIAN or SLASH_ONE effect an extra strike. Each
 * blade swing strikes every valid enemy within VIEW_RADIUS, nearest first, and contact adds one
 * strike for a single target. strike rechecks owner and target, deals damage through
 * DaoCombatService.rivenHit and, unless flowersOnly holds, broadcasts a flash. The flash's size
 * comes from SlashOneAnimation and its angle is random.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Comparator;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 鸿蒙烈天特效：挥砍时对附近敌人造成伤害并广播刀光。
 */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class SlashOneService {
    /**
     * Used both for the search box and for the exact squared-distance check.
     */
    static final double VIEW_RADIUS = 64;

    public static boolean enabled(ISlashBladeState state) {
        // Either effect id on the blade qualifies, but the data switch is checked only for
        // HONGMENG_LIETIAN.
        return state != null && AddonConfig.get().enabled() && AddonConfig.get().seEnabled() && AddonData.effectEnabled(GeneratedMod.HONGMENG_LIETIAN)
            && !state.isBroken() && !state.isSealed() && (state.hasSpecialEffect(GeneratedMod.HONGMENG_LIETIAN) || state.hasSpecialEffect(GeneratedMod.SLASH_ONE));
    }

    public static boolean active(LivingEntity owner) {
        // False on the client side, and only the main-hand item's state is consulted.
        return owner != null && !owner.m_9236_().f_46443_
            && BladeCompat.state(owner.m_21205_()).map(SlashOneService::enabled).orElse(false);
    }

    @SubscribeEvent
    public static void onSlash(SlashBladeEvent.DoSlashEvent event) {
        LivingEntity owner = event.getUser();
        if (owner == null || !owner.m_6084_() || owner.m_213877_() || owner.m_9236_().f_46443_
            || !enabled(event.getSlashBladeState())) return;
        // The owner is skipped while silenced or while spirit travel is active.
        if (owner.m_5833_() || QiBanService.isSilenced(owner) || SpiritTravelService.isActive(owner)) return;
        if (!(owner.m_9236_() instanceof ServerLevel level)) return;
        float damage = slashDamage(owner);
        // Targets are struck in order of squared distance, so the nearest enemy is hit first.
        level.m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(VIEW_RADIUS),
            target -> nearbyEnemy(owner, target)).stream().sorted(Comparator.comparingDouble(owner::m_20280_)).forEach(target -> strike(owner, target, damage));
    }

    static boolean nearbyEnemy(LivingEntity owner, LivingEntity target) {
        // The squared-distance bound trims the box corners down to a sphere.
        return target != owner && target.m_9236_() == owner.m_9236_() && !target.m_213877_() && !target.m_5833_()
            && DaoCombatService.enemy(owner, target) && owner.m_20280_(target) <= VIEW_RADIUS * VIEW_RADIUS;
    }

    static float slashDamage(LivingEntity owner) {
        // Twice the attack attribute, with a minimum of 12, and 12 whenever the value is not
        // finite. The result is capped at Float.MAX_VALUE, then scaled. For example, 8 gives 16,
        // and 4 gives 8, which is raised to 12.
        double attack = owner.m_21133_(Attributes.f_22281_) * 2;
        float base = (float) Math.min(Float.MAX_VALUE, Double.isFinite(attack) ? Math.max(12, attack) : 12);
        return AbilityTuning.LIETIAN_DAMAGE.scale(base);
    }

    /** 接触命中时对目标追加一次斩击。 */
    public static void contact(LivingEntity owner, LivingEntity target, boolean enabled) {
        // A null target is left to strike, which rejects it.
        if (!enabled || owner == null) return;
        strike(owner, target, slashDamage(owner));
    }

    /** 校验敌我后造成伤害，非仅花模式下再广播刀光。 */
    static void strike(LivingEntity owner, LivingEntity target, float damage) {
        // Every check is repeated here because contact reaches strike without onSlash's guards.
        if (owner == null || target == null || owner.m_9236_().f_46443_ || owner.m_9236_() != target.m_9236_()
            || owner == target || owner.m_5833_() || target.m_213877_() || target.m_5833_()
            || !DaoCombatService.enemy(owner, target) || QiBanService.isSilenced(owner) || SpiritTravelService.isActive(owner)) return;
        // Damage needs a positive amount and a ServerLevel. The flash is still broadcast when
        // damage is skipped.
        if (damage > 0 && owner.m_9236_() instanceof ServerLevel level) DaoCombatService.rivenHit(level, owner, target, damage);
        if (MyriadVisuals.flowersOnly(owner)) return;
        RefiningNetwork.broadcastSlashOne(target, SlashOneAnimation.size(target.m_20205_(), target.m_20206_(),
            AbilityTuning.SLASH_ONE_SCALE.get()),
            owner.m_9236_().m_213780_().m_188501_() * 360);
    }

    private SlashOneService() {}
}
