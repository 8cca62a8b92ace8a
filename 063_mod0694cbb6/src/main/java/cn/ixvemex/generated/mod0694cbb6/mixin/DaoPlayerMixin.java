/*
 * Shields players from damage and death with three head injections on Player. hurt returns false,
 * and actuallyHurt is skipped, when DaoAuthorityService denies the source or the player is in
 * ThreeFlowersService's ultimate state. die is cancelled when the player is rescued or is in that
 * state.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DaoAuthorityService;
import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersService;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 2500 sets where these injections are applied among other mixins on the same Player
 * methods.
 */
@Mixin(value=Player.class,priority=2500)
public abstract class DaoPlayerMixin
{
  @Inject(method="hurt",at=@At("HEAD"),cancellable=true)
  private void brainhole$playerHurt(DamageSource source,float amount,CallbackInfoReturnable<Boolean> cir){if(DaoAuthorityService.denyDamage((Player)(Object)this,source)||ThreeFlowersService.ultimate((Player)(Object)this))cir.setReturnValue(false);}

  /**
   * actuallyHurt is guarded as well, so damage that reaches it without passing through hurt is
   * also refused.
   */
  @Inject(method="actuallyHurt",at=@At("HEAD"),cancellable=true)
  private void brainhole$playerActual(DamageSource source,float amount,CallbackInfo ci){if(DaoAuthorityService.denyDamage((Player)(Object)this,source)||ThreeFlowersService.ultimate((Player)(Object)this))ci.cancel();}

  /**
   * rescue is evaluated first; because of short-circuiting, ultimate is only checked when no
   * rescue happened.
   */
  @Inject(method="die",at=@At("HEAD"),cancellable=true)
  private void brainhole$playerDie(DamageSource source,CallbackInfo ci){Player target=(Player)(Object)this;if(ThreeFlowersService.rescue(target)||ThreeFlowersService.ultimate(target))ci.cancel();}

}
