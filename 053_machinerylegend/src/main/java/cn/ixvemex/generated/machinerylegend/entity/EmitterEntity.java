/*
 * Turret-like machinery mob that shoots arrows at its target while that target is alive, in line
 * of sight and within 15 blocks. Normal fire runs on shotCooldown. triggerEmpowered starts a
 * 50-shot burst that takes over firing with its own cooldown, and empoweredSearchTicks drops the
 * burst if no target shows up. Each shot leaves a muzzle point ahead of the body and is aimed by
 * calculateAim.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class EmitterEntity extends MachineryEntity implements RangedAttackMob {
    protected static final float ARROW_SPEED = 1.8F;
    protected static final float ARROW_INACCURACY = 0.08F;
    private static final int AIM_ITERATIONS = 3;
    private static final double MAX_TARGET_LEAD_TICKS = 10.0;
    protected static final double MUZZLE_Y_OFFSET = 1.08;
    protected static final double MUZZLE_FORWARD_OFFSET = 0.42;

    private int shotCooldown;
    private int empoweredShots;
    private int empoweredShotCooldown;
    private int empoweredSearchTicks;

    public EmitterEntity(EntityType<? extends EmitterEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.DISPENSER.defaultBlockState();
    }

    @Override
    protected boolean hasOffensiveCapability() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        this.setXRot(0.0F);
        if (this.level().isClientSide)
            return;
        if (this.isShortCircuited())
            return;

        final var target = this.getTarget();
        final var visibleTarget = target != null && target.isAlive()
                && this.hasLineOfSight(target) && this.distanceTo(target) <= 15.0;
        if (!visibleTarget) {
            // This counter only runs on ticks without a visible target and is zeroed on each
            // sighting. A burst is dropped if no target is seen for 100 ticks after triggering.
            if (this.empoweredShots > 0 && this.empoweredSearchTicks > 0 && --this.empoweredSearchTicks <= 0) {
                this.empoweredShots = 0;
                this.empoweredShotCooldown = 0;
            }
            return;
        }
        this.empoweredSearchTicks = 0;

        if (this.empoweredShots > 0) {
            if (this.empoweredShotCooldown <= 0) {
                this.performRangedAttack(target, 1.0F);
                this.playFireSound();
                this.empoweredShots--;
                // A cooldown of 4 gives one shot every fifth tick, so all 50 shots need about 250
                // ticks with a visible target.
                this.empoweredShotCooldown = 4;
            } else
                this.empoweredShotCooldown--;
        } else if (this.shotCooldown <= 0) {
            this.performRangedAttack(target, 1.0F);
            this.playFireSound();
            // Counts down for 28 ticks and fires on the next, so normal fire is one shot every 29
            // ticks.
            this.shotCooldown = 28;
        } else
            this.shotCooldown--;
    }

    protected void playFireSound() {
        this.level().playSound(null, this.blockPosition(),
                GeneratedMod.GUN_SHOT.get(),
                SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    @Override
    public void performRangedAttack(final LivingEntity target, final float velocity) {
        final var forward = this.horizontalForward();
        final var start = new Vec3(this.getX(), this.getY() + MUZZLE_Y_OFFSET, this.getZ()).add(forward.scale(MUZZLE_FORWARD_OFFSET));
        final var aim = this.calculateAim(target, start, velocity);
        final var arrow = new MachineryArrow(this.level(), this);
        arrow.setPos(start);
        arrow.setBaseDamage(1.0);
        arrow.shoot(aim.x, aim.y, aim.z, ARROW_SPEED * Math.max(velocity, 0.1F), ARROW_INACCURACY);
        final var pos = this.blockPosition();
        // The arrow burns for 100 ticks if the emitter is burning or its block holds fire or lava.
        if (this.isOnFire() || this.level().getBlockState(pos).is(Blocks.FIRE) || this.level().getBlockState(pos).is(Blocks.LAVA))
            arrow.setRemainingFireTicks(100);
        this.level().addFreshEntity(arrow);
    }

    protected Vec3 calculateAim(final LivingEntity target, final Vec3 start, final float velocity) {
        // Matches the speed passed to shoot; a velocity of 1.0 gives 1.8 blocks per tick.
        final var speed = ARROW_SPEED * Math.max(velocity, 0.1F);
        // The target is taken at muzzle height and only its horizontal motion is led, so the aim
        // vector is always level.
        final var targetPosition = new Vec3(target.getX(), start.y, target.getZ());
        final var targetMotion = new Vec3(target.getDeltaMovement().x, 0.0, target.getDeltaMovement().z);
        var flightTicks = Math.min(MAX_TARGET_LEAD_TICKS, Math.max(1.0, start.distanceTo(targetPosition) / speed));
        for (var i = 0; i < AIM_ITERATIONS; i++) {
            final var predictedPosition = targetPosition.add(targetMotion.scale(flightTicks));
            // Each pass re-times the flight to the predicted spot, clamped to 1..10 ticks. For
            // example, 9 blocks at speed 1.8 gives 5 ticks; a target receding 0.2 per tick is then
            // predicted at 10 blocks, giving about 5.6 ticks.
            flightTicks = Math.min(MAX_TARGET_LEAD_TICKS, Math.max(1.0, start.distanceTo(predictedPosition) / speed));
        }
        return targetPosition.add(targetMotion.scale(flightTicks)).subtract(start).normalize();
    }

    @Override
    public void triggerEmpowered() {
        // A running burst is not restarted, so repeated triggers cannot refill its shot count.
        if (this.level().isClientSide || this.empoweredShots > 0)
            return;
        this.startEvocationEffect();
        this.empoweredShots = 50;
        this.empoweredShotCooldown = 0;
        this.empoweredSearchTicks = 100;
    }
}
