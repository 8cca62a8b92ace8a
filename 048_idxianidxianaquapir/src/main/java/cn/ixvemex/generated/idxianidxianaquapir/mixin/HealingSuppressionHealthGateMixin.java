/*
 * Cancels setHealth on the server whenever the new value is above the current one and
 * HealingSuppressionEffect.active reports true.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.effects.HealingSuppressionEffect;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Blocks any server-side health increase while healing suppression is active. */
@Mixin(LivingEntity.class)
public abstract class HealingSuppressionHealthGateMixin {

    /**
     * Both the named and the m_21153_ form are listed so the injection matches whichever name the
     * method carries at runtime.
     */
    @Inject(method = {"setHealth(F)V", "m_21153_(F)V"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void immortalArts$denyHealthRegain(float health, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.m_9236_().f_46443_) return;
        // Only a rise is refused: with current health 10, setting 12 is cancelled while 8 or 10
        // goes through.
        if (health > self.m_21223_() && HealingSuppressionEffect.active(self)) {
            ci.cancel();
        }
    }
}
