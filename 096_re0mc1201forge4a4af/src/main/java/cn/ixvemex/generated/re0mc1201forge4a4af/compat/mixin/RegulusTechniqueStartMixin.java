package cn.ixvemex.generated.re0mc1201forge4a4af.compat.mixin;

import cn.ixvemex.generated.re0mc1201forge4a4af.compat.RegulusCombatCompat;

import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps the technique start: prepares the Regulus state before it and
 * restores the cursed power after it.
 */
@Mixin(value = StartCursedTechniqueProcedure.class, remap = false)
public final class RegulusTechniqueStartMixin {

    private RegulusTechniqueStartMixin() {}

    /**
     * Not cancellable: the stock start always runs, after the technique fields have been forced to
     * Regulus.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void regulus$beforeStart(LevelAccessor world, double x, double y,
            double z, Entity entity, CallbackInfo callback) {
        RegulusCombatCompat.beforeStart(world, entity);
    }

    /** Restores the cursed power saved when the start began. */
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void regulus$afterStart(LevelAccessor world, double x, double y,
            double z, Entity entity, CallbackInfo callback) {
        RegulusCombatCompat.afterStart(world, entity);
    }
}
