/*
 * Cancels a server player's death at the head of ServerPlayer.die whenever
 * ThreeFlowersService.rescue returns true for them, at the same 2500 priority as the Player-level
 * hooks.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=ServerPlayer.class,priority=2500)
public abstract class DaoServerPlayerMixin
{
  @Inject(method="die",at=@At("HEAD"),cancellable=true)
  private void brainhole$serverRescue(DamageSource source,CallbackInfo ci){ServerPlayer player=(ServerPlayer)(Object)this;if(ThreeFlowersService.rescue(player))ci.cancel();}

}
