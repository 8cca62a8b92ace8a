/*
 * Gravity-free arrow that can curve toward a chosen living target, catches fire in lava or fire
 * blocks, and is removed after MAX_LIFETIME_TICKS. RebellionLogic decides which entities it may
 * hit, and each permitted hit first clears the target's invulnerability through MachineryEntity.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class MachineryArrow extends Arrow {
    // The arrow is removed after this many ticks.
    private static final int MAX_LIFETIME_TICKS = 100;
    // 0 = straight shot, 1 = instant snap onto the target.
    private static final double HOMING_TURN_RATE = 0.3D;

    /**
     * Held as a direct reference; when the target is null or dead, steering stops and the arrow
     * keeps its last velocity.
     */
    private LivingEntity homingTarget;

    public MachineryArrow(Level level, LivingEntity shooter) {
        super(level, shooter, Items.ARROW.getDefaultInstance(), Items.BOW.getDefaultInstance());
        this.setNoGravity(true);
    }

    /** Target the arrow steers toward on the server while it is alive. */
    public void setHomingTarget(LivingEntity target) {
        this.homingTarget = target;
    }

    @Override
    public void tick() {
        // Steering before super.tick means this tick's movement already uses the corrected
        // velocity.
        if (!this.level().isClientSide && homingTarget != null && homingTarget.isAlive()) {
            steerTowardTarget();
        }
        updateBurningState();
        super.tick();
        // The age check runs after super.tick, and the isRemoved test skips an arrow that
        // super.tick already removed.
        if (!this.isRemoved() && this.tickCount >= MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    // Sets the arrow alight in lava or a fire block, unless it is in water or rain.
    private void updateBurningState() {
        if (this.isInWaterOrRain()) {
            return;
        }
        if (this.isInLava()) {
            // Ignites only when not already burning, so staying in lava or fire does not keep
            // restarting the burn timer.
            if (!this.isOnFire()) {
                this.igniteForSeconds(15);
            }
        } else if (this.level().getBlockState(this.blockPosition()).is(Blocks.FIRE)) {
            if (!this.isOnFire()) {
                this.igniteForSeconds(8);
            }
        }
    }

    @Override
    protected void onDeflection(Entity entity, boolean deflection) {
        super.onDeflection(entity, deflection);
        // Once deflected, the arrow gets normal gravity back and drops instead of flying straight.
        this.setNoGravity(false);
    }

    private void steerTowardTarget() {
        Vec3 velocity = this.getDeltaMovement();
        double speed = velocity.length();
        // A nearly stopped arrow is left alone, which also avoids dividing by zero below.
        if (speed <= 1.0E-6D) {
            return;
        }
        Vec3 targetCenter = this.homingTarget.position().add(0.0D, this.homingTarget.getBbHeight() * 0.5D, 0.0D);
        Vec3 toTarget = targetCenter.subtract(this.position()).normalize();
        Vec3 current = velocity.scale(1.0D / speed);
        // Speed is kept and only the direction turns: a current direction of (1,0,0) and a target
        // direction of (0,0,1) blend to (0.7,0,0.3), normalized to about (0.92,0,0.39), a turn of
        // roughly 23 degrees per tick.
        Vec3 blended = current.scale(1.0D - HOMING_TURN_RATE).add(toTarget.scale(HOMING_TURN_RATE)).normalize();
        this.setDeltaMovement(blended.scale(speed));
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Both the RebellionLogic check and the vanilla arrow rules must allow the hit.
        return RebellionLogic.canMachineProjectileHit(this.getOwner(), target) && super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // The clear runs before super.onHitEntity applies this arrow's hit, and targets that
        // RebellionLogic refuses are left untouched.
        if (result.getEntity() instanceof LivingEntity target
                && RebellionLogic.canMachineProjectileHit(this.getOwner(), target)) {
            MachineryEntity.clearInvulnerabilityForMachineryAttack(target);
        }
        super.onHitEntity(result);
    }
}
