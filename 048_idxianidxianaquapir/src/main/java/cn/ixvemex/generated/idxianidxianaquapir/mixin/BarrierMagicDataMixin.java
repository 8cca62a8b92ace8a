/*
 * When cast data is stored on a MagicData, it hands the owning server player to that data if the
 * data implements BarrierTargetData. Later target checks then know the caster.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierTargetData;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.ICastData;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MagicData.class, remap = false)
public abstract class BarrierMagicDataMixin {
    @Shadow private ServerPlayer serverPlayer;

    @Inject(method = "setAdditionalCastData", at = @At("HEAD"))
    private void immortalArts$rememberCaster(ICastData data, CallbackInfo callback) {
        // Binding happens at the head, before the data is stored. A null serverPlayer or cast data
        // of any other type is left untouched.
        if (this.serverPlayer != null && data instanceof BarrierTargetData targetData) {
            targetData.immortalArts$bindCaster(this.serverPlayer);
        }
    }
}
