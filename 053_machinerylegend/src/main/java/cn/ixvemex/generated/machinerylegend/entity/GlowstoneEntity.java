/*
 * A machinery entity that lights up its surroundings through a body light tracker. When empowered,
 * it gives living entities within 15 blocks that RebellionLogic lets it attack heavy slowness,
 * mining fatigue, blindness and weakness for 100 ticks. Empowering also sets a synced dizzy
 * counter, which the server lowers by one each tick. While the counter is positive, clients pick
 * targets with the same filter and draw orbiting dust points and end-rod sparks above their heads.
 * The tracker is updated on the server each tick and cleared when the entity leaves the level.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

public class GlowstoneEntity extends MachineryEntity {
  /**
   * Used to inflate the bounding box by 15 on every side, so the area is a box, not a sphere.
   */
  private static final double DEBUFF_RANGE = 15D;
  private static final int DEBUFF_DURATION_TICKS = 100;
  /**
   * Amplifiers are zero-based, so 7 is level VIII. Slowness 7 together with mining fatigue 4
   * passes GhostEntity's amplifier 4 check and makes ghosts visible.
   */
  private static final int SLOWNESS_AMPLIFIER = 7;
  private static final int DIG_SLOWDOWN_AMPLIFIER = 4;
  private static final int BLINDNESS_AMPLIFIER = 0;
  private static final int WEAKNESS_AMPLIFIER = 7;
  /**
   * Synced so that clients know how long to keep drawing dizzy particles.
   */
  private static final EntityDataAccessor<Integer> DATA_DIZZY_TICKS =
      SynchedEntityData.defineId(GlowstoneEntity.class, EntityDataSerializers.INT);
  private static final DustParticleOptions DIZZY_POINT =
      new DustParticleOptions(new Vector3f(1F, 0.95F, 0.66F), 1.25F);
  /**
   * Each target gets two points per tick, half a turn apart on a ring of radius 0.42.
   */
  private static final int DIZZY_POINTS_PER_TICK = 2;
  private static final double DIZZY_RING_RADIUS = 0.42D;

  private final BodyLightTracker light =
      new BodyLightTracker(this, GeneratedMod.GLOWSTONE_LIGHT.get());

  public GlowstoneEntity(EntityType<? extends GlowstoneEntity> type, Level level) {
    super(type, level);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(DATA_DIZZY_TICKS, 0);
  }

  @Override
  protected BlockState getDeathParticleState() {
    return Blocks.GLOWSTONE.defaultBlockState();
  }

  public int getDizzyTicks() {
    return this.entityData.get(DATA_DIZZY_TICKS);
  }

  @Override
  public void tick() {
    super.tick();
    if (this.level().isClientSide) {
      tickClientDizzyParticles();
      return;
    }

    // Runs only on the server, because the client branch returns first.
    this.light.update();

    int dizzyTicks = getDizzyTicks();
    // The counter stops at 0. Empowering sets it to 100, so particles last as long as the effects.
    if (dizzyTicks > 0) {
      this.entityData.set(DATA_DIZZY_TICKS, dizzyTicks - 1);
    }
  }

  @Override
  public void onRemovedFromLevel() {
    // The light is cleared before super so the tracker can still act on this entity.
    this.light.clear();
    super.onRemovedFromLevel();
  }

  @Override
  public void triggerEmpowered() {
    // Nothing happens on the client or while the machine is short circuited.
    if (this.level().isClientSide || isShortCircuited()) {
      return;
    }

    startEvocationEffect();
    spawnEmpowerLightParticles();
    this.entityData.set(DATA_DIZZY_TICKS, DEBUFF_DURATION_TICKS);

    List<LivingEntity> affected = this.level().getEntitiesOfClass(
        LivingEntity.class,
        getBoundingBox().inflate(DEBUFF_RANGE),
        entity -> entity != this
            && entity.isAlive()
            && RebellionLogic.canMachineAttack(this, entity));

    affected.forEach(enemy -> {
      // Each effect is built with ambient true, particles hidden and the icon shown. Applying
      // again refreshes the 100 tick effects on anyone still in range.
      enemy.addEffect(new MobEffectInstance(
          MobEffects.MOVEMENT_SLOWDOWN,
          DEBUFF_DURATION_TICKS,
          SLOWNESS_AMPLIFIER,
          true,
          false,
          true));
      enemy.addEffect(new MobEffectInstance(
          MobEffects.DIG_SLOWDOWN,
          DEBUFF_DURATION_TICKS,
          DIG_SLOWDOWN_AMPLIFIER,
          true,
          false,
          true));
      enemy.addEffect(new MobEffectInstance(
          MobEffects.BLINDNESS,
          DEBUFF_DURATION_TICKS,
          BLINDNESS_AMPLIFIER,
          true,
          false,
          true));
      enemy.addEffect(new MobEffectInstance(
          MobEffects.WEAKNESS,
          DEBUFF_DURATION_TICKS,
          WEAKNESS_AMPLIFIER,
          true,
          false,
          true));
    });
  }

  private void tickClientDizzyParticles() {
    if (getDizzyTicks() <= 0) {
      return;
    }

    // Clients run the same box and RebellionLogic filter again each tick to choose who gets
    // particles.
    List<LivingEntity> targets = this.level().getEntitiesOfClass(
        LivingEntity.class,
        getBoundingBox().inflate(DEBUFF_RANGE),
        entity -> entity != this
            && entity.isAlive()
            && RebellionLogic.canMachineAttack(this, entity));

    if (targets.isEmpty()) {
      return;
    }

    for (LivingEntity target : targets) {
      // The phase moves 0.22 radians per tick, offset by entity id times 0.7, so nearby targets'
      // rings do not line up. The height bobs by up to 0.08 at twice the ring frequency, and an
      // end rod spark appears 0.14 higher every fourth tick.
      float phase = tickCount * 0.22F + target.getId() * 0.7F;
      double headY = target.getY() + target.getBbHeight() + 0.30D;
      for (int i = 0; i < DIZZY_POINTS_PER_TICK; i++) {
        double angle = phase + i * Math.PI;
        double x = target.getX() + Math.cos(angle) * DIZZY_RING_RADIUS;
        double z = target.getZ() + Math.sin(angle) * DIZZY_RING_RADIUS;
        double y = headY + Math.sin(angle * 2D) * 0.08D;
        this.level().addParticle(DIZZY_POINT, x, y, z, 0D, 0.015D, 0D);
      }
      if (this.tickCount % 4 == 0) {
        this.level().addParticle(
            ParticleTypes.END_ROD,
            target.getX(),
            headY + 0.14D,
            target.getZ(),
            0D,
            0.02D,
            0D);
      }
    }
  }

  private void spawnEmpowerLightParticles() {
    if (!(this.level() instanceof ServerLevel serverLevel)) {
      return;
    }
    // 80 end rods, spread over 0.8 of the box size on each axis around mid-height, with speed 0.1.
    serverLevel.sendParticles(
        ParticleTypes.END_ROD,
        getX(),
        getY() + getBbHeight() * 0.5D,
        getZ(),
        80,
        getBbWidth() * 0.8D,
        getBbHeight() * 0.8D,
        getBbWidth() * 0.8D,
        0.10D);
  }
}
