/*
 * Rewrites incoming damage on the server in a fixed order. This mod's true-damage type returns
 * early after an optional boost, a Plane Shift absorb or a warded player's rain or water burn
 * cancels the hit, and all other damage flows through one running value. That value starts as the
 * event amount and may be replaced by the spin or spear rules. It is then scaled by the victim's
 * shatter and erosion state and by the attacker's skill, curse, ward, Divine Descent and gear
 * multipliers. This mod's non-pass-through types end in EschatonBalance.clampHit, everything else
 * is written back only when finite, and a second handler clears shield blocks for spear melee.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

/**
 * 伤害兼容层:
 *   ①本模组真伤类型:真神降临的施法者对他人 +50%,其余调整全部跳过。
 *   ②位面偏移可吸收一次受击。
 *   ③DS 雨/水灼烧:护甲生效者免疫。
 *   ④旋转/长枪近战伤害与各乘区,本模组伤害类型按最大生命封顶。
 */
public final class EschatonDamageCompat {
    /**
     * Damage type ids from the dragonsurvival namespace, compared against the incoming type id.
     */
    private static final ResourceLocation RAIN_BURN = ResourceLocation.fromNamespaceAndPath("dragonsurvival", "rain_burn");
    private static final ResourceLocation WATER_BURN = ResourceLocation.fromNamespaceAndPath("dragonsurvival", "water_burn");

    @SubscribeEvent
    public void incomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        double original = event.getAmount();
        // Null when the damage type holder has no registry key; every id check below then fails.
        ResourceLocation id = event.getSource().typeHolder().unwrapKey().map(key -> key.location()).orElse(null);
        if (id != null && "eschaton_dragon".equals(id.getNamespace()) && TRUE_TYPES.contains(id.getPath())) {
            if (event.getSource().getEntity() instanceof Player david && david != victim && DivineDescent.isActive(david)) {
                // 真神降临期间对他人的真伤 +50%
                event.setAmount((float) Math.min(original * 1.5D, Float.MAX_VALUE));
            }
            // True damage returns here, so none of the later multipliers, spear rules or caps
            // apply to it.
            return;
        }
        // Runs for every hit on a player that is not true damage, including the burn types checked
        // next.
        if (victim instanceof Player player && PlaneShift.absorbHit(player)) {
            event.setCanceled(true);
            return;
        }
        if (RAIN_BURN.equals(id) || WATER_BURN.equals(id)) {
            if (victim instanceof Player player && EschatonPassives.isWardActive(player)) {
                event.setCanceled(true);
            }
            // Burn damage returns either way, skipping every multiplier even when the hit is not
            // cancelled.
            return;
        }
        double taken = original;
        if (isSpinHit(event) && event.getSource().getEntity() instanceof LivingEntity spinner) {
            // Spin damage replaces the event amount rather than scaling it.
            taken = EschatonBalance.skillDamage(victim, SPIN_FLAT_DAMAGE, SPIN_HEALTH_RATIO);
            if (spinner instanceof Player spinPlayer) {
                taken += SkillDamageBonus.flatBonus(spinPlayer);
            }
        }
        if (EschatonSpearCombat.isSpearMelee(event.getSource())) {
            // 长枪近战无视护甲、魔法减伤、药水效果和吸收。
            for (DamageContainer.Reduction reduction : SPEAR_IGNORED_REDUCTIONS) {
                event.addReductionModifier(reduction, (container, vanilla) -> 0.0F);
            }
            if (victim.invulnerableTime > 0) {
                // Resets the victim's remaining invulnerability ticks.
                victim.invulnerableTime = 0;
            }
            // Uses the original amount and discards any spin value computed above: 10 becomes 13.
            if (victim instanceof Player humanTarget && HumanSoulBlessing.isDragon(humanTarget)) {
                // 面对龙形态目标，长枪伤害按原始伤害 +30% 计。
                taken = original * 1.3F;
            }
            if (event.getSource().getEntity() instanceof Player spearUser && WarriorSoulCrane.wearing(spearUser)) {
                // 长枪无视护甲后再补固定伤害。
                taken += 6.0D;
            }
        }
        if (victim instanceof Player victimPlayer && EschatonPassives.isShatteredActive(victimPlayer)) {
            // 破碎态：受伤 ×2；真神陨落反转时降为 ×0.2
            taken *= EschatonCurses.isShatterReversed(victimPlayer) ? 0.2F : 2.0D;
        }
        var erosionEffect = victim.getEffect(GeneratedMod.EROSION);
        // Amplifier 0 gives ×1.2 and amplifier 2 gives ×1.6.
        if (erosionEffect != null) {
            taken *= 1F + EROSION_PER_LEVEL * (erosionEffect.getAmplifier() + 1);
        }
        // 本模组伤害类型(直通类除外):施法者对他人吃固定加成、百分比乘区与龙技乘区;
        // 高频持续伤(eschaton_fire)不吃固定加成。
        boolean adBoss = id != null && "eschaton_dragon".equals(id.getNamespace());
        boolean adHighFreq = adBoss && HIGH_FREQ_TYPES.contains(id.getPath());
        // True types have already returned, so this covers this mod's other types except
        // phantom_claw; the flat bonus is added before both multipliers, so it is scaled by them.
        if (event.getSource().getEntity() instanceof Player adAttacker && adAttacker != victim && adBoss && !PASSTHROUGH_TYPES.contains(id.getPath())) {
            if (!adHighFreq) {
                taken += SkillDamageBonus.flatBonus(adAttacker);
            }
            taken *= SkillDamageBonus.percentageMultiplier(adAttacker);
            taken *= SkillDamageBonus.dragonAbilityMultiplier(adAttacker);
        }
        // 诅咒词条:护甲生效者的攻防乘区(EschatonCurseRules)
        if (event.getSource().getEntity() instanceof Player cursedOut && EschatonPassives.isWardActive(cursedOut)) {
            taken *= EschatonCurseRules.outgoingMultiplier(cursedOut);
        }
        if (victim instanceof Player cursedIn && EschatonPassives.isWardActive(cursedIn)) {
            taken *= EschatonCurseRules.incomingMultiplier(cursedIn);
        }
        // 护甲生效者造成的伤害 +10%
        if (event.getSource().getEntity() instanceof Player attacker && EschatonPassives.isWardActive(attacker)) {
            taken *= 1.1F;
        }
        // 真神降临:对他人伤害 +50%
        if (event.getSource().getEntity() instanceof Player attackerDavid && attackerDavid != victim && DivineDescent.isActive(attackerDavid)) {
            // Stacks with the ward bonus: 10 becomes 10 × 1.1 × 1.5 = 16.5 before the gear
            // multiplier.
            taken *= 1.5D;
        }
        // 装备词条:攻击者对他人的输出乘区(EschatonGear)
        if (event.getSource().getEntity() instanceof Player gearAttacker && gearAttacker != victim) {
            taken *= EschatonGear.outgoingMultiplier(gearAttacker);
        }
        if (adBoss && !PASSTHROUGH_TYPES.contains(id.getPath())) {
            // Values above 1e30 are clamped before the float cast; eschaton_fire passes 0.05 and
            // the other types pass 0.25 as the max-health ratio, along with the original amount.
            float cap = EschatonBalance.clampHit((float) Math.min(taken, 1.0E30F), victim.getMaxHealth(), adHighFreq ? 0.05F : 0.25F, (float) Math.min(original, 1.0E30F));
            // The amount is written only when the result differs from the event's original value.
            if (cap != original) {
                event.setAmount(cap);
            }
            return;
        }
        // 其余伤害:只接受有界有限的乘区调整。
        if (Double.isFinite(taken)) {
            // NaN or infinite results leave the event amount untouched; large finite values are
            // clamped to Float.MAX_VALUE.
            float finalAmount = (float) Math.min(taken, Float.MAX_VALUE);
            if (finalAmount != original) {
                event.setAmount(finalAmount);
            }
        }
    }

    private static boolean isSpinHit(LivingIncomingDamageEvent event) {
        // A spin hit is vanilla player_attack damage from a player whose ward is active and who
        // FlightSpin reports as spinning.
        if (event.getSource().getEntity() instanceof Player attacker) {
            ResourceLocation id = event.getSource().typeHolder().unwrapKey().map(key -> key.location()).orElse(null);
            return PLAYER_ATTACK.equals(id) && EschatonPassives.isWardActive(attacker) && FlightSpin.isSpinning(attacker);
        }
        return false;
    }

    /** 长枪近战无视盾牌格挡。 */
    @SubscribeEvent
    public void bypassShield(LivingShieldBlockEvent event) {
        if (!EschatonSpearCombat.isSpearMelee(event.getDamageSource())) {
            return;
        }
        // Clearing the blocked state lets the spear hit through even when a shield would have
        // stopped it.
        event.setBlocked(false);
    }

    // 高频持续伤害类型:不吃固定加成,封顶比例更低
    private static final Set<String> HIGH_FREQ_TYPES = Set.of("eschaton_fire");

    private static final Set<String> TRUE_TYPES = Set.of("eschaton_true");

    private static final ResourceLocation PLAYER_ATTACK = ResourceLocation.withDefaultNamespace("player_attack");

    /**
     * Types in this set skip the attacker bonuses and clampHit but still get every other
     * multiplier and the finite check.
     */
    private static final Set<String> PASSTHROUGH_TYPES = Set.of("phantom_claw");

    private static final float EROSION_PER_LEVEL = 0.20F;
    /**
     * Passed to EschatonBalance.skillDamage, which builds the spin damage against the victim.
     */
    private static final float SPIN_FLAT_DAMAGE = 12.0F;
    private static final float SPIN_HEALTH_RATIO = 0.12F;
    private static final List<DamageContainer.Reduction> SPEAR_IGNORED_REDUCTIONS = List.of(
            DamageContainer.Reduction.ARMOR,
            DamageContainer.Reduction.ENCHANTMENTS,
            DamageContainer.Reduction.MOB_EFFECTS,
            DamageContainer.Reduction.ABSORPTION
    );
}
