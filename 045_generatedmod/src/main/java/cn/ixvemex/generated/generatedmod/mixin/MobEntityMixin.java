/*
 * Makes a mob's isInAttackRange answer come from an attack box widened on both horizontal axes
 * whenever BeamEffects reports a positive range bonus for that mob; otherwise the original check
 * runs unchanged.
 */
package cn.ixvemex.generated.generatedmod.mixin;

import cn.ixvemex.generated.generatedmod.BeamEffects;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
public abstract class MobEntityMixin {

    @Shadow
    protected abstract class_238 method_53511();

    @Inject(method = "isInAttackRange", at = @At("HEAD"), cancellable = true)
    private void generatedMod$expandAttackRange(class_1309 target, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the mixin class is not itself declared as a
        // class_1309.
        double bonus = BeamEffects.attackRangeBonus((class_1309) (Object) this);
        // A bonus of zero or less leaves the callback uncancelled, so the original range check
        // decides.
        if (bonus <= 0.0d) {
            return;
        }

        // Widen the attack box horizontally by the bonus and test it against the target's bounds
        class_238 attackBox = method_53511().method_1009(bonus, 0.0d, bonus);
        cir.setReturnValue(attackBox.method_994(target.method_5829()));
    }
}
