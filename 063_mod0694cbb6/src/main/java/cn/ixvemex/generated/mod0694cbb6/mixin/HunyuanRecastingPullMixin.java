/*
 * Hooks the recasting mod's radial pull helper so that living entities DaoAuthorityService marks
 * as immune are left out of the pull.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.DaoAuthorityService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.til.recasting.handler.AttractionHelper", remap = false)
public abstract class HunyuanRecastingPullMixin {
    @Inject(method = "applyRadialPull", at = @At("HEAD"), cancellable = true, require = 0)
    private static void brainhole$noPull(Vec3 center, Entity entity, float range, float power, CallbackInfo ci) {
        // Entities that are not living are still pulled, since immunity is only checked for
        // LivingEntity.
        if (entity instanceof LivingEntity living && DaoAuthorityService.immune(living)) ci.cancel();
    }
}
