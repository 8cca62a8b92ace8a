/*
 * Makes displayFireAnimation return true at its head for any living entity that SoulBurnLogic
 * reports as soul-burning, so it shows flames. In every other case vanilla's own result stands.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.effect.SoulBurnLogic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntitySoulBurnFlameMixin {
    @Inject(method = "displayFireAnimation", at = @At("HEAD"), cancellable = true)
    private void machineryLegend$soulBurnFlame(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        // Spectators keep vanilla's result, so soul-burn never forces flames on them.
        if (self.isSpectator()) {
            return;
        }
        if (self instanceof LivingEntity livingEntity && SoulBurnLogic.isSoulBurning(livingEntity)) {
            cir.setReturnValue(true);
        }
    }
}
