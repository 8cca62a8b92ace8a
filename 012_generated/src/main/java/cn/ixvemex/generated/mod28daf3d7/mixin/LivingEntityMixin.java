/*
 * Runs after modifyAppliedDamage returns. When the entity is a class_3222, it lets the server-side
 * plate soak up the damage left after that method's reductions and replaces the return value with
 * what remains.
 */
package cn.ixvemex.generated.mod28daf3d7.mixin;

import cn.ixvemex.generated.mod28daf3d7.PlateManager;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Inject(method = "modifyAppliedDamage", at = @At("RETURN"), cancellable = true)
    private void mod$absorbWithPlate(class_1282 source, float amount, CallbackInfoReturnable<Float> cir) {
        class_1309 self = (class_1309) (Object) this;
        if (!(self instanceof class_3222 player)) {
            return;
        }

        float postArmor = cir.getReturnValue();
        if (postArmor <= 0.0f) {
            return;
        }

        // With 12 damage left and 8 plate, 8 is absorbed and 4 returned; with 0 plate nothing
        // changes.
        float absorbed = PlateManager.absorb(player, postArmor);
        if (absorbed > 0.0f) {
            cir.setReturnValue(postArmor - absorbed);
        }
    }
}
