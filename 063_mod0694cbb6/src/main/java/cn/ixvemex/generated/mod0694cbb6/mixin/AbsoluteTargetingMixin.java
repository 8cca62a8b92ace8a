/*
 * Takes over TargetingConditions.test for SlashBlade's own targeting conditions when the attacker
 * has either absolute mode active and AbsoluteDamageService allows the target. The result is then
 * decided only by the checks written here, which use the shadowed fields: the custom predicate,
 * the m_7307_ relation, a range test and a visibility test. Other condition instances, and
 * attackers without an active mode, fall through to the unchanged test method.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.AbsoluteDamageService;
import cn.ixvemex.generated.mod0694cbb6.AbsoluteHitService;

import java.util.function.Predicate;

import mods.flammpfeil.slashblade.util.TargetSelector;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TargetingConditions.class)
public abstract class AbsoluteTargetingMixin
{
  /**
   * Range limit; a value of 0 or less turns off the distance check below.
   */
  @Shadow private double f_26873_;
  /**
   * When false, the final visibility call is skipped and the target passes.
   */
  @Shadow private boolean f_148349_;
  /**
   * When true, the range is multiplied by the target's m_20968_ factor for this attacker.
   */
  @Shadow private boolean f_26878_;
  /**
   * Extra filter on the target; null means no filter is applied.
   */
  @Shadow private Predicate<LivingEntity> f_26879_;

  @Inject(method="test",at=@At("HEAD"),cancellable=true)
  private void brainhole$targetInvulnerable(LivingEntity attacker,LivingEntity target,CallbackInfoReturnable<Boolean> cir)
  {
    if((Object)this instanceof TargetSelector.SlashBladeTargetingConditions&&(AbsoluteDamageService.active(attacker)||AbsoluteHitService.active(attacker))&&AbsoluteDamageService.allowed(attacker,target))
    {
      if(f_26879_!=null&&!f_26879_.test(target))cir.setReturnValue(false);
      else if(attacker.m_7307_(target))cir.setReturnValue(false);
      else
      {
        // Example: range 16 with a factor of 0.5 gives 8; with the flag off it stays 16.
        double visibleRange=f_26878_?f_26873_*target.m_20968_(attacker):f_26873_;
        // The attacker's m_20280_ value is checked against the square of the range, and the range
        // is floored at 2. So with a range of 1, the limit is 4 rather than 1.
        if(f_26873_>0.0&&attacker.m_20280_(target)>Math.pow(Math.max(2.0,visibleRange),2.0))cir.setReturnValue(false);
        else cir.setReturnValue(!f_148349_||attacker.m_142582_(target));
      }
    }
  }
}
