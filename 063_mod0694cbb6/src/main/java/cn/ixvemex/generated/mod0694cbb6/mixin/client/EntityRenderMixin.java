/*
 * Intercepts client entity rendering at the start of the dispatcher's render and renderShadow
 * calls. Living entities with an active upright shadow are not drawn at all, neither the body nor
 * the ground shadow. Entities whose AvatarEffects scale exceeds 1 are drawn by AvatarEffectClient,
 * and the vanilla path is then cancelled so the entity is not drawn twice. The shadow check runs
 * first, so a hidden entity is never passed to the avatar renderer even if it is also scaled.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin.client;

import cn.ixvemex.generated.mod0694cbb6.AvatarEffectClient;
import cn.ixvemex.generated.mod0694cbb6.AvatarEffects;
import cn.ixvemex.generated.mod0694cbb6.UprightShadowService;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderMixin {
    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true)
    private void brainhole$hideWholeEntity(
            Entity entity,
            double x,
            double y,
            double z,
            float yRot,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci) {
        if (entity instanceof LivingEntity living && UprightShadowService.isActive(living)) {
            ci.cancel();
            // Returning here keeps the scale branch from running on an entity whose render is
            // already cancelled.
            return;
        }
        // The comparison is strict: a scale of exactly 1.0 keeps vanilla rendering, while 1.5
        // switches to the custom renderer.
        if (AvatarEffects.scale(entity) > 1.0F) {
            AvatarEffectClient.render(entity, x, y, z, yRot, partialTicks, poseStack, buffer, packedLight);
            ci.cancel();
        }
    }

    /**
     * This hook is static because renderShadow is static, and it repeats the same upright-shadow
     * test as the render hook, but for the ground shadow only.
     */
    @Inject(
            method = "renderShadow",
            at = @At("HEAD"),
            cancellable = true)
    private static void brainhole$hideShadow(
            PoseStack poseStack,
            MultiBufferSource buffer,
            Entity entity,
            float opacity,
            float partialTicks,
            LevelReader level,
            float radius,
            CallbackInfo ci) {
        if (entity instanceof LivingEntity living && UprightShadowService.isActive(living)) {
            ci.cancel();
        }
    }
}
