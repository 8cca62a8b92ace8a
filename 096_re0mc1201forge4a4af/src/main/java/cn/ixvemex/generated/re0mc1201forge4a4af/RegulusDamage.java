/*
 * Builds damage sources from this mod's true and force damage types and applies hits that ignore
 * invulnerability frames, on the server level only. The two source builders look their type up in
 * the level's registry, and fall back when the lookup throws: force falls back to true, and true
 * falls back to a built-in level source. trueHurt delegates to hurtNow, which hits once and then
 * removes directly from health any part of the amount the hit did not take off. forceHurt applies
 * a single clamped hit and does nothing to targets carrying the infinity effect. Both hurt methods
 * return whether the target ended up dead.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** 真实伤害与强制伤害的结算工具。 */
public final class RegulusDamage {
    public static final ResourceKey<DamageType> TRUE_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "true_damage"));
    public static final ResourceKey<DamageType> FORCE_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "force_damage"));

    /** 单次结算伤害的上限。 */
    private static final float MAX_DAMAGE = 10_000_000.0F;

    private RegulusDamage() {
    }

    /**
     * Both the direct and the causing entity are src; if the registry lookup throws, it uses the
     * level's built-in sources instead, keyed to the player when src is a Player.
     */
    public static DamageSource trueDamage(Level level, Entity src) {
        try {
            Holder.Reference<DamageType> holder = level.m_9598_()
                    .m_175515_(Registries.f_268580_)
                    .m_246971_(TRUE_DAMAGE);
            return new DamageSource(holder, src, src);
        } catch (RuntimeException ignored) {
            if (src instanceof Player p) return level.m_269111_().m_269075_(p);
            return level.m_269111_().m_269264_();
        }
    }

    /** 真实伤害：清零无敌刻后结算，未扣足的部分直接从生命值中扣除。 */
    public static boolean trueHurt(LivingEntity target, Entity src, float damage) {
        return hurtNow(target, src, damage);
    }

    /** 强制伤害：目标带有无下限效果时不生效。 */
    public static boolean forceHurt(LivingEntity target, Entity src, float damage) {
        if (target == null || !target.m_6084_() || !(target.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (target.m_21023_(JujutsucraftModMobEffects.INFINITY_EFFECT.get())) {
            return false;
        }
        float amount = clampAmount(damage);
        // Zeroing the invulnerability timer keeps a recent hit from swallowing this one.
        target.f_19802_ = 0;
        target.m_6469_(forceDamage(level, src), amount);
        // Returns true only when this hit killed; an immune target returns false before any
        // damage.
        return !target.m_6084_();
    }

    /**
     * If the force type cannot be resolved, it uses the true-damage source and that source's own
     * fallback.
     */
    public static DamageSource forceDamage(Level level, Entity src) {
        try {
            Holder.Reference<DamageType> holder = level.m_9598_()
                    .m_175515_(Registries.f_268580_)
                    .m_246971_(FORCE_DAMAGE);
            return new DamageSource(holder, src, src);
        } catch (RuntimeException ignored) {
            return trueDamage(level, src);
        }
    }

    /**
     * Keeps every hit positive and bounded: -5 becomes 0.01, and 2e7 becomes 1e7.
     */
    private static float clampAmount(float damage) {
        return Math.min(Math.max(damage, 0.01F), MAX_DAMAGE);
    }

    private static boolean hurtNow(LivingEntity target, Entity src, float damage) {
        if (target == null || !target.m_6084_() || !(target.m_9236_() instanceof ServerLevel level)) return false;
        float amount = clampAmount(damage);
        DamageSource source = trueDamage(level, src);
        float before = target.m_21223_();
        target.f_19802_ = 0;
        target.m_6469_(source, amount);
        if (!target.m_6084_()) return true;
        // Armor or other reductions can make the hit take off less than amount; dealt measures
        // what was actually removed, never negative.
        float dealt = Math.max(0.0F, before - target.m_21223_());
        if (dealt >= amount) return false;

        /*
         * 剩余量足以致死时，先把血量压到 0.01F，再用真伤来源结算剩余量；
         * 否则直接从生命值中扣掉剩余量。
         */
        float leftover = amount - dealt;
        float current = target.m_21223_();
        // Example: amount 50, health 40, the hit removes 10, leftover 40 against current 30, so
        // this path runs; with health 100, leftover 40 < 90 and the else branch sets 50.
        if (leftover + 0.0001F >= current) {
            target.m_21153_(Math.min(current, 0.01F));
            target.f_19802_ = 0;
            // A second hit of at least 1 against a near-empty bar is expected to finish the
            // target.
            target.m_6469_(source, Math.max(1.0F, leftover));
            if (target.m_6084_() && target.m_21223_() < 1.0F) {
                // 结算未致死时恢复原血量。
                target.m_21153_(current);
            }
        } else {
            target.m_21153_(current - leftover);
        }
        return !target.m_6084_();
    }
}
