/*
 * Injects at the head of the stock technique change key procedure and cancels it whenever
 * RegulusCombatCompat.cycle reports it handled the entity, so Regulus players cycle slots instead.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af.compat.mixin;

import cn.ixvemex.generated.re0mc1201forge4a4af.compat.RegulusCombatCompat;

import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the stock technique change key for Regulus players with the
 * Regulus slot cycle.
 */
@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, remap = false)
public final class RegulusCycleMixin {

    private RegulusCycleMixin() {}

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void regulus$cycle(LevelAccessor world, double x,
            double y, double z, Entity entity, CallbackInfo callback) {
        // cycle returns false only for entities without Regulus as either technique; for Regulus
        // it returns true even after a failed server update.
        if (RegulusCombatCompat.cycle(entity)) {
            callback.cancel();
        }
    }
}
