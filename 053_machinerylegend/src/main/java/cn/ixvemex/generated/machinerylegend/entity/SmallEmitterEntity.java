/*
 * Runs a small turret machine that sleeps during the day unless it has been woken, and otherwise
 * fires straight snowballs at a nearby target or, while empowered, launches a rolling snowball.
 * tick() runs only on the server after super.tick(): it counts down three timers, syncs the
 * day-sleep flag to clients, then returns early when sleeping, short-circuited or empowered.
 * Otherwise it checks the target against RebellionLogic and fires once the target is in range and
 * the cooldown has run out. triggerEmpowered() arms the empowered window, and
 * fireRollingSnowball() closes it by zeroing empoweredTicks, so in this class each trigger yields
 * one rolling shot.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SmallEmitterEntity extends MachineryEntity {
    /**
     * Synced flag that only wake() sets to true; once it is true, isDaySleeping() stays false,
     * because nothing here sets it back.
     */
    private static final EntityDataAccessor<Boolean> DATA_AWAKE = SynchedEntityData.defineId(SmallEmitterEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-computed copy of isDaySleeping(), synced so that shouldRenderSleepingIndicator() can
     * read it on the client.
     */
    private static final EntityDataAccessor<Boolean> DATA_DAY_SLEEPING = SynchedEntityData.defineId(SmallEmitterEntity.class, EntityDataSerializers.BOOLEAN);
    private static final int NORMAL_COOLDOWN = 30;
    protected static final int EMPOWERED_COOLDOWN = 40;
    /**
     * Length of the empowered window in ticks, although the first rolling shot ends the window
     * early.
     */
    protected static final int EMPOWERED_DURATION = 400;
    private static final double TARGET_SEARCH_RANGE = 15.0D;
    private static final double NORMAL_ATTACK_RANGE = 5.0D;
    private static final double MUZZLE_Y_OFFSET = 0.36D;
    private static final double MUZZLE_FORWARD_OFFSET = 0.36D;
    /**
     * Instance copies of the rate and range constants, so subclasses can change them without
     * changing tick().
     */
    protected int normalCooldown = NORMAL_COOLDOWN;
    protected double normalAttackRange = NORMAL_ATTACK_RANGE;
    protected int shotCooldown;
    protected int empoweredCooldown;
    protected int empoweredTicks;

    public SmallEmitterEntity(EntityType<? extends SmallEmitterEntity> entityType, Level level) { super(entityType, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(DATA_AWAKE, false); builder.define(DATA_DAY_SLEEPING, false); }

    @Override protected BlockState getDeathParticleState() { return Blocks.DISPENSER.defaultBlockState(); }
    @Override protected boolean hasOffensiveCapability() { return true; }
    @Override protected LivingEntity findTarget() { return findTarget(TARGET_SEARCH_RANGE, true); }

    @Override
    public void tick() {
        // Pitch is forced to zero here and again after lookAt, so the turret only turns sideways;
        // the client stops here, which keeps timers and firing on the server.
        super.tick(); setXRot(0.0F); if (level().isClientSide) { return; }
        // Timers count down before the sleep and short-circuit checks, so they keep running while
        // the turret is idle.
        if (empoweredTicks > 0) { empoweredTicks--; }
        if (shotCooldown > 0) { shotCooldown--; }
        if (empoweredCooldown > 0) { empoweredCooldown--; }
        // Written only when the value changes, so the synced data is not set again on every tick.
        boolean daySleeping = isDaySleeping(); if (entityData.get(DATA_DAY_SLEEPING) != daySleeping) { entityData.set(DATA_DAY_SLEEPING, daySleeping); }
        if (daySleeping) { return; }
        if (isShortCircuited()) { return; }
        // Empowered mode replaces normal targeting completely until empoweredTicks reaches zero.
        if (empoweredTicks > 0) { tickEmpowered(); return; }
        LivingEntity target = getTarget(); if (target != null && !RebellionLogic.canMachineAttack(this, target)) { setTarget(null); target = null; }
        double attackRange = normalAttackRange;
        // The range check is inclusive: a target at 5.0 blocks is engaged, one at 5.1 is not.
        if (target == null || !target.isAlive() || !hasLineOfSight(target) || distanceTo(target) > attackRange) {
            return;
        }
        lookAt(target, 360.0F, 360.0F); setXRot(0.0F);
        // Resetting to normalCooldown, which is then counted down one step per tick, gives one
        // shot every 30 ticks while a valid target stays in range.
        if (shotCooldown <= 0) { fireProjectile(target); playBowShot(); shotCooldown = normalCooldown; }
    }

    protected void tickEmpowered() {
        // triggerEmpowered() sets empoweredCooldown to 0, so this fires on the first empowered
        // tick.
        if (empoweredCooldown <= 0) { fireRollingSnowball(); playBowShot(); empoweredCooldown = EMPOWERED_COOLDOWN; }
    }

    protected void fireProjectile(LivingEntity target) {
        // The direction comes from horizontalForward(), not from the target's position, so the
        // shot goes along the turret's facing after lookAt.
        Vec3 direction = horizontalForward(); Vec3 start = muzzlePosition(direction);
        SmallEmitterSnowballEntity snowball = new SmallEmitterSnowballEntity(GeneratedMod.SMALL_EMITTER_SNOWBALL.get(), this, level());
        snowball.setPos(start); snowball.shoot(direction.x, direction.y, direction.z, 0.72F, 0.0F); level().addFreshEntity(snowball);
    }

    protected void fireRollingSnowball() {
        Vec3 direction = horizontalForward(); Vec3 start = muzzlePosition(direction);
        RollingSnowballEntity snowball = new RollingSnowballEntity(GeneratedMod.ROLLING_SNOWBALL.get(), this, level());
        // Zeroing empoweredTicks ends empowered mode immediately, so normal firing resumes on the
        // next tick.
        snowball.setPos(start); snowball.shoot(direction.x, direction.y, direction.z, 0.3F, 0.0F); level().addFreshEntity(snowball); empoweredTicks = 0;
    }

    protected Vec3 muzzlePosition(Vec3 direction) { return muzzlePosition(direction, MUZZLE_Y_OFFSET, MUZZLE_FORWARD_OFFSET); }
    /**
     * Example: at (0, 64, 0) with direction (1, 0, 0), the muzzle is (0.36, 64.36, 0).
     */
    protected Vec3 muzzlePosition(Vec3 direction, double yOffset, double forwardOffset) {
        return new Vec3(getX(), getY() + yOffset, getZ()).add(direction.scale(forwardOffset));
    }

    /**
     * Leads the target's body center by its current motion over the estimated flight time, clamped
     * to 1–10 ticks, with vertical motion half-weighted. Example: at distance 7.2 and speed 0.72
     * the flight is 10 ticks, so x motion 0.1 shifts the aim point by 1.0.
     */
    protected Vec3 aimAtTarget(LivingEntity target, Vec3 start, double projectileSpeed) {
        Vec3 center = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ());
        Vec3 motion = target.getDeltaMovement();
        double flightTicks = Math.min(10.0D, Math.max(1.0D, start.distanceTo(center) / projectileSpeed));
        Vec3 predicted = center.add(motion.x * flightTicks, motion.y * flightTicks * 0.5D, motion.z * flightTicks);
        return predicted.subtract(start).normalize();
    }

    public boolean isDaySleeping() { return level().isDay() && !isPermanentlyAwake(); }
    public boolean shouldRenderSleepingIndicator() { return entityData.get(DATA_DAY_SLEEPING); }
    public boolean isPermanentlyAwake() { return entityData.get(DATA_AWAKE); }

    /**
     * Also clears the day-sleep flag at once, so the sleeping indicator goes away without waiting
     * for the next tick.
     */
    public void wake() {
        if (!level().isClientSide) { entityData.set(DATA_AWAKE, true); entityData.set(DATA_DAY_SLEEPING, false); }
    }

    @Override
    public void triggerEmpowered() {
        if (level().isClientSide || isDaySleeping()) { return; }
        // empoweredCooldown is zeroed so that the first rolling snowball goes out on the next
        // tick.
        startEvocationEffect(); empoweredTicks = EMPOWERED_DURATION; empoweredCooldown = 0;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); tag.putBoolean("Awake", isPermanentlyAwake());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); if (tag.getBoolean("Awake")) { wake(); } }
}
