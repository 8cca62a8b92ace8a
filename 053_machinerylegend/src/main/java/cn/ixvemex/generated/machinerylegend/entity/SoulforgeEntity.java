/*
 * Drives a fire-immune mob that shoots fireballs at targets within 15 blocks and can switch into a
 * burst mode. Normal shots go through fireProjectile and are aimed at the chosen target.
 * triggerEmpowered queues 60 shots, and tickEmpowered fires them one per three calls in a
 * sine-wave sweep around the facing direction. The shot counter and interval cooldown live here
 * while empoweredTicks is inherited, and tick drops leftover shots once that window runs out. A
 * BodyLightTracker follows the entity on the server and is cleared or forgotten when it is
 * removed.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SoulforgeEntity extends SmallEmitterEntity {
    /**
     * Serves both as the normal attack range handed to the superclass and as the search radius in
     * findTarget.
     */
    private static final double ATTACK_RANGE = 15.0;
    private static final int SHOT_COOLDOWN = 28;
    private static final float FIREBALL_SPEED = 1.5F;

    private static final double MUZZLE_Y_OFFSET = 0.52;
    private static final double MUZZLE_FORWARD_OFFSET = 0.5;

    /**
     * Sets the burst length; tickEmpowered also subtracts the remaining count from it to get a
     * shot index from 0 to 59.
     */
    private static final int EMPOWERED_SHOTS = 60;
    private static final int EMPOWERED_INTERVAL = 2;
    /**
     * Gives the shots per full sine cycle: index 2 swings to +45°, index 4 returns to centre,
     * index 6 swings to -45°, and index 8 starts over.
     */
    private static final int WAVE_PERIOD_SHOTS = 8;
    private static final double WAVE_MAX_DEVIATION = Math.PI / 4.0;

    private final BodyLightTracker light;

    /**
     * Counts the shots still queued for the current burst; any value above zero also blocks a new
     * trigger.
     */
    private int empoweredShots;
    private int empoweredIntervalCooldown;

    public SoulforgeEntity(EntityType<? extends SoulforgeEntity> type, Level level) {
        super(type, level);
        this.light = new BodyLightTracker(this, GeneratedMod.SOULFORGE_LIGHT.get());
        this.normalAttackRange = ATTACK_RANGE;
        this.normalCooldown = SHOT_COOLDOWN;
    }

    @Override protected BlockState getDeathParticleState() {
        return Blocks.JACK_O_LANTERN.defaultBlockState();
    }
    @Override protected boolean isShortCircuitImmune() { return true; }
    @Override public boolean fireImmune() { return true; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Rejecting every fire-tagged source before the superclass sees it leaves the entity
        // unharmed by fire damage, in line with fireImmune.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected LivingEntity findTarget() {
        return findTarget(ATTACK_RANGE, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            tickFlameParticles();
            return;
        }
        // If the empowered window ran out before all queued shots fired, the leftover shots are
        // dropped so the empoweredShots > 0 guard does not block a later trigger.
        if (empoweredTicks <= 0 && empoweredShots > 0) {
            empoweredShots = 0;
            empoweredIntervalCooldown = 0;
        }
        // Runs before the update so a removed entity clears its light instead of placing it again.
        if (isRemoved()) {
            light.clear();
            return;
        }
        light.update();
    }

    private void tickFlameParticles() {
        if (shouldRenderSleepingIndicator()) return;
        // Every sixth tick places a flame in a 0.84-wide square around the body, 0.3 to 0.85 above
        // its feet, drifting up at 0.02 to 0.04.
        if (tickCount % 6 != 0) return;
        level().addParticle(ParticleTypes.FLAME,
                getX() + (random.nextDouble() - 0.5) * 0.84,
                getY() + 0.3 + random.nextDouble() * 0.55,
                getZ() + (random.nextDouble() - 0.5) * 0.84,
                0.0, 0.02 + random.nextDouble() * 0.02, 0.0);
    }

    @Override
    protected void fireProjectile(LivingEntity target) {
        // The target may have died or been removed since it was chosen, so no fireball is spent on
        // it.
        if (target.isRemoved() || !target.isAlive()) {
            return;
        }
        Vec3 forward = horizontalForward();
        Vec3 start = muzzlePosition(forward, MUZZLE_Y_OFFSET, MUZZLE_FORWARD_OFFSET);
        Vec3 dir = aimAtTarget(target, start, FIREBALL_SPEED);
        // Generation 0 makes this a full-size fireball that can still split twice; -1 is the same
        // value the fireball's ignored-target field starts with.
        SoulforgeFireballEntity fireball = new SoulforgeFireballEntity(GeneratedMod.SOULFORGE_FIREBALL.get(), this, level(), 0, -1);
        fireball.setPos(start.x, start.y, start.z);
        fireball.shoot(dir.x, dir.y, dir.z, FIREBALL_SPEED, 0.0F);
        level().addFreshEntity(fireball);
    }

    @Override
    protected void playBowShot() {
        level().playSound(null, blockPosition(), GeneratedMod.GUN_SHOT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    @Override
    public void triggerEmpowered() {
        // Ignored on the client, while day-sleeping, and while a burst still has queued shots, so
        // retriggering never restarts a burst.
        if (level().isClientSide() || isDaySleeping() || empoweredShots > 0) {
            return;
        }
        startEvocationEffect();
        // The 400-tick window covers 60 shots at one per three calls, which is 180 calls.
        empoweredTicks = 400;
        empoweredShots = EMPOWERED_SHOTS;
        empoweredIntervalCooldown = 0;
    }

    @Override
    protected void tickEmpowered() {
        // Once the burst is spent, the window closes at once rather than waiting out the rest of
        // its ticks.
        if (empoweredShots <= 0) {
            empoweredTicks = 0;
            return;
        }
        // A cooldown of 2 skips two calls, so a shot fires on every third call.
        if (empoweredIntervalCooldown > 0) {
            empoweredIntervalCooldown--;
            return;
        }
        // Example: with 58 shots left the index is 2, and sin(2 × π/4) = 1, so the shot turns π/4
        // (45°) off the facing direction.
        int index = EMPOWERED_SHOTS - empoweredShots;
        double deviation = WAVE_MAX_DEVIATION * Math.sin(index * (2.0 * Math.PI / WAVE_PERIOD_SHOTS));
        Vec3 direction = rotateYaw(horizontalForward(), deviation);
        Vec3 start = muzzlePosition(direction, MUZZLE_Y_OFFSET, MUZZLE_FORWARD_OFFSET);
        // Unlike normal shots, these ignore any target and fly along the swept direction.
        SoulforgeFireballEntity fireball = new SoulforgeFireballEntity(GeneratedMod.SOULFORGE_FIREBALL.get(), this, level(), 0, -1);
        fireball.setPos(start.x, start.y, start.z);
        fireball.shoot(direction.x, direction.y, direction.z, FIREBALL_SPEED, 0.0F);
        level().addFreshEntity(fireball);
        playBowShot();
        empoweredShots--;
        empoweredIntervalCooldown = EMPOWERED_INTERVAL;
    }

    /**
     * Rotates about the vertical axis and normalizes the result; it is package-visible so
     * fireballs reuse it when splitting. Example: (0,0,1) turned by π/2 gives (1,0,0), and turned
     * by -π/2 gives (-1,0,0).
     */
    static Vec3 rotateYaw(Vec3 direction, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(direction.x * cos + direction.z * sin,
                direction.y,
                -direction.x * sin + direction.z * cos).normalize();
    }

    @Override
    protected void onDevouredAsFuel() {
        // Removes the body light as soon as this entity is used up as fuel.
        light.clear();
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (level().isClientSide) {
            return;
        }
        Entity.RemovalReason reason = getRemovalReason();
        // Dimension changes and removals whose reason destroys the entity clear the light; other
        // reasons, and a null reason, only make the tracker forget it.
        boolean destroyed = reason == Entity.RemovalReason.CHANGED_DIMENSION || (reason != null && reason.shouldDestroy());
        if (destroyed) {
            light.clear();
        } else {
            light.forget();
        }
        // Resets the burst state so nothing carries over if the same instance is reused.
        empoweredTicks = 0;
        empoweredShots = 0;
        empoweredIntervalCooldown = 0;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Always stores zero whatever the current values are, so a save never carries a burst in
        // progress.
        tag.putInt("empoweredTicks", 0);
        tag.putInt("empoweredShots", 0);
        tag.putInt("empoweredIntervalCooldown", 0);
    }

}
