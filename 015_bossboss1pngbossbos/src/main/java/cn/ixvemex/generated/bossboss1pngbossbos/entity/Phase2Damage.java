/*
 * Checks and applies damage from a MoonRainbowWarden to one victim, with Kind choosing the damage
 * source. deal turns away invalid victims and amounts, sends TRUE damage to Phase2TrueDamage after
 * boss.crits().modify, and applies every other kind through m_6469_ with a source built from the
 * level's damage type registry.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Phase2Damage {
    public enum Kind {
        MELEE,
        MAGIC,
        EXPLOSION,
        VOID,
        TRUE
    }

    private Phase2Damage() {
    }

    public static boolean deal(MoonRainbowWarden boss,
            LivingEntity victim,
            Kind kind,
            float amount,
            boolean independentSegment) {
        // Returns false with no side effects for null inputs, the boss itself or any
        // MoonRainbowWarden, dead or removed victims, m_20147_ true, non-finite or non-positive
        // amounts, and players for whom m_7500_ or m_5833_ is true.
        if (boss == null
                || victim == null
                || victim == boss
                || victim instanceof MoonRainbowWarden
                || !victim.m_6084_()
                || victim.m_213877_()
                || victim.m_20147_()
                || !Float.isFinite(amount)
                || amount <= 0.0F
                || victim instanceof Player player
                        && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // TRUE skips both the f_19802_ reset and the skill-hit flag, and only this branch passes
        // the amount through crits().modify.
        if (kind == Kind.TRUE) {
            return Phase2TrueDamage.apply(victim, boss.crits().modify(victim, amount), boss);
        }
        // With independentSegment, f_19802_ is set to zero both before and after the hit, so the
        // value this hit leaves does not carry into the next call.
        if (independentSegment) {
            victim.f_19802_ = 0;
        }
        // The skill-hit flag is held only while this damage is applied.
        SevereWoundHandler.markSkillHit(victim);
        boolean damaged;
        try {
            damaged = victim.m_6469_(source(boss, kind), amount);
        } finally {
            SevereWoundHandler.clearSkillHit(victim);
        }
        if (independentSegment) {
            victim.f_19802_ = 0;
        }
        return damaged;
    }

    private static DamageSource source(MoonRainbowWarden boss, Kind kind) {
        return switch (kind) {
            case MELEE -> boss.m_269291_().m_269333_(boss);
            case MAGIC -> source(boss, DamageTypes.f_268515_);
            case EXPLOSION -> source(boss, DamageTypes.f_268565_);
            case VOID -> source(boss, DamageTypes.f_268724_);
            case TRUE -> boss.phase2DamageSource();
        };
    }

    private static DamageSource source(MoonRainbowWarden boss, ResourceKey<DamageType> key) {
        // Looks up the damage type in the boss level's registry on each call and names the boss as
        // the source entity.
        Registry<DamageType> registry = boss.m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        return new DamageSource(registry.m_246971_(key), boss);
    }
}
