/*
 * Deals sword-spirit damage from a player to living targets, scaled from the player's blade damage
 * by a ratio. Every hit passes one gate before damage is computed and applied through
 * SwordSpiritTechniqueService. The gate needs the addon and effect enabled, a player neither
 * silenced nor in spirit travel, a live target other than the player, a positive finite ratio, and
 * approval from AbsoluteDamageService.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.util.AttackHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SwordSpiritCombat {
    public static boolean hit(ServerPlayer player, LivingEntity target, float bladeDamageRatio) {
        return hit(player, target, bladeDamageRatio, false);
    }

    public static void hitArea(ServerPlayer player, LivingEntity primary, float ratio, double radius) {
        hit(player, primary, ratio);
        if (!CelestialAvatarService.isActive(player)) return;
        // With radius 0.5 the search reaches 5 blocks around a point at 55% of the primary's
        // height.
        double areaRadius = radius * 10.0;
        Vec3 center = primary.m_20182_().m_82520_(0.0, primary.m_20206_() * 0.55, 0.0);
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(areaRadius), entity -> entity != primary
                        && SwordSpiritService.hostile(player, entity))) {
            hit(player, target, ratio);
        }
    }

    public static boolean hitNoKnockback(ServerPlayer player, LivingEntity target, float bladeDamageRatio) {
        return hit(player, target, bladeDamageRatio, true);
    }

    private static boolean hit(ServerPlayer player, LivingEntity target, float bladeDamageRatio, boolean noKnockback) {
        if (SwordSpiritTechniqueService.isolatesCasket()) return false;
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || QiBanService.isSilenced(player) || SpiritTravelService.isActive(player)) return false;
        if (target == null || !target.m_6084_() || target == player || !Float.isFinite(bladeDamageRatio)
                || bladeDamageRatio <= 0.0F || !AbsoluteDamageService.allowed(player, target)) return false;
        double total = AttackHelper.calculateTotalDamage(player, target, bladeDamageRatio, false);
        if (!Double.isFinite(total) || total <= 0.0) return false;
        // Very large totals are capped at Float.MAX_VALUE instead of turning into infinity in the
        // cast.
        float clamped = (float) Math.min(Float.MAX_VALUE, total);
        // Clear the target's invulnerability frames so this hit is not swallowed.
        target.f_19802_ = 0;
        // Velocity is captured only when knockback must be cancelled.
        Vec3 exactVelocity = noKnockback ? target.m_20184_() : null;
        boolean hurt = SwordSpiritTechniqueService.hurt(player, target, clamped);
        if (noKnockback && exactVelocity != null) {
            // Undo knockback by restoring the velocity from before the hit and syncing it.
            target.m_20256_(exactVelocity);
            target.f_19864_ = true;
        }
        return hurt;
    }

    private SwordSpiritCombat() {
    }
}
