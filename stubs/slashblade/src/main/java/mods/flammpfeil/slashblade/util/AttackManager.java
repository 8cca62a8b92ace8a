// Stand-in for SlashBlade's AttackManager: a blade's melee attack on one target and its damage scale.
package mods.flammpfeil.slashblade.util;

import mods.flammpfeil.slashblade.SlashBladeConfig;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class AttackManager {
    /** The blade damage scale of the attacker (the configured multiplier). */
    public static double getSlashBladeDamageScale(LivingEntity attacker) {
        return SlashBladeConfig.SLASHBLADE_DAMAGE_MULTIPLIER.get();
    }

    /** One melee hit on the target with the attacker's attack damage (critical ×1.5). */
    public static void doMeleeAttack(LivingEntity attacker, Entity target, boolean forceHit, boolean critical) {
        if (!(target instanceof LivingEntity living)) {
            return;
        }
        boolean crit = critical || AttackHelper.isCriticalHit(attacker, target);
        float damage = (float) AttackHelper.calculateTotalDamage(attacker, target, 1.0F, crit);
        boolean hurt = living.hurt(attacker instanceof Player player ? attacker.damageSources().playerAttack(player)
            : attacker.damageSources().mobAttack(attacker), damage);
        if (hurt) {
            AttackHelper.handleEnchantmentsAndDurability(attacker, target);
        }
    }
}
