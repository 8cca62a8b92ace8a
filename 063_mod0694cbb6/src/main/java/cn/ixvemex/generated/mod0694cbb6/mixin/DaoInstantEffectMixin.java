/*
 * Filters mob effects before they act on a target. Instant application is cancelled when
 * ThreeFlowersService or DaoAuthorityService blocks that effect for the target. The per-tick
 * application of harmful effects is cancelled for targets DaoAuthorityService reports immune.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DaoAuthorityService;
import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MobEffect.class)
public abstract class DaoInstantEffectMixin
{
  /**
   * ThreeFlowersService is checked first; DaoAuthorityService is only asked when that returns
   * false.
   */
  @Inject(method="applyInstantenousEffect",at=@At("HEAD"),cancellable=true)
  private void brainhole$instant(Entity source,Entity indirect,LivingEntity target,int level,double strength,CallbackInfo ci){if(ThreeFlowersService.blocksEffect(target,(MobEffect)(Object)this)||DaoAuthorityService.blocksEffect(target,(MobEffect)(Object)this))ci.cancel();}

  /**
   * Only effects whose m_19483_ category is HARMFUL are stopped; beneficial and neutral effects
   * keep ticking on immune targets.
   */
  @Inject(method="m_6742_",at=@At("HEAD"),cancellable=true)
  private void brainhole$negativeTick(LivingEntity target,int level,CallbackInfo ci){MobEffect effect=(MobEffect)(Object)this;if(effect.m_19483_()==MobEffectCategory.HARMFUL&&DaoAuthorityService.immune(target))ci.cancel();}

}
