/*
 * Optionally hooks a class that may be absent at runtime: its static onMainHandBladeHit is
 * cancelled at the head whenever SwordSpiritTechniqueService.isolatesCasket() returns true.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.SwordSpiritTechniqueService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets="cn.ixvemex.generated.seobj28seseseses.logic.CabinetEffects",remap=false)
public abstract class CasketEffectsMixin
{
  /**
   * require=0 lets loading go on when the method is not found, so the hook is simply not applied.
   */
  @Inject(method="onMainHandBladeHit",at=@At("HEAD"),cancellable=true,require=0)
  private static void brainhole$guard(CallbackInfo ci){if(SwordSpiritTechniqueService.isolatesCasket())ci.cancel();}

}
