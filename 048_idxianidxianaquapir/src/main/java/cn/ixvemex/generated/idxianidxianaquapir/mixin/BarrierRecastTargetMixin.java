/*
 * Binds the owning server player as caster to recast data that implements BarrierTargetData. This
 * happens when a recast is added, whenever getRecastInstance returns one, and when a recast is
 * completed. Repeat binds only replace the stored weak reference, and for multi-target data they
 * also re-prune the list.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierTargetData;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerRecasts.class, remap = false)
public abstract class BarrierRecastTargetMixin {
    @Shadow @Final private ServerPlayer serverPlayer;

    @Unique
    private void immortalArts$bind(RecastInstance instance) {
        // Null instances, a null player and cast data of other types are all skipped.
        if (this.serverPlayer != null && instance != null
                && instance.getCastData() instanceof BarrierTargetData targetData) {
            targetData.immortalArts$bindCaster(this.serverPlayer);
        }
    }

    @Inject(method = "addRecast", at = @At("HEAD"))
    private void immortalArts$bindNew(RecastInstance instance, MagicData data, CallbackInfoReturnable<Boolean> info) {
        this.immortalArts$bind(instance);
    }

    /**
     * Bound at return because the instance exists only once the lookup has produced it.
     */
    @Inject(method = "getRecastInstance", at = @At("RETURN"))
    private void immortalArts$bindLoaded(String id, CallbackInfoReturnable<RecastInstance> info) {
        this.immortalArts$bind(info.getReturnValue());
    }

    /**
     * Bound at the head, so the data has its caster before the completion method's own body runs.
     */
    @Inject(method = "triggerRecastComplete", at = @At("HEAD"))
    private void immortalArts$bindFinal(RecastInstance instance, RecastResult result, CallbackInfo callback) {
        this.immortalArts$bind(instance);
    }
}
