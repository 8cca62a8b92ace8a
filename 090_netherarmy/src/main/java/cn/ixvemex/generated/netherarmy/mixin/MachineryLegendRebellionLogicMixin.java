/*
 * Lets MachineryLegendCompat override two checks in RebellionLogic: whether a machine may attack a
 * living target, and whether a machine projectile may hit an entity. Each hook asks the compat
 * class first. A non-null Boolean becomes the return value and the original body is skipped, while
 * null lets the original logic run. With @Pseudo and require = 0, a missing class or method simply
 * leaves the hooks unapplied.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.MachineryLegendCompat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds faction-aware gates to Machinery Legend's rebellion logic.
 *
 * <p>The target class is optional; the injections are skipped when it is absent.
 */
@Pseudo
@Mixin(targets = "cn.ixvemex.generated.machinerylegend.effect.RebellionLogic")
public abstract class MachineryLegendRebellionLogicMixin {

    @Inject(
            method = "canMachineAttack",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void netherarmy$allowMachineFactionCombat(Entity shooter, LivingEntity target,
                                                             CallbackInfoReturnable<Boolean> cir) {
        // Null means no faction rule applies, so the check continues into RebellionLogic
        // unchanged.
        Boolean override = MachineryLegendCompat.machineAttackOverride(shooter, target);
        if (override != null) cir.setReturnValue(override);
    }

    @Inject(
            method = "canMachineProjectileHit",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void netherarmy$allowMachineProjectileFactionCombat(Entity projectile, Entity target,
                                                                       CallbackInfoReturnable<Boolean> cir) {
        // Uses the same null-or-override contract as the attack check, but here the projectile
        // entity itself is passed in.
        Boolean override = MachineryLegendCompat.machineProjectileOverride(projectile, target);
        if (override != null) cir.setReturnValue(override);
    }
}
