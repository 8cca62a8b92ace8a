/*
 * A zombie variant that hovers, cannot drown or convert in water, and switches between a
 * transparent state and a visible state that clients see through synced entity data. On the
 * server, each aiStep rebuilds the transparency flag from daylight, burning, strong block light
 * nearby, the glowing effect and a heavy slowness plus mining fatigue pair. While the flag is set,
 * getDamageAfterMagicAbsorb lets only a tenth of most damage through. The movement overrides slow
 * its falls, steer its vertical speed up out of fluid or toward a target's eye height, and push it
 * forward toward a target. Spawn setup gives it a ghost helmet that never drops, empties both
 * hands and blocks the baby form.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.item.GhostHelmetItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.fluids.FluidType;

public final class GhostEntity extends Zombie {
  /**
   * Defaults to true in defineSynchedData, so a new ghost is transparent until the server's first
   * aiStep works the flag out again.
   */
  private static final EntityDataAccessor<Boolean> TRANSPARENT =
      SynchedEntityData.defineId(GhostEntity.class, EntityDataSerializers.BOOLEAN);
  /**
   * Added to every vertical speed that customServerAiStep sets, so a zero clamp term still gives a
   * slight rise of 0.08 per tick.
   */
  private static final double HOVER_BASE = 0.08D;

  public GhostEntity(EntityType<? extends Zombie> type, Level level) {
    super(type, level);
    // finalizeSpawn sets both of these again after the vanilla zombie spawn setup has run.
    setCanBreakDoors(false);
    setCanPickUpLoot(false);
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Zombie.createAttributes()
        .add(Attributes.MAX_HEALTH, 20.0D)
        .add(Attributes.ATTACK_DAMAGE, 3.0D)
        .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
  }

  public static boolean checkGhostSpawnRules(
      EntityType<GhostEntity> type,
      ServerLevelAccessor level,
      MobSpawnType spawnType,
      BlockPos pos,
      RandomSource random) {
    // Spawns only when the server level does not report daytime, and the usual monster rules must
    // also pass.
    return !level.getLevel().isDay()
        && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(TRANSPARENT, true);
  }

  public boolean isGhostTransparent() {
    // Reads the synced value, so on a client this is whatever the server last set.
    return entityData.get(TRANSPARENT);
  }

  /**
   * True only when both slowness and mining fatigue are present at amplifier 4 or higher. The
   * Glowstone debuff, slowness 7 and mining fatigue 4, passes this check.
   */
  private boolean isGlowstoneDebuffed() {
    MobEffectInstance slowness = getEffect(MobEffects.MOVEMENT_SLOWDOWN);
    MobEffectInstance digSlowdown = getEffect(MobEffects.DIG_SLOWDOWN);
    return slowness != null && digSlowdown != null
        && slowness.getAmplifier() >= 4
        && digSlowdown.getAmplifier() >= 4;
  }

  private void setGhostTransparent(boolean transparent) {
    entityData.set(TRANSPARENT, transparent);
  }

  @Override
  protected boolean supportsBreakDoorGoal() {
    return false;
  }

  @Override
  protected void playStepSound(BlockPos pos, BlockState state) {
  }

  @Override
  public boolean canDrownInFluidType(FluidType type) {
    return false;
  }

  @Override
  protected boolean convertsInWater() {
    return false;
  }

  @Override
  public void tick() {
    super.tick();
    // If a water conversion countdown is running, setting it to -1 on each server tick cancels it.
    if (!level().isClientSide() && isUnderWaterConverting()) {
      conversionTime = -1;
    }
  }

  @Override
  public SpawnGroupData finalizeSpawn(
      ServerLevelAccessor level,
      DifficultyInstance difficulty,
      MobSpawnType spawnType,
      SpawnGroupData spawnData) {
    // Group data that is not zombie data, including null, is replaced by data that asks for no
    // baby and no chicken jockey.
    SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType,
        spawnData instanceof ZombieGroupData zgd ? zgd : new ZombieGroupData(false, false));
    // The helmet and empty hands are set after super, so they override whatever vanilla spawn
    // setup put in those slots. A drop chance of 0 keeps the helmet from dropping.
    setItemSlot(EquipmentSlot.HEAD, new ItemStack(GeneratedMod.GHOST_HELMET.get()));
    setDropChance(EquipmentSlot.HEAD, 0F);
    setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    setCanBreakDoors(false);
    setCanPickUpLoot(false);
    setBaby(false);
    return result;
  }

  @Override
  protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
  }

  @Override
  public boolean isBaby() {
    return false;
  }

  @Override
  public void setBaby(boolean baby) {
    // Every call, whatever its argument, passes false, so the baby flag is never set.
    super.setBaby(false);
  }

  @Override
  public void aiStep() {
    // While airborne and falling, vertical speed is scaled by 0.6 before movement on both sides,
    // so -0.5 becomes -0.3 and the fall slows.
    if (!onGround() && getDeltaMovement().y() < 0D) {
      setDeltaMovement(getDeltaMovement().multiply(1D, 0.6D, 1D));
    }
    super.aiStep();
    // On the client, every second tick spawns one spark within the box width plus 0.1 around the
    // feet, 0.1 to 0.45 above them, drifting down at 0.06 to 0.11. The return keeps the server
    // logic below off the client.
    if (level().isClientSide()) {
      if (tickCount % 2 == 0) {
        double width = getBbWidth() + 0.1D;
        double x = getX() + (random.nextDouble() - 0.5D) * width;
        double z = getZ() + (random.nextDouble() - 0.5D) * width;
        double y = getY() + 0.1D + random.nextDouble() * 0.35D;
        level().addParticle(GeneratedMod.GHOST_SPARK.get(), x, y, z,
            random.nextGaussian() * 0.008D, -(0.06D + random.nextDouble() * 0.05D), random.nextGaussian() * 0.008D);
      }
      return;
    }
    if (isSunSensitive() && isSunBurnTick()) {
      igniteForSeconds(8);
    }
    // Recomputed every server tick, so hurt() clearing the flag would last only one tick. Its 8
    // second ignite keeps isOnFire true, which holds the ghost visible.
    boolean visible = level().isDay() || isOnFire()
        || GhostHelmetItem.hasNearbyStrongBlockLight(this);
    boolean glowing = hasEffect(MobEffects.GLOWING);
    setGhostTransparent(!visible && !glowing && !isGlowstoneDebuffed());
  }

  @Override
  protected void customServerAiStep() {
    Vec3 motion = getDeltaMovement();
    // Being in fluid takes precedence over chasing. Vertical speed is 0.08 + clamp((h - 0.15) *
    // 0.35, -0.2, 0.45), so h = 1.0 gives 0.08 + 0.2975 = 0.3775 upward, and h = 0.15 gives 0.08.
    // hasImpulse marks the motion change so it reaches clients.
    double submergedHeight = getFluidTypeHeight(getMaxHeightFluidType());
    if (submergedHeight > 0D) {
      double targetVerticalMotion =
          HOVER_BASE + Mth.clamp((submergedHeight - 0.15D) * 0.35D, -0.2D, 0.45D);
      setDeltaMovement(motion.x, targetVerticalMotion, motion.z);
      hasImpulse = true;
    } else if ((Object) getTarget() instanceof LivingEntity target && canAttack(target)) {
      double verticalDelta = target.getEyeY() - getEyeY();
      double targetVerticalMotion =
          HOVER_BASE + Mth.clamp(verticalDelta * 0.22D, -0.45D, 0.45D);
      setDeltaMovement(motion.x, targetVerticalMotion, motion.z);
      hasImpulse = true;
    }
    super.customServerAiStep();
  }

  @Override
  public void travel(Vec3 movementInput) {
    // On the server, when input is not forward and the target is alive and attackable, the ghost
    // faces the target and forward input is forced to 1. The atan2 angle is taken from +X, and
    // minus 90 turns it into yaw: a target due +Z gives 90 - 90 = 0. Targets closer than 0.01
    // blocks horizontally are skipped, since there is no usable direction.
    if (!level().isClientSide() && movementInput.z <= 0D
        && (Object) getTarget() instanceof LivingEntity target && target.isAlive()
        && canAttack(target)) {
      double dx = target.getX() - getX();
      double dz = target.getZ() - getZ();
      if (dx * dx + dz * dz > 0.0001D) {
        setYRot((float) (Mth.atan2(dz, dx) * 180D / Math.PI) - 90F);
        movementInput = new Vec3(movementInput.x, movementInput.y, 1D);
      }
    }
    super.travel(movementInput);
  }

  @Override
  public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
    // Returning false means fall damage is never taken.
    return false;
  }

  @Override
  public boolean hurt(DamageSource source, float amount) {
    // Fire damage makes the ghost visible at once and sets it burning, so the next aiStep keeps it
    // visible.
    if (source.is(DamageTypeTags.IS_FIRE)) {
      setGhostTransparent(false);
      igniteForSeconds(8);
    }
    return super.hurt(source, amount);
  }

  // While transparent, only a tenth of the damage gets through, except from soulforge fireballs.
  @Override
  protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
    // The vanilla armor and magic reduction applies first. A visible ghost or a soulforge fireball
    // hit returns that result unchanged.
    float damage = super.getDamageAfterMagicAbsorb(source, amount);
    if (!isGhostTransparent()) {
      return damage;
    }
    if (source.getDirectEntity() instanceof SoulforgeFireballEntity) {
      return damage;
    }
    // When a NeoForge DamageContainer is active, 90% of its current damage is recorded as innate
    // resistance and 10% is returned, so 10 gives a reduction of 9 and a result of 1. Container
    // damage of zero or less leaves the super result as it is. Without a container, the super
    // result is simply scaled by 0.1.
    if (!damageContainers.isEmpty()) {
      DamageContainer damageContainer = damageContainers.peek();
      float newDamage = damageContainer.getNewDamage();
      if (newDamage > 0.0F) {
        damageContainer.setReduction(DamageContainer.Reduction.INNATE_RESISTANCE, newDamage * 0.9F);
        damage = newDamage * 0.1F;
      }
    } else {
      damage *= 0.1F;
    }
    return damage;
  }

  @Override
  protected SoundEvent getAmbientSound() {
    return SoundEvents.SKELETON_AMBIENT;
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return SoundEvents.SKELETON_HURT;
  }

  @Override
  protected SoundEvent getDeathSound() {
    return GeneratedMod.GHOST_DEATH.get();
  }

  @Override
  public void knockback(double strength, double x, double z) {
    // Knockback is 1.5 times stronger, so 0.4 becomes 0.6. The knockback resistance attribute is
    // 0.
    super.knockback(strength * 1.5D, x, z);
  }
}
