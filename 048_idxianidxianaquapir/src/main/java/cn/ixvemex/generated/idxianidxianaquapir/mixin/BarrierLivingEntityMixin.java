/*
 * Lets BarrierProtection.absorbKill veto LivingEntity.kill: when it returns true, the call is
 * cancelled before any of its body runs.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class BarrierLivingEntityMixin {
    /**
     * Both kill and m_6074_ are listed with remap off, so the hook matches whichever name exists
     * at runtime.
     */
    @Inject(method = {"kill()V", "m_6074_()V"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void immortalArts$absorbKill(CallbackInfo callback) {
        if (BarrierProtection.absorbKill((LivingEntity) (Object) this)) {
            callback.cancel();
        }
    }
}
