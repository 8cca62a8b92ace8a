/*
 * Provides the shared base for stationary machine mobs: they never move sideways, cannot be
 * pushed, ignore suffocation damage, and on the server pick their own targets instead of using AI
 * goals. Each server tick counts down a synced evocation timer, checks the current target, and on
 * every fifth tick rescans for the nearest target when a subclass reports offensive capability.
 * Lightning hits add the short-circuit effect, which drops targets, stops scanning and blocks
 * hurtIgnoringInvulnerability. Hurt and death particles and sounds all come from the block state a
 * subclass returns from getDeathParticleState.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class MachineryEntity extends Mob {

    /**
     * Length in ticks of the evocation countdown set by startEvocationEffect; 40 ticks is two
     * seconds at 20 ticks per second.
     */
    public static final int EVOCATION_EFFECT_TICKS = 40;
    public static final int SHORT_CIRCUIT_TICKS = 200;
    private static final int SHULKER_LEVITATION_TICKS = 60;
    /**
     * Remaining evocation ticks, kept in synced entity data so clients can read the countdown that
     * the server drives.
     */
    private static final EntityDataAccessor<Integer> DATA_EVOCATION_TICKS =
            SynchedEntityData.defineId(MachineryEntity.class, EntityDataSerializers.INT);

    /**
     * Per-instance guard so a repeated die call does not spawn the debris burst twice; it is not
     * saved.
     */
    private boolean deathParticlesSpawned;

    protected MachineryEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.setNoGravity(false);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance work with the move and push overrides
        // to keep the machine in place.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_EVOCATION_TICKS, 0);
    }

    @Override
    public boolean addEffect(MobEffectInstance effectInstance, Entity source) {
        // Levitation from a shulker or its bullet is rebuilt with a fixed 60-tick duration,
        // keeping its amplifier and visibility flags; every other effect or source passes through
        // unchanged.
        if (effectInstance != null && effectInstance.is(MobEffects.LEVITATION)
                && (source instanceof Shulker || source instanceof ShulkerBullet)) {
            effectInstance = new MobEffectInstance(MobEffects.LEVITATION, SHULKER_LEVITATION_TICKS,
                    effectInstance.getAmplifier(), effectInstance.isAmbient(), effectInstance.isVisible(),
                    effectInstance.showIcon());
        }
        return super.addEffect(effectInstance, source);
    }

    @Override
    protected void registerGoals() {
        // 机械默认不注册任何 AI 目标。
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // Only the server counts down, and clients see each new value through synced data.
            // Example: after startEvocationEffect sets 40, the value reaches 0 forty server ticks
            // later and then stays there.
            int effectTicks = this.getEvocationEffectTicks();
            if (effectTicks > 0) {
                this.entityData.set(DATA_EVOCATION_TICKS, effectTicks - 1);
            }
        }
        // Horizontal velocity is dropped every tick on both sides, so knockback only keeps its
        // vertical part and the machine can still fall.
        this.setDeltaMovement(new Vec3(0.0D, this.getDeltaMovement().y, 0.0D));
        if (!level().isClientSide) {
            // The current target is checked every tick, before the periodic rescan, so a
            // short-circuited machine, or one whose target RebellionLogic no longer allows, drops
            // it at once rather than up to five ticks later.
            LivingEntity locked = this.getTarget();
            // 短路状态禁用全部进攻意图；已有目标直接脱锁。
            if (this.isShortCircuited()) {
                if (locked != null) {
                    this.setTarget(null);
                }
            } else if (locked != null && !RebellionLogic.canMachineAttack(this, locked)) {
                // 原目标不再可攻击时不再硬追。
                this.setTarget(null);
            }
            // Runs when tickCount is a multiple of 5, four times a second. A null scan result
            // clears the target, so no target is kept once it leaves range or sight.
            if (!this.isShortCircuited() && this.tickCount % 5 == 0) {
                if (this.hasOffensiveCapability()) {
                    LivingEntity target = this.findTarget();
                    if (target != null) {
                        this.setTarget(target);
                        // Turn limits of 360 degrees snap the facing onto the target in a single
                        // call.
                        this.lookAt(target, 360.0F, 360.0F);
                    } else {
                        this.setTarget(null);
                    }
                } else if (this.getTarget() != null) {
                    // 无进攻能力时不持有敌对目标。
                    this.setTarget(null);
                }
            }
        }
    }

    /** 只有具备进攻能力的机械会扫描目标；默认不扫描。 */
    protected boolean hasOffensiveCapability() {
        // With the default false, the periodic scan in tick only clears a held target; attacking
        // subclasses return true.
        return false;
    }

    @Override
    public void move(MoverType type, Vec3 movement) {
        // Only the vertical part of any requested movement is passed on, so gravity still applies
        // while sideways motion of every mover type is discarded.
        super.move(type, new Vec3(0.0D, movement.y, 0.0D));
    }

    // 禁用实体推挤。
    public void push(Entity entity) {
    }

    public void push(Vec3 movement) {
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    protected BlockState getDeathParticleState() {
        return Blocks.IRON_BLOCK.defaultBlockState();
    }

    public final BlockState getMachineryBlockState() {
        return this.getDeathParticleState();
    }

    public SoundEvent getRemovalSound() {
        return null;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        // Hurt and death sounds reuse the break sound of the machine's block, so changing
        // getDeathParticleState also changes the sounds.
        return this.getDeathParticleState().getSoundType().getBreakSound();
    }

    protected SoundEvent getDeathSound() {
        return this.getDeathParticleState().getSoundType().getBreakSound();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.IN_WALL)) {
            return false;
        }
        // The short circuit is applied before base damage handling, so a lightning hit adds it
        // even when the base hurt then rejects the damage.
        if (!level().isClientSide && this.isAlive()) {
            applyShortCircuitOnLightning(source);
        }
        boolean damaged = super.hurt(source, amount);
        // Particles appear only for damage the base logic accepted that left the machine alive; a
        // killing blow gets the burst in die instead.
        if (damaged && this.isAlive() && !level().isClientSide) {
            spawnHurtParticles();
        }
        return damaged;
    }

    private void applyShortCircuitOnLightning(DamageSource source) {
        if (this.isShortCircuitImmune()) {
            return;
        }
        // 只有闪电伤害会造成短路。
        if (!source.is(DamageTypeTags.IS_LIGHTNING)) {
            return;
        }
        // Adds 200 ticks at amplifier 0, not ambient, without particles, with an icon; it goes
        // through addEffect, so repeated strikes follow the usual effect-merging rules.
        this.addEffect(new MobEffectInstance(GeneratedMod.SHORT_CIRCUITED, SHORT_CIRCUIT_TICKS, 0,
                false, false, true));
    }

    public boolean isShortCircuited() {
        return this.hasEffect(GeneratedMod.SHORT_CIRCUITED);
    }

    /** 短路外观：同步标记或短路效果任一存在即显示。 */
    public boolean isShortCircuitedVisual() {
        // SHORT_CIRCUIT_FLAG is read through getData, separately from the effect, so either one
        // turns on the look.
        return this.getData(GeneratedMod.SHORT_CIRCUIT_FLAG) || this.isShortCircuited();
    }

    /** 子类可覆盖以免疫闪电短路。 */
    protected boolean isShortCircuitImmune() {
        return false;
    }

    // 死亡时只生成一次碎屑粒子。
    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide && !this.isRemoved() && !this.deathParticlesSpawned) {
            this.deathParticlesSpawned = true;
            spawnDeathParticles();
        }
        super.die(source);
    }

    public final void spawnHurtParticles() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockParticleOption particles = new BlockParticleOption(ParticleTypes.BLOCK, this.getDeathParticleState());
        // Twelve particles centred at mid-height, spread over 0.55 of the width and 0.4 of the
        // height, with speed 0.12.
        serverLevel.sendParticles(particles, this.getX(), this.getY() + this.getBbHeight() * 0.5D, this.getZ(),
                12, this.getBbWidth() * 0.55D, this.getBbHeight() * 0.4D, this.getBbWidth() * 0.55D, 0.12D);
    }

    protected void onDevouredAsFuel() {
    }

    public void onBlueprintPlaced() {
    }

    public final void spawnDeathParticles() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockParticleOption particles = new BlockParticleOption(ParticleTypes.BLOCK, this.getDeathParticleState());
        // A larger burst: 64 particles spread over 0.8 of the width and 0.6 of the height, with
        // speed 0.18.
        serverLevel.sendParticles(particles, this.getX(), this.getY() + this.getBbHeight() * 0.5D, this.getZ(),
                64, this.getBbWidth() * 0.8D, this.getBbHeight() * 0.6D, this.getBbWidth() * 0.8D, 0.18D);
    }

    protected static final double DEFAULT_TARGET_SEARCH_RANGE = 15.0D;

    protected LivingEntity findTarget() {
        return findTarget(DEFAULT_TARGET_SEARCH_RANGE, false);
    }

    /**
     * Returns the nearest entity by squared distance that passes every filter, or null. The search
     * area is the bounding box grown by range on each side, so without circularRange entities near
     * its corners count; with it, only squared distances up to range squared pass, e.g. 225 for
     * range 15.
     */
    protected LivingEntity findTarget(double range, boolean circularRange) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(range), entity -> entity != this && entity.isAlive()
                        && RebellionLogic.canMachineAttack(this, entity)
                        && (!circularRange || this.distanceToSqr(entity) <= range * range)
                        && hasLineOfSight(entity))) {
            double distance = this.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    protected Vec3 horizontalForward() {
        // Converts yaw from degrees to radians and returns the unit facing vector in the
        // horizontal plane: yaw 0 gives (0, 0, 1) and yaw 90 gives about (-1, 0, 0).
        float yaw = this.getYRot() * ((float) Math.PI / 180F);
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw)).normalize();
    }

    protected final boolean hurtIgnoringInvulnerability(LivingEntity target, DamageSource source, float amount) {
        if (this.isShortCircuited()) {
            return false;
        }
        // Zeroing invulnerableTime first lets the hit land even if the target was hurt moments
        // ago, so rapid machine attacks are not absorbed by the hurt cooldown.
        clearInvulnerabilityForMachineryAttack(target);
        return target.hurt(source, amount);
    }

    protected void playBowShot() {
        level().playSound(null, this.blockPosition(), GeneratedMod.BOW_SHOT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    static void clearInvulnerabilityForMachineryAttack(LivingEntity target) {
        target.invulnerableTime = 0;
    }

    public void triggerEmpowered() {
        startEvocationEffect();
    }

    protected final void startEvocationEffect() {
        if (!level().isClientSide) {
            // Sets the full duration on the server only; tick then lowers it by one per tick.
            this.entityData.set(DATA_EVOCATION_TICKS, EVOCATION_EFFECT_TICKS);
        }
    }

    public final int getEvocationEffectTicks() {
        return this.entityData.get(DATA_EVOCATION_TICKS);
    }
}
