// Stand-in for SlashBlade's AttackHelper: the steps of one blade hit, as vanilla's player attack has
// them: damage from the attacker's attack (times the ratio, critical ×1.5), fire aspect, knockback,
// effects, durability.
package mods.flammpfeil.slashblade.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class AttackHelper {
    /** Whether the target was set on fire by the hit (so a failed hit puts it out again). */
    public record FireAspectResult(int fireAspect, boolean ignited) {
    }

    public static boolean isCriticalHit(LivingEntity attacker, Entity target) {
        return attacker.fallDistance > 0.0F && !attacker.onGround() && !attacker.isInWater();
    }

    public static double calculateTotalDamage(LivingEntity attacker, Entity target, float ratio, boolean critical) {
        double damage = attacker.getAttributeValue(Attributes.ATTACK_DAMAGE) * ratio + getRankBonus(attacker);
        return critical ? damage * 1.5D : damage;
    }

    /** Style rank bonus: none in the stand-in (ranks are SlashBlade's). */
    public static double getRankBonus(LivingEntity attacker) {
        return 0.0D;
    }

    public static FireAspectResult handleFireAspect(LivingEntity attacker, Entity target) {
        return new FireAspectResult(0, false);
    }

    public static float calculateKnockback(LivingEntity attacker) {
        return (float) attacker.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
    }

    public static void applyKnockback(LivingEntity attacker, Entity target, float knockback) {
        if (knockback > 0.0F && target instanceof LivingEntity living) {
            living.knockback(knockback * 0.5F, Math.sin(Math.toRadians(attacker.getYRot())), -Math.cos(Math.toRadians(attacker.getYRot())));
        }
    }

    /** A target that must not be moved by the hit (a player's, whose motion the client owns) keeps its motion. */
    public static void restoreTargetMotionIfNeeded(Entity target, Vec3 motion) {
        if (target instanceof Player) {
            target.setDeltaMovement(motion);
        }
    }

    public static void playAttackEffects(LivingEntity attacker, Entity target, boolean critical) {
        if (critical && attacker instanceof Player player) {
            player.crit(target);
        }
    }

    public static void handleEnchantmentsAndDurability(LivingEntity attacker, Entity target) {
        if (target instanceof LivingEntity living) {
            attacker.getMainHandItem().hurtEnemy(living, attacker instanceof Player player ? player : null);
        }
    }

    public static void handlePostAttackEffects(LivingEntity attacker, Entity target, FireAspectResult fire) {
        attacker.setLastHurtMob(target);
    }

    public static void handleFailedAttack(LivingEntity attacker, Entity target, FireAspectResult fire) {
        if (fire.ignited()) {
            target.clearFire();
        }
    }
}
