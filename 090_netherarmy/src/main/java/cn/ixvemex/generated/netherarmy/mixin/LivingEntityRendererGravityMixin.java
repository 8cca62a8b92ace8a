/*
 * Makes the static isEntityUpsideDown of LivingEntityRenderer return true for any entity that
 * GravityReversalState marks as reversed, or that currently has GRAVITY_REVERSAL. Otherwise the
 * original check runs.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.GeneratedMod;
import cn.ixvemex.generated.netherarmy.GravityReversalState;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererGravityMixin {
    @Inject(method = "isEntityUpsideDown", at = @At("HEAD"), cancellable = true)
    private static void netherarmy$gravityReversalUpsideDown(LivingEntity entity, CallbackInfoReturnable<Boolean> callback) {
        // Either source alone is enough to flip the entity, so a state flag and the effect do not
        // both have to be present.
        if (GravityReversalState.isReversed(entity) || entity.hasEffect(GeneratedMod.GRAVITY_REVERSAL)) {
            callback.setReturnValue(true);
        }
    }
}
