/*
 * Hooks the start of resetAttackCooldown in both golem melee goal classes and passes the goal
 * instance to GolemCompatHooks.onGoalSwing, so each real swing reaches the compat hooks.
 */
package cn.ixvemex.generated.mod68c4e07a.mixin;

import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// 两个类都挂：近战 / 骑乘近战
@Mixin(targets = {
    "dev.xkmc.modulargolems.content.entity.goals.GolemMeleeGoal",
    "dev.xkmc.modulargolems.content.entity.goals.GolemRiddenMeleeGoal"
})
public abstract class GolemMeleeGoalAnimMixin {

    // require = 0 lets loading continue without this injection when a target class has no such
    // method.
    @Inject(
        method = "resetAttackCooldown()V",
        at = @At("HEAD"),
        remap = false,
        require = 0
    )
    private void goleanimfix$onRealSwing(CallbackInfo ci) {
        GolemCompatHooks.onGoalSwing(this);
    }
}
