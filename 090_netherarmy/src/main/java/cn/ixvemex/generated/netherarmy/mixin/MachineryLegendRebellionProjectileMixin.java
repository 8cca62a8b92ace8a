/*
 * Applies the shared projectile override to canHitEntity in two projectile classes, judging each
 * hit by the projectile's owner. A null override leaves the original hit test in charge.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.MachineryLegendCompat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = {
        "cn.ixvemex.generated.machinerylegend.entity.MachineryArrow",
        "cn.ixvemex.generated.machinerylegend.entity.ThrowingKnifeEntity"
})
public abstract class MachineryLegendRebellionProjectileMixin {

    @Inject(
            method = "canHitEntity",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void netherarmy$allowMachineProjectileHit(Entity target, CallbackInfoReturnable<Boolean> cir) {
        // The owner is read through an AbstractArrow cast, so both target classes must extend
        // AbstractArrow.
        Entity owner = ((AbstractArrow) (Object) this).getOwner();
        // Passes the owner rather than the projectile, so owner-based faction rules decide the
        // hit.
        Boolean override = MachineryLegendCompat.machineProjectileOverride(owner, target);
        if (override != null) cir.setReturnValue(override);
    }
}
