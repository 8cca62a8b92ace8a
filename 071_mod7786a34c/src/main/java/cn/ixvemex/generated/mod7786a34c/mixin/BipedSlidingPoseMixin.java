/*
 * Adjusts the humanoid model's pose for players while its animation is set up. At the start of
 * setupAnim it marks the model as riding when the player is sliding, so the rest of setupAnim lays
 * out seated legs. At the end, while the player is grappling, it overwrites the arm angles that
 * setupAnim has just computed. Entities that are not players are left unchanged.
 */
package cn.ixvemex.generated.mod7786a34c.mixin;

import cn.ixvemex.generated.mod7786a34c.GhostrunnerState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * IxveMex / Ghostrunner — Humanoid 模型姿态 Mixin: apply seated/riding legs for sliding,
 * and override the arm pose while grappling.
 */
@Mixin(HumanoidModel.class)
public abstract class BipedSlidingPoseMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("HEAD"))
    private void ghostrunner$slidingRiding(LivingEntity entity, float limbAngle, float limbDistance,
                                           float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof Player player)) return;
        // The flag is set at HEAD so the body of setupAnim that runs afterwards reads it.
        if (GhostrunnerState.isSliding(player)) ((EntityModel<?>) (Object) this).riding = true;
    }

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void ghostrunner$grappleArm(LivingEntity entity, float limbAngle, float limbDistance,
                                        float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof Player player)) return;
        if (!GhostrunnerState.isGrappling(player)) return;
        HumanoidModel<?> self = (HumanoidModel<?>) (Object) this;
        // Raise left arm forward, following the head pitch; swing right arm slightly back.
        self.leftArm.xRot = -1.9F + headPitch * 0.5F;
        // Zeroing yaw and roll removes the swing set earlier, so only the pitch above takes
        // effect.
        self.leftArm.yRot = 0F;
        self.leftArm.zRot = 0F;
        self.rightArm.xRot = 0.5F;
    }
}
