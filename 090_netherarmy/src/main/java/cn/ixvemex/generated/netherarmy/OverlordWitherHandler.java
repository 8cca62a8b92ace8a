/*
 * Three NeoForge event listeners that guard and strengthen the overlord wither boss, each acting
 * only on the server. onIncomingDamage runs at lowest priority, so it sees the amount other
 * listeners left. It cancels non-finite, oversized or generic_kill damage and scales
 * armor-bypassing damage through DamageGuard.scale. From phase 3 on, onProjectileImpact turns
 * incoming projectiles back toward a living shooter. In the same phases, onLivingDeath makes each
 * kill credited to the boss heal it, plant a wither rose and raise a wither skeleton, with
 * findBoss tracing the killer back to the boss.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class OverlordWitherHandler {
    private OverlordWitherHandler() {
    }

    // 凋灵守护：拦下非有限值、超过生命上限或强制秒杀的伤害；穿甲伤害减半
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Damage that is already cancelled is skipped, so no protection report is made for it.
        if (!(event.getEntity() instanceof OverlordWitherBoss boss)
                || boss.level().isClientSide() || event.isCanceled()) {
            return;
        }
        DamageSource source = event.getSource();
        float amount = event.getAmount();
        // The cap is maximum health, not current health: with 600 max health a 601 hit is dropped
        // and a 600 hit passes; NaN and infinities fail isFinite.
        if (!Float.isFinite(amount) || amount > boss.getMaxHealth() || source.is(DamageTypes.GENERIC_KILL)) {
            event.setCanceled(true);
            boss.reportProtection(source.is(DamageTypes.GENERIC_KILL)
                    ? "强制秒杀（generic_kill）" : "超过生命值上限的攻击（" + amount + "）", source);
            return;
        }
        // Zero or negative amounts pass unscaled.
        if (amount > 0.0F && source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            event.setAmount(DamageGuard.scale(amount, 0.5F));
        }
    }

    // 三阶段起把飞向本体的弹射物反弹回射手
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof OverlordWitherBoss boss)
                || boss.getPhase() < 3) {
            return;
        }
        if (event.getProjectile().level().isClientSide()) {
            return;
        }
        Projectile projectile = event.getProjectile();
        // 圣弹不反弹
        if (projectile instanceof HolyBomb) {
            return;
        }
        Entity attacker = projectile.getOwner();
        // Ownerless projectiles pass this check but, lacking a LivingEntity owner, still hit the
        // boss.
        if (attacker == boss || (attacker != null && MesmerizerControl.isWitherSkeletonFaction(attacker))) {
            return; // 本体自己和凋灵骷髅阵营放的不反弹
        }
        if (attacker instanceof LivingEntity livingAttacker) {
            // 反向弹道：飞回射手方向
            Vec3 direction = livingAttacker.getEyePosition().subtract(boss.getEyePosition());
            // Avoids normalizing a near-zero vector when the shooter's and the boss's eyes
            // coincide; the projectile then hits normally.
            if (direction.lengthSqr() < 1.0E-6) {
                return;
            }
            direction = direction.normalize();
            // Speed is at least 0.8 blocks per tick, and the projectile restarts 1.6 blocks from
            // the boss's eyes toward the shooter.
            double speed = Math.max(projectile.getDeltaMovement().length(), 0.8);
            projectile.setPos(boss.getEyePosition().add(direction.scale(1.6)));
            projectile.setDeltaMovement(direction.scale(speed));
            projectile.hasImpulse = true;
            // Cancelling stops the impact on the boss and leaves the projectile flying on its new
            // course.
            event.setCanceled(true);
        }
    }

    // 三阶段起本体击杀生物时回血、在原地种凋灵玫瑰并召出凋灵骷髅
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || victim instanceof WitherBoss) {
            return; // 凋灵本身不计
        }
        if (!(victim.level() instanceof ServerLevel level)) {
            return;
        }
        OverlordWitherBoss boss = findBoss(event.getSource().getEntity(), event.getSource().getDirectEntity());
        // The boss must be alive, in phase 3 or later and in the victim's level, so a late skull
        // from a dead boss grants nothing.
        if (boss == null || !boss.isAlive() || boss.getPhase() < 3 || boss.level() != victim.level()) {
            return;
        }
        boss.heal(10.0F);
        // 只在空位上种凋灵玫瑰
        if (level.isEmptyBlock(victim.blockPosition())) {
            level.setBlockAndUpdate(victim.blockPosition(), Blocks.WITHER_ROSE.defaultBlockState());
        }
        // A null create ends here after the heal and the rose have already been applied.
        WitherSkeleton skeleton = EntityType.WITHER_SKELETON.create(level);
        if (skeleton == null) {
            return;
        }
        skeleton.setPos(victim.getX(), victim.getY(), victim.getZ());
        // finalizeSpawn runs before addFreshEntity, so the skeleton joins the world already
        // initialised; persistence keeps it from despawning.
        skeleton.finalizeSpawn(level, level.getCurrentDifficultyAt(skeleton.blockPosition()),
                MobSpawnType.MOB_SUMMONED, null);
        skeleton.setPersistenceRequired();
        WitherEnhancementHandler.markSummonedBy(skeleton, boss);
        level.addFreshEntity(skeleton);
    }

    /**
     * Checks the causing entity before the direct one, and bosses before skulls, mapping a skull
     * to its owner boss; anything else gives null.
     */
    private static OverlordWitherBoss findBoss(Entity causing, Entity direct) {
        if (causing instanceof OverlordWitherBoss causingBoss) {
            return causingBoss;
        }
        if (direct instanceof OverlordWitherBoss directBoss) {
            return directBoss;
        }
        if (causing instanceof OverlordWitherSkull causingSkull
                && causingSkull.getOwner() instanceof OverlordWitherBoss causingSkullOwner) {
            return causingSkullOwner;
        }
        if (direct instanceof OverlordWitherSkull directSkull
                && directSkull.getOwner() instanceof OverlordWitherBoss directSkullOwner) {
            return directSkullOwner;
        }
        return null;
    }
}
