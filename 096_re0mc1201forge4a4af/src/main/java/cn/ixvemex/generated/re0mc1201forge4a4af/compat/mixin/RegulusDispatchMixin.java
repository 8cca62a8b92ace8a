/*
 * Injects at the head of the cursed technique tick and cancels the upstream tick when
 * RegulusCombatCompat.dispatch handled it.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af.compat.mixin;

import cn.ixvemex.generated.re0mc1201forge4a4af.compat.RegulusCombatCompat;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes the cursed technique tick through the Regulus dispatch, skipping
 * the upstream tick when Regulus handled it.
 */
@Mixin(value = CursedTechniqueOnPotionActiveTickProcedure.class, remap = false)
public final class RegulusDispatchMixin {

    private RegulusDispatchMixin() {}

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void regulus$dispatch(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo callback) {
        // True means a Regulus server player's plan decoded to technique 48 and slot 3 or above
        // (for example 4803 gives slot 3), with the plan already cleared, including refusals and
        // errors; other plans fall through.
        if (RegulusCombatCompat.dispatch(world, x, y, z, entity)) {
            callback.cancel();
        }
    }
}
