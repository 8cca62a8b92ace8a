/*
 * Post-processes SlashBlade's melee damage total. At each return of
 * AttackHelper.calculateTotalDamage, the computed value goes through
 * CelestialAvatarService.scaleMelee together with the attacker, and what comes back becomes the
 * result.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.CelestialAvatarService;

import mods.flammpfeil.slashblade.util.AttackHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value=AttackHelper.class,remap=false)
public abstract class CelestialAvatarAttackMixin
{
  @Inject(method="calculateTotalDamage",at=@At("RETURN"),cancellable=true)
  private static void brainhole$avatarDamage(LivingEntity attacker,Entity target,float ratio,boolean critical,CallbackInfoReturnable<Double> cir)
  {
    // Target, ratio and critical flag are not used here; only the attacker and the total already
    // computed reach the scaler.
    cir.setReturnValue(CelestialAvatarService.scaleMelee(attacker,cir.getReturnValue()));
  }

}
