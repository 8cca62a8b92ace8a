/*
 * Wraps a single-target cast's getTarget so the result becomes null once the bound caster may not
 * target it. The caster comes through bindCaster from the MagicData and PlayerRecasts hooks and is
 * held weakly.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierTargetData;

import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.lang.ref.WeakReference;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TargetEntityCastData.class, remap = false)
public abstract class BarrierTargetDataMixin implements BarrierTargetData {
    @Unique private WeakReference<ServerPlayer> immortalArts$caster;
    /**
     * A sticky flag: once it is set, every later getTarget call on this data returns null, even if
     * the entity would pass the check again.
     */
    @Unique private boolean immortalArts$lostTarget;

    @Override
    public void immortalArts$bindCaster(ServerPlayer caster) {
        this.immortalArts$caster = new WeakReference<>(caster);
    }

    @Inject(method = "getTarget", at = @At("RETURN"), cancellable = true)
    private void immortalArts$recheckTarget(ServerLevel level,
                                            CallbackInfoReturnable<LivingEntity> info) {
        // With no caster bound, or with the player collected, null is passed as the caster and
        // blocksSpellTarget decides.
        ServerPlayer caster = this.immortalArts$caster == null ? null : this.immortalArts$caster.get();
        if (this.immortalArts$lostTarget
                || BarrierProtection.blocksSpellTarget(caster, info.getReturnValue())) {
            this.immortalArts$lostTarget = true;
            // Replacing the result with null hides the target from this caller without changing
            // what the cast data stores.
            info.setReturnValue(null);
        }
    }
}
