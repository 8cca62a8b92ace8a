/*
 * Client-side hook on the spell targeting data that can force its isTargeted check to report
 * false.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;

import io.redspace.ironsspellbooks.capabilities.magic.ClientSpellTargetingData;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides the lock overlay on the client for entities the local player may not target.
 */
@Mixin(value = ClientSpellTargetingData.class, remap = false)
public abstract class BarrierClientTargetMixin {
    /**
     * The hook runs at the head. Setting a return value on this cancellable callback skips the
     * original body entirely.
     */
    @Inject(method = "isTargeted(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private void immortalArts$hideProtectedLock(LivingEntity entity, CallbackInfoReturnable<Boolean> info) {
        // The queried entity is the target, and the f_91074_ player of the client instance is the
        // caster. When BarrierProtection reports a block, false is returned without the original
        // lookup.
        if (BarrierProtection.blocksSpellTarget(Minecraft.m_91087_().f_91074_, entity)) {
            info.setReturnValue(false);
        }
    }
}
