/*
 * A small emitter that fires a parasite bot straight ahead each time its 30 tick cooldown ends,
 * and the bot copies the emitter's rebel status. When empowered, it finds attackable living
 * entities within 20 blocks that have the machine parasite effect, removes the effect, and queues
 * a detonation for each 20 ticks later. Each server tick counts the queued detonations down and
 * moves each centre with its target while the target lives. At zero, a detonation plays an
 * explosion and deals 35 damage to attackable living entities in a 1 block cube at that spot.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class InfectenserEntity extends SmallEmitterEntity {
  private static final int FIRE_INTERVAL_TICKS = 30;
  private static final double PARASITE_CLEAR_RADIUS = 20D;
  private static final int DETONATION_DELAY_TICKS = 20;
  private static final float DETONATION_DAMAGE = 35F;
  private static final double DETONATION_RADIUS = 0.5D;

  private final List<PendingDetonation> pendingDetonations = new ArrayList<>();

  public InfectenserEntity(EntityType<? extends InfectenserEntity> type, Level level) {
    super(type, level);
    // normalCooldown is inherited. Setting it here gives one shot every 30 ticks.
    this.normalCooldown = FIRE_INTERVAL_TICKS;
  }

  @Override
  protected void fireProjectile(LivingEntity target) {
    Vec3 direction = horizontalForward();
    Vec3 start = muzzlePosition(direction);

    ParasiteBotEntity parasite =
        new ParasiteBotEntity(GeneratedMod.PARASITE_BOT.get(), this, level());
    parasite.setRebelOrigin(RebellionLogic.isRebel(this));
    parasite.setPos(start);
    // Launched along the horizontal facing at speed 0.72, with no spread.
    parasite.shoot(direction.x, direction.y, direction.z, 0.72F, 0F);
    level().addFreshEntity(parasite);
  }

  @Override
  public void tick() {
    super.tick();
    if (level().isClientSide || pendingDetonations.isEmpty()) {
      return;
    }

    // Each pending entry is removed through the iterator before detonate runs, so the list is
    // never changed while it is being walked. Starting at 20, the pre-decrement reaches 0 on the
    // 20th server tick.
    Iterator<PendingDetonation> iterator = pendingDetonations.iterator();
    while (iterator.hasNext()) {
      PendingDetonation pending = iterator.next();
      pending.follow(level());
      if (--pending.ticksLeft <= 0) {
        iterator.remove();
        detonate(pending);
      }
    }
  }

  @Override
  public void triggerEmpowered() {
    if (this.level().isClientSide || isDaySleeping()) {
      return;
    }
    startEvocationEffect();

    if (!(this.level() instanceof ServerLevel serverLevel)) {
      return;
    }
    // The box is inflated by 20 blocks, and then distanceToSqr <= 400 cuts it down to a sphere
    // measured between entity positions.
    List<LivingEntity> marked = serverLevel.getEntitiesOfClass(
        LivingEntity.class,
        getBoundingBox().inflate(PARASITE_CLEAR_RADIUS),
        target -> target != this
            && target.isAlive()
            && RebellionLogic.canMachineAttack(this, target)
            && target.hasEffect(GeneratedMod.MACHINE_PARASITE)
            && this.distanceToSqr(target) <= PARASITE_CLEAR_RADIUS * PARASITE_CLEAR_RADIUS);
    for (LivingEntity target : marked) {
      // Removing the effect keeps one empower from queuing the same target twice, since a target
      // without the effect fails the filter next time.
      target.removeEffect(GeneratedMod.MACHINE_PARASITE);
      pendingDetonations.add(new PendingDetonation(target, DETONATION_DELAY_TICKS));
      serverLevel.playSound(
          null,
          target.getX(),
          target.getY() + target.getBbHeight() * 0.5D,
          target.getZ(),
          GeneratedMod.PARABOT_TICK.get(),
          SoundSource.HOSTILE,
          2F,
          0.55F);
    }
  }

  private void detonate(PendingDetonation pending) {
    if (!(level() instanceof ServerLevel serverLevel)) {
      return;
    }
    double centerX = pending.x;
    double centerY = pending.y;
    double centerZ = pending.z;
    serverLevel.sendParticles(
        ParticleTypes.EXPLOSION,
        centerX,
        centerY,
        centerZ,
        1,
        0D,
        0D,
        0D,
        0D);
    serverLevel.sendParticles(
        ParticleTypes.EXPLOSION_EMITTER,
        centerX,
        centerY,
        centerZ,
        1,
        0D,
        0D,
        0D,
        0D);
    serverLevel.playSound(
        null,
        centerX,
        centerY,
        centerZ,
        SoundEvents.GENERIC_EXPLODE,
        SoundSource.HOSTILE,
        2F,
        1F);

    // A cube 1 block on a side, centred on the last tracked mid-body point. Any living entity
    // whose box touches it can be hit, including bystanders the filter allows.
    AABB area = new AABB(
        centerX - DETONATION_RADIUS,
        centerY - DETONATION_RADIUS,
        centerZ - DETONATION_RADIUS,
        centerX + DETONATION_RADIUS,
        centerY + DETONATION_RADIUS,
        centerZ + DETONATION_RADIUS);
    List<LivingEntity> victims = serverLevel.getEntitiesOfClass(
        LivingEntity.class,
        area,
        target -> target != this
            && target.isAlive()
            && RebellionLogic.canMachineAttack(this, target));
    for (LivingEntity victim : victims) {
      // Resetting invulnerableTime lets the 35 damage land even if the victim was just hurt.
      victim.invulnerableTime = 0;
      victim.hurt(serverLevel.damageSources().fellOutOfWorld(), DETONATION_DAMAGE);
    }
  }

  /**
   * Holds the entity id, not a reference. If the target dies or cannot be found, follow leaves the
   * last known point, and the detonation still happens there.
   */
  private static final class PendingDetonation {
    private final int entityId;
    private double x;
    private double y;
    private double z;
    private int ticksLeft;

    private PendingDetonation(LivingEntity target, int ticksLeft) {
      this.entityId = target.getId();
      this.ticksLeft = ticksLeft;
      this.x = target.getX();
      // The centre starts at mid-height on the target's body, matching what follow later updates.
      this.y = target.getY() + target.getBbHeight() * 0.5D;
      this.z = target.getZ();
    }

    private void follow(Level level) {
      Entity entity = level.getEntity(entityId);
      if (entity instanceof LivingEntity living && living.isAlive()) {
        x = living.getX();
        y = living.getY() + living.getBbHeight() * 0.5D;
        z = living.getZ();
      }
    }
  }
}
