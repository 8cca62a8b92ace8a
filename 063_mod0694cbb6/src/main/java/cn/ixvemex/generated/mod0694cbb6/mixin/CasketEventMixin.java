/*
 * Optionally hooks a class that may be absent, and cancels its static beforeEvent at the head
 * whenever SwordSpiritTechniqueService.isolatesCasket() returns true.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.SwordSpiritTechniqueService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets="cn.ixvemex.generated.seobj28seseseses.logic.GlobalSeEventCompat",remap=false)
public abstract class CasketEventMixin
{
  /**
   * require=0 keeps loading going if beforeEvent is not found, leaving the target untouched.
   */
  @Inject(method="beforeEvent",at=@At("HEAD"),cancellable=true,require=0)
  private static void brainhole$guard(CallbackInfo ci){if(SwordSpiritTechniqueService.isolatesCasket())ci.cancel();}

}
