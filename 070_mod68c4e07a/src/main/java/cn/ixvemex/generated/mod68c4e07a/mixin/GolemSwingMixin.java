/*
 * Cancels LivingEntity.m_6674_ at its head when the hand is the main hand and
 * GolemCompatHooks.shouldSuppressVanillaSwing returns true; off-hand calls always run through.
 */
package cn.ixvemex.generated.mod68c4e07a.mixin;

import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 傀儡主手原版挥臂：刚发过攻击动画时取消，免得与动画叠播。 */
@Mixin(LivingEntity.class)
public abstract class GolemSwingMixin {

    @Inject(method = "m_6674_(Lnet/minecraft/world/InteractionHand;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void goleanimfix$suppressSwing(InteractionHand hand, CallbackInfo ci) {
        // The hand check comes first, so off-hand calls never consult the hook.
        if (hand == InteractionHand.MAIN_HAND && GolemCompatHooks.shouldSuppressVanillaSwing((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
