/*
 * Optionally hooks a class that may be absent, and cancels both onDynamicEvent and
 * onDiscoveredEvent at the head while SwordSpiritTechniqueService.isolatesCasket() returns true.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.SwordSpiritTechniqueService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets="cn.ixvemex.generated.seobj28seseseses.logic.RecastingCompat",remap=false)
public abstract class CasketRecastingMixin
{
  /**
   * One handler covers both method names; with require=0, a missing method is skipped rather than
   * stopping the load.
   */
  @Inject(method={"onDynamicEvent","onDiscoveredEvent"},at=@At("HEAD"),cancellable=true,require=0)
  private static void brainhole$guard(CallbackInfo ci){if(SwordSpiritTechniqueService.isolatesCasket())ci.cancel();}

}
