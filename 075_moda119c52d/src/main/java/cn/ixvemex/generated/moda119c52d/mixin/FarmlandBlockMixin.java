/*
 * Stops farmland from reverting to dirt when one of two fruit blocks sits on it, by hooking the
 * start of the revert method and cancelling it; with any other block on top, the revert runs as
 * usual.
 */
package cn.ixvemex.generated.moda119c52d.mixin;

import cn.ixvemex.generated.moda119c52d.DreamMelonBlock;
import cn.ixvemex.generated.moda119c52d.MelonSliceBlock;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2344.class)
public abstract class FarmlandBlockMixin {
    // Farmland under a dream melon or melon slice never turns back into dirt.
    @Inject(method = "setToDirt", at = @At("HEAD"), cancellable = true)
    private static void dreamMelon$keepFarmlandUnderFruitKing(class_1297 entity, class_2680 state,
                                                              class_1937 world, class_2338 pos, CallbackInfo ci) {
        // Only the neighbour at pos.method_10084() is read; the entity and state arguments play no
        // part.
        class_2680 above = world.method_8320(pos.method_10084());
        if (above.method_26204() instanceof DreamMelonBlock || above.method_26204() instanceof MelonSliceBlock) {
            // Cancelling at HEAD skips the whole original method, so nothing in it runs.
            ci.cancel();
        }
    }
}
