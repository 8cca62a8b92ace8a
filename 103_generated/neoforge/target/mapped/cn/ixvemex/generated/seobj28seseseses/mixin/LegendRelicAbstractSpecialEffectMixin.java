package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.StellarDecayCompat;
import cn.ixvemex.generated.seobj28seseseses.logic.SummonedBladeCombat;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo with require = 0 lets the game load without this library, and then neither hook is
 * applied.
 */
@Pseudo
@Mixin(targets = "com.dinzeer.legendreliclib.lib.util.slashblade.AbstractSpecialEffect", remap = false)
public abstract class LegendRelicAbstractSpecialEffectMixin {
    @Inject(method = "processEvent",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void swordCabinet$limitSummonedEvents(LivingEntity entity,
                                                         @Coerce Object handler,
                                                         CallbackInfo ci) {
        // Cancelling at HEAD skips the whole event for this entity, so none of its effects run
        // when the summoned-blade rules refuse it.
        if (!SummonedBladeCombat.allowLegendEvent(entity)) {
            ci.cancel();
        }
    }

    @Inject(method = "processEventMainHand",
            at = @At("RETURN"),
            remap = false,
            require = 0)
    private static void swordCabinet$appendStellarDecayEffects(LivingEntity entity,
                                                               @Coerce Object handler,
                                                               CallbackInfo ci) {
        // Runs at RETURN so the cabinet effects are appended after the main-hand pass has
        // finished. It runs on every return path of that method.
        StellarDecayCompat.appendCabinetEffects(entity, handler);
    }
}
