package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.SummonedBladeCombat;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mods.flammpfeil.slashblade.event.handler.RankPointHandler", remap = false)
public abstract class SlashBladeRankPointHandlerMixin {
    /**
     * require = 1 means a missing method stops loading instead of silently dropping this rule.
     */
    @Inject(method = "onLivingDeathEvent",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private void swordCabinet$skipSummonedRankPoint(LivingHurtEvent event, CallbackInfo ci) {
        // Summoned-blade damage earns no rank points. Every other damage source reaches the
        // original handler.
        if (SummonedBladeCombat.isSummonedDamage(event.getSource())) {
            ci.cancel();
        }
    }
}
