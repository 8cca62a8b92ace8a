/*
 * Adds the AbsoluteLivingAccess methods to every LivingEntity. Shadowed fields and methods give
 * direct access to the entity's private health, death flag and last-damage state, and one unique
 * field adds a per-entity feedback tick, which starts at 0.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbsoluteLivingAccess;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Implements {@link AbsoluteLivingAccess} on every living entity: raw health, death flag, last
 * damage, the vanilla totem check and hurt, and the per-entity feedback tick.
 */
@Mixin(LivingEntity.class)
public abstract class AbsoluteLivingMixin implements AbsoluteLivingAccess {
  @Shadow private float health;
  @Shadow protected boolean dead;
  @Shadow private DamageSource lastDamageSource;
  @Shadow private long lastDamageStamp;
  /**
   * Each entity has its own copy; the prefix keeps it from colliding with fields of LivingEntity.
   */
  @Unique private long brainhole$feedbackTick;

  @Shadow protected abstract boolean checkTotemDeathProtection(DamageSource source);
  /**
   * Shadowed so callers can run vanilla totem and damage logic without going through hurt.
   */
  @Shadow protected abstract void actuallyHurt(DamageSource source, float amount);

  /** Health is kept in a field here, not in synced data, so no data key is the health. */
  @Override public boolean brainhole$isHealthData(EntityDataAccessor<?> data) { return false; }
  /**
   * Assigns the field directly rather than going through setHealth.
   */
  @Override public void brainhole$writeRawHealth(float health) { this.health = health; }
  @Override public void brainhole$setDead(boolean dead) { this.dead = dead; }
  @Override public void brainhole$setLastDamageSource(DamageSource source) { lastDamageSource = source; }
  @Override public void brainhole$setLastDamageStamp(long stamp) { lastDamageStamp = stamp; }
  /**
   * Returns whether a totem saved the entity, as vanilla's check does.
   */
  @Override public boolean brainhole$checkTotem(DamageSource source) { return checkTotemDeathProtection(source); }
  @Override public void brainhole$actuallyHurt(DamageSource source, float amount) { actuallyHurt(source, amount); }
  @Override public long brainhole$getFeedbackTick() { return brainhole$feedbackTick; }
  @Override public void brainhole$setFeedbackTick(long tick) { brainhole$feedbackTick = tick; }
}
