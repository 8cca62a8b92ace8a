/*
 * Lets GolemCompatHooks override the melee interval of both golem melee goals before their own
 * calculation runs.
 */
package cn.ixvemex.generated.mod68c4e07a.mixin;

import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在 getMeleeInterval() 入口<b>直接返回重算值</b>：
 * &gt;0 就 Cancel 返回它，否则放行让原方法算。
 */
@SuppressWarnings("UnresolvedObject")
@Mixin(targets = {
    "dev.xkmc.modulargolems.content.entity.goals.GolemMeleeGoal",
    "dev.xkmc.modulargolems.content.entity.goals.GolemRiddenMeleeGoal"
})
public abstract class GolemMeleeGoalIntervalMixin {

    @Inject(
        method = "getMeleeInterval()I",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private void goleanimfix$onMeleeInterval(CallbackInfoReturnable<Integer> cir) {
        // A positive result, say 12, cancels the original method and the goal receives 12; zero or
        // a negative value falls through, so the original getMeleeInterval computes the interval.
        int replaced = GolemCompatHooks.recalcIntervalFrom(this);
        if (replaced > 0) {
            cir.setReturnValue(replaced);
        }
    }
}
