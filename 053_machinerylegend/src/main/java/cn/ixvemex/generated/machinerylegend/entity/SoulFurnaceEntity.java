/*
 * Runs a fuel-burning turret that fires soul fireballs, refuels by consuming nearby machines and
 * can unleash an explosive burst. Fuel lives in synced entity data, clamped to 0..MAX_FUEL, and
 * drives the light level, the display tier, devouring and every shot. On the server, tick runs the
 * devour flames and devouring, then refreshes the light tracker; the client only draws idle
 * flames. Normal shots go through fireProjectile and playBowShot, which share the shotFired flag.
 * triggerEmpowered arms a burst that tickEmpowered then spends one fuel per explosive bolt until
 * shots, fuel or empoweredTicks run out.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SoulFurnaceEntity extends SmallEmitterEntity {

    private static final double ATTACK_RANGE = 15.0;
    private static final int SHOT_COOLDOWN = 28;
    private static final float FIREBALL_SPEED = 1.5f;
    private static final double MUZZLE_Y_OFFSET = 0.52;
    private static final double MUZZLE_FORWARD_OFFSET = 0.5;
    public static final int MAX_FUEL = 120;
    public static final int FUEL_PER_SHOT = 1;
    private static final int EMPOWERED_INTERVAL = 1;
    private static final int EMPOWERED_MIN_FUEL = 60;
    private static final double EMPOWERED_MAX_HEIGHT_DIFF = 2.0;
    private static final int DEVOUR_FUEL_THRESHOLD = 20;
    private static final double DEVOUR_HALF_WIDTH = 2.5;
    private static final double DEVOUR_HALF_HEIGHT = 0.25;
    private static final int DEVOUR_INTERVAL = 10;
    private static final int DEVOUR_PARTICLE_TICKS = 16;
    private static final double DEVOUR_PARTICLE_RISE = 1.1;

    private static final EntityDataAccessor<Integer> DATA_FUEL =
            SynchedEntityData.defineId(SoulFurnaceEntity.class, EntityDataSerializers.INT);

    /**
     * Mirrors getLightLevel into the world; it must be cleared or forgotten whenever the furnace
     * leaves the level, or the light stays behind.
     */
    private final BodyLightTracker light;

    /**
     * Bolts left in the current empowered burst; any positive value blocks a new triggerEmpowered.
     */
    private int empoweredShots;
    private int empoweredIntervalCooldown;
    private boolean shotFired;

    /**
     * Ticks until the next devour attempt; it counts down even while fuel is above the devour
     * threshold.
     */
    private int devourCooldown;
    /**
     * Pending rising-flame effects, one per devoured machine, drained by tickDevourFlames.
     */
    private final List<DevourFlame> devourFlames = new ArrayList<>();

    public SoulFurnaceEntity(EntityType<? extends SoulFurnaceEntity> type, Level level) {
        super(type, level);
        // The tracker reads getLightLevel itself, so fuel changes are reflected on the next
        // light.update.
        light = new BodyLightTracker(this, GeneratedMod.SOUL_FURNACE_LIGHT.get(), this::getLightLevel);
        normalAttackRange = ATTACK_RANGE;
        normalCooldown = SHOT_COOLDOWN;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new furnace starts full at 120; onBlueprintPlaced drops a placed blueprint to empty.
        builder.define(DATA_FUEL, MAX_FUEL);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.JACK_O_LANTERN.defaultBlockState();
    }

    public int getFuel() {
        return entityData.get(DATA_FUEL);
    }

    public boolean hasFuel() {
        return getFuel() > 0;
    }

    public float getFuelFraction() {
        return getFuel() / (float) MAX_FUEL;
    }

    /**
     * Steps the light down with fuel, e.g. fuel 95 gives 15, 60 gives 7, 25 gives 3 and 10 gives
     * 0.
     */
    public int getLightLevel() {
        int fuel = getFuel();
        if (fuel >= 90) return 15;
        if (fuel >= 50) return 7;
        if (fuel >= 20) return 3;
        return 0;
    }

    /**
     * Maps fuel onto tiers 0..20 in bands of 6: fuel 115..120 is tier 0, fuel 100 falls in the >96
     * band for tier 3, fuel 1..6 is tier 19 and only an empty furnace is tier 20.
     */
    public int getFuelTier() {
        int fuel = getFuel();
        if (fuel <= 0) return 20;
        if (fuel > 114) return 0;
        if (fuel > 108) return 1;
        if (fuel > 102) return 2;
        if (fuel > 96)  return 3;
        if (fuel > 90)  return 4;
        if (fuel > 84)  return 5;
        if (fuel > 78)  return 6;
        if (fuel > 72)  return 7;
        if (fuel > 66)  return 8;
        if (fuel > 60)  return 9;
        if (fuel > 54)  return 10;
        if (fuel > 48)  return 11;
        if (fuel > 42)  return 12;
        if (fuel > 36)  return 13;
        if (fuel > 30)  return 14;
        if (fuel > 24)  return 15;
        if (fuel > 18)  return 16;
        if (fuel > 12)  return 17;
        if (fuel > 6)   return 18;
        return 19;
    }

    private void setFuel(int fuel) {
        // Every write goes through the clamp, so overfilling from a devour or negative fuel from a
        // save is cut to 0..120.
        entityData.set(DATA_FUEL, Mth.clamp(fuel, 0, MAX_FUEL));
    }

    @Override
    public void onBlueprintPlaced() {
        setFuel(0);
    }

    @Override public boolean fireImmune() { return true; }

    @Override
    public boolean isDaySleeping() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Fire-tagged damage is dropped before the superclass sees it, matching fireImmune.
        if (source.is(DamageTypeTags.IS_FIRE)) return false;
        return super.hurt(source, amount);
    }

    @Override
    protected LivingEntity findTarget() {
        return super.findTarget(ATTACK_RANGE, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            tickSoulFlameParticles();
            return;
        }

        // Once empoweredTicks has run out, leftover burst state is dropped so the next
        // triggerEmpowered is accepted.
        if (empoweredTicks <= 0 && empoweredShots > 0) {
            empoweredShots = 0;
            empoweredIntervalCooldown = 0;
        }

        if (isRemoved()) {
            light.clear();
            devourFlames.clear();
            return;
        }

        // Flames are advanced before devouring, so a flame added this tick first emits particles
        // on the next tick.
        tickDevourFlames();
        tickDevour();
        // Checked again after devouring, so a furnace removed during this tick clears its light
        // and flames instead of updating the light.
        if (isRemoved()) {
            light.clear();
            devourFlames.clear();
            return;
        }

        light.update();
    }

    private void tickSoulFlameParticles() {
        if (!hasFuel()) return;
        // One flame every 6 ticks, placed within ±0.42 blocks horizontally and 0.30 to 0.85 above
        // the feet, drifting slowly upward.
        if (tickCount % 6 != 0) return;
        level().addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                getX() + (random.nextDouble() - 0.5) * 0.84,
                getY() + 0.30 + random.nextDouble() * 0.55,
                getZ() + (random.nextDouble() - 0.5) * 0.84,
                0, 0.02 + random.nextDouble() * 0.02, 0);
    }

    private void tickDevour() {
        // A short-circuited furnace neither devours nor counts down its cooldown.
        if (isShortCircuited()) return;
        if (devourCooldown > 0) {
            devourCooldown--;
            return;
        }
        // Devouring only happens at 20 fuel or less; at 21 it returns here.
        if (getFuel() > DEVOUR_FUEL_THRESHOLD) return;

        MachineryEntity prey = findDevourTarget();
        if (prey == null) return;

        devour(prey);
        devourCooldown = DEVOUR_INTERVAL;
    }

    @Nullable
    private MachineryEntity findDevourTarget() {
        // The search box is 5 blocks wide but only 0.5 tall, centred on the furnace's mid-height,
        // so only machines at about the same level are reached.
        double centerY = getY() + getBbHeight() * 0.5;
        AABB area = new AABB(
                getX() - DEVOUR_HALF_WIDTH, centerY - DEVOUR_HALF_HEIGHT, getZ() - DEVOUR_HALF_WIDTH,
                getX() + DEVOUR_HALF_WIDTH, centerY + DEVOUR_HALF_HEIGHT, getZ() + DEVOUR_HALF_WIDTH);

        MachineryEntity best = null;
        int bestValue = Integer.MIN_VALUE;
        double bestDistance = Double.MAX_VALUE;

        for (MachineryEntity candidate : level().getEntitiesOfClass(MachineryEntity.class, area,
                entity -> entity != this
                        && entity.isAlive()
                        && !entity.isRemoved()
                        && SoulFuelValue.costOf(entity) != null)) {
            int value = SoulFuelValue.of(candidate);
            double distance = distanceToSqr(candidate);
            // Highest fuel value wins; equal values go to the nearer one, e.g. two value-3
            // machines at squared distances 4 and 1 pick the second.
            if (value > bestValue || (value == bestValue && distance < bestDistance)) {
                best = candidate;
                bestValue = value;
                bestDistance = distance;
            }
        }

        return best;
    }

    private void devour(MachineryEntity prey) {
        int gain = SoulFuelValue.of(prey);
        // The flame position is taken at the prey's mid-height before the prey is removed below.
        Vec3 at = prey.position().add(0, prey.getBbHeight() * 0.5, 0);

        // The gain is clamped by setFuel, e.g. fuel 15 plus a gain of 200 ends at 120; a
        // non-positive gain still consumes the prey.
        if (gain > 0) setFuel(getFuel() + gain);
        devourFlames.add(new DevourFlame(at));

        // The prey's own hook runs before it is removed; the furnace's override clears its light
        // when it is itself eaten.
        prey.onDevouredAsFuel();
        // TNT machines detonate instead of simply vanishing.
        if (prey instanceof TntMachineEntity tnt) {
            tnt.detonateAsFuel();
        } else {
            prey.discard();
        }
    }

    private void tickDevourFlames() {
        if (devourFlames.isEmpty()) return;
        // tick only calls this on the server, so the client branch just drops any queued flames.
        if (!(level() instanceof ServerLevel serverLevel)) {
            devourFlames.clear();
            return;
        }

        Iterator<DevourFlame> it = devourFlames.iterator();
        while (it.hasNext()) {
            DevourFlame flame = it.next();
            spawnRisingSoulFlame(serverLevel, flame);
            // Each flame emits for 16 ticks and is removed when its counter reaches zero.
            if (--flame.ticks <= 0) it.remove();
        }
    }

    private void spawnRisingSoulFlame(ServerLevel serverLevel, DevourFlame flame) {
        // Progress climbs from 0 on the first emission (ticks 16) to 15/16 on the last, lifting
        // the base from pos.y to about 1.03 above it; at ticks 8 it is 0.55 above.
        double progress = 1.0 - flame.ticks / (double) DEVOUR_PARTICLE_TICKS;
        double baseY = flame.pos.y + progress * DEVOUR_PARTICLE_RISE;
        for (int i = 0; i < 2; i++) {
            double x = flame.pos.x + (random.nextDouble() - 0.5) * 0.55;
            double y = baseY + random.nextDouble() * 0.35;
            double z = flame.pos.z + (random.nextDouble() - 0.5) * 0.55;
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 1, 0.02, 0.25, 0.02, 0.02);
        }
    }

    @Override
    protected void onDevouredAsFuel() {
        light.clear();
    }

    @Override
    protected void fireProjectile(LivingEntity target) {
        // Cleared first so that playBowShot, which checks it, stays silent when this call fires
        // nothing.
        shotFired = false;
        if (getFuel() < FUEL_PER_SHOT) return;
        if (target.isRemoved() || !target.isAlive()) return;

        Vec3 start = muzzlePosition(horizontalForward(), MUZZLE_Y_OFFSET, MUZZLE_FORWARD_OFFSET);
        spawnBolt(start, aimAtTarget(target, start, FIREBALL_SPEED), false);
        setFuel(getFuel() - FUEL_PER_SHOT);
        shotFired = true;
    }

    private void spawnBolt(Vec3 start, Vec3 direction, boolean explosive) {
        SoulFurnaceFireballEntity bolt = new SoulFurnaceFireballEntity(
                GeneratedMod.SOUL_FURNACE_FIREBALL.get(), this, level(), explosive);
        bolt.setPos(start);
        bolt.shoot(direction.x, direction.y, direction.z, FIREBALL_SPEED, 0.0f);
        level().addFreshEntity(bolt);
    }

    @Override protected void playBowShot() {
        if (!shotFired) return;
        level().playSound(null, blockPosition(), GeneratedMod.GUN_SHOT.get(),
                SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    @Override
    public void triggerEmpowered() {
        if (level().isClientSide || empoweredShots > 0) return;
        // A low furnace is topped up to 60 first, so a burst has at least 60 shots; with
        // FUEL_PER_SHOT 1, fuel 30 becomes 60 shots and fuel 120 gives 120.
        if (getFuel() < EMPOWERED_MIN_FUEL) setFuel(EMPOWERED_MIN_FUEL);
        int available = getFuel() / FUEL_PER_SHOT;
        if (available <= 0) return;

        startEvocationEffect();
        // The burst may last up to 400 ticks, though tickEmpowered ends it early when shots or
        // fuel run out.
        empoweredTicks = 400;
        empoweredShots = available;
        empoweredIntervalCooldown = 0;
    }

    @Override
    protected void tickEmpowered() {
        // Zeroing empoweredTicks here is what ends the burst once its shots are spent.
        if (empoweredShots <= 0) {
            empoweredTicks = 0;
            return;
        }
        if (getFuel() < FUEL_PER_SHOT) {
            empoweredTicks = 0;
            empoweredShots = 0;
            empoweredIntervalCooldown = 0;
            return;
        }
        if (empoweredIntervalCooldown > 0) {
            empoweredIntervalCooldown--;
            return;
        }

        Vec3 start = muzzlePosition(horizontalForward(), MUZZLE_Y_OFFSET, MUZZLE_FORWARD_OFFSET);
        LivingEntity target = findEmpoweredTarget();
        // With no target in reach the bolt still fires, straight along the horizontal facing.
        Vec3 direction = target != null
                ? aimAtTarget(target, start, FIREBALL_SPEED)
                : horizontalForward();

        spawnBolt(start, direction, true);
        setFuel(getFuel() - FUEL_PER_SHOT);
        shotFired = true;
        // The sound is played directly here since shotFired was just set.
        playBowShot();

        empoweredShots--;
        // Reset to zero after each shot, so the countdown above never delays and one bolt fires on
        // every call.
        empoweredIntervalCooldown = 0;
    }

    @Nullable
    private LivingEntity findEmpoweredTarget() {
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(ATTACK_RANGE),
                entity -> entity != this
                        && entity.isAlive()
                        && RebellionLogic.canMachineAttack(this, entity)
                        && Math.abs(entity.getY() - getY()) <= EMPOWERED_MAX_HEIGHT_DIFF
                        && hasLineOfSight(entity))) {
            double distance = distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide) {
            Entity.RemovalReason reason = getRemovalReason();
            // Destroyed or dimension-changed furnaces remove their light; otherwise it is only forgotten.
            if (reason == Entity.RemovalReason.CHANGED_DIMENSION
                    || (reason != null && reason.shouldDestroy())) {
                light.clear();
            } else {
                light.forget();
            }
        }
        // Burst and flame state are reset on both sides, whatever the removal reason.
        empoweredTicks = 0;
        empoweredShots = 0;
        empoweredIntervalCooldown = 0;
        devourFlames.clear();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Fuel", getFuel());
        // Zeros are written for the burst fields, so a reloaded furnace never resumes a burst.
        tag.putInt("empoweredTicks", 0);
        tag.putInt("empoweredShots", 0);
        tag.putInt("empoweredIntervalCooldown", 0);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a Fuel tag, the synced value keeps its default of 120.
        if (tag.contains("Fuel")) setFuel(tag.getInt("Fuel"));
    }

    /**
     * A pending rising-flame effect: where a machine was devoured and how many emission ticks
     * remain, starting at 16.
     */
    private static final class DevourFlame {
        final Vec3 pos;
        int ticks;

        DevourFlame(Vec3 pos) {
            this.pos = pos;
            ticks = DEVOUR_PARTICLE_TICKS;
        }
    }
}
