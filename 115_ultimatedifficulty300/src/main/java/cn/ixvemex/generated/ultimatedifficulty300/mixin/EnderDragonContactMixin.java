/*
 * Cancels class_1510.method_6825 and method_6827 at their head for any dragon that
 * DragonTrial.isAbyssDragon accepts, so neither body runs for that dragon. Other dragons are
 * untouched. Cancelling at HEAD skips the whole entity list passed in rather than filtering
 * individual entries.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import cn.ixvemex.generated.ultimatedifficulty300.boss.DragonTrial;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1510;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1510.class)
public abstract class EnderDragonContactMixin {

    /** The abyss dragon's wings no longer fling nearby entities away. */
    @Inject(method = "method_6825", at = @At("HEAD"), cancellable = true)
    private void abyssTrial$cancelWingLaunch(class_3218 world, List<class_1297> entities, CallbackInfo ci) {
        if (DragonTrial.isAbyssDragon((class_1510) (Object) this)) {
            ci.cancel();
        }
    }

    /** The abyss dragon deals no body-contact damage. */
    @Inject(method = "method_6827", at = @At("HEAD"), cancellable = true)
    private void abyssTrial$cancelBodyDamage(class_3218 world, List<class_1297> entities, CallbackInfo ci) {
        if (DragonTrial.isAbyssDragon((class_1510) (Object) this)) {
            ci.cancel();
        }
    }
}
