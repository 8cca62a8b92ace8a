/*
 * Stops a mob from acting while DaoAuthorityService.blocksActions returns true: its server AI step
 * is skipped and its melee attack reports failure.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DaoAuthorityService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class DaoAuthorityMobMixin
{
  /**
   * The m_21573_().m_26573_() call on the mob runs before the cancel, so its effect still applies
   * while the rest of the AI step is skipped.
   */
  @Inject(method="serverAiStep",at=@At("HEAD"),cancellable=true)
  private void brainhole$quietAi(CallbackInfo ci){Mob mob=(Mob)(Object)this;if(DaoAuthorityService.blocksActions(mob)){mob.m_21573_().m_26573_();ci.cancel();}}

  /**
   * Returning false skips the mob's own attack code, and the caller sees the attack as not
   * landing.
   */
  @Inject(method="doHurtTarget(Lnet/minecraft/world/entity/Entity;)Z",at=@At("HEAD"),cancellable=true)
  private void brainhole$quietAttack(Entity target,CallbackInfoReturnable<Boolean> cir){if(DaoAuthorityService.blocksActions((Mob)(Object)this))cir.setReturnValue(false);}

}
