/*
 * Overrides SlashBlade's attackable-target predicate while MyriadBossCombat reports an acting
 * boss, handing the decision to MyriadBossCombat.allowed for that boss and target.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBossCombat;
import cn.ixvemex.generated.mod0694cbb6.MyriadSwordBoss;

import mods.flammpfeil.slashblade.util.TargetSelector;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TargetSelector.AttackablePredicate.class, remap = false)
public abstract class MyriadBladePredicateMixin {
    @Inject(method = "test(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private void brainhole$notOwnIncarnation(LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        MyriadSwordBoss boss = MyriadBossCombat.actingBoss();
        // With no acting boss the predicate's own test runs unchanged; when one is set, its answer
        // fully replaces that test, whether true or false.
        if (boss != null) cir.setReturnValue(MyriadBossCombat.allowed(boss, target));
    }
}
