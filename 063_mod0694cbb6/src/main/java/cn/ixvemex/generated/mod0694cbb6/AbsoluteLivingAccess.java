/*
 * Lets absolute-hit code reach a living entity's internal state. AbsoluteHitService casts targets
 * to this interface to call actuallyHurt and checkTotem directly, which skips the usual damage
 * entry path.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;

/**
 * 由 LivingEntity 实现的访问接口，供绝对命中直接读写内部状态。
 */
public interface AbsoluteLivingAccess {
    boolean brainhole$isHealthData(EntityDataAccessor<?> data);

    void brainhole$writeRawHealth(float health);

    void brainhole$setDead(boolean dead);

    void brainhole$setLastDamageSource(DamageSource source);

    void brainhole$setLastDamageStamp(long stamp);

    boolean brainhole$checkTotem(DamageSource source);

    void brainhole$actuallyHurt(DamageSource source, float amount);

    long brainhole$getFeedbackTick();

    void brainhole$setFeedbackTick(long tick);
}
