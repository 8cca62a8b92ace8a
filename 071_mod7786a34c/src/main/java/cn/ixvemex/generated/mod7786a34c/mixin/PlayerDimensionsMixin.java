/*
 * Injects at the return of class_1309's getDimensions and, for class_1657 instances that have
 * GhostrunnerState, swaps the computed size for a fixed slide or prone size.
 */
package cn.ixvemex.generated.mod7786a34c.mixin;

import cn.ixvemex.generated.mod7786a34c.GhostrunnerState;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class PlayerDimensionsMixin {

    /**
     * Shrink the bounding box when sliding/prone/diving.
     */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void ghostrunner$slideDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        // The cast to Object lets the instanceof test compile inside the mixin class. Entities
        // without stored state keep the original dimensions.
        if ((Object) this instanceof class_1657 p && GhostrunnerState.has(p)) {
            GhostrunnerState.State st = GhostrunnerState.get(p);
            // Slide wins: with slide and prone both true, SLIDE_DIMENSIONS is returned. With no
            // flag set, the original value stands.
            if (st.slide) cir.setReturnValue(GhostrunnerState.SLIDE_DIMENSIONS);
            else if (st.prone || st.dive) cir.setReturnValue(GhostrunnerState.PRONE_DIMENSIONS);
        }
    }
}
