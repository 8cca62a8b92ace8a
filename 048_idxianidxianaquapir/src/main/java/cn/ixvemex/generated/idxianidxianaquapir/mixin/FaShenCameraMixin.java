/*
 * Scales the requested maximum zoom distance by FaShenEffect.scale while the camera's m_90592_
 * entity is a living entity with FaShenEffect active.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.effects.FaShenEffect;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Camera.class)
public abstract class FaShenCameraMixin {
    @ModifyVariable(method = {"getMaxZoom(D)D", "m_90566_(D)D"}, at = @At("HEAD"), argsOnly = true, remap = false)
    private double immortalArts$faShenThirdPersonZoom(double requested) {
        Entity entity = ((Camera) (Object) this).m_90592_();
        // For example, a requested 4.0 with scale 2.0 becomes 8.0. Any other entity, or none,
        // keeps the requested value.
        if (entity instanceof LivingEntity living && FaShenEffect.active(living)) {
            return requested * FaShenEffect.scale(living);
        }
        return requested;
    }
}
