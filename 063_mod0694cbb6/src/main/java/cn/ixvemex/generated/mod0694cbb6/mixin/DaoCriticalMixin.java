/*
 * Forces SlashBlade critical hits: when ThreeFlowersService.ultimate holds for the owner,
 * AttackHelper.isCriticalHit returns true before its own logic runs, and otherwise the original
 * computation decides.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersService;

import mods.flammpfeil.slashblade.util.AttackHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value=AttackHelper.class,remap=false)
public abstract class DaoCriticalMixin
{
  @Inject(method="isCriticalHit",at=@At("HEAD"),cancellable=true)
  private static void brainhole$critical(LivingEntity owner,Entity target,CallbackInfoReturnable<Boolean> cir){if(ThreeFlowersService.ultimate(owner))cir.setReturnValue(true);}

}
