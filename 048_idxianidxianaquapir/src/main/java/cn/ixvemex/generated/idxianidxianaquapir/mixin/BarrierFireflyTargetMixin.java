/*
 * Applies BarrierProtection's target rule to the firefly swarm projectile at three points.
 * setTarget refuses new locks, getFireflyTarget drops a lock it would hand back, and canHitEntity
 * rejects blocked candidates. The projectile's owner is the caster throughout and is also exposed
 * through BarrierSpellOwner.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierSpellOwner;

import io.redspace.ironsspellbooks.entity.spells.firefly_swarm.FireflySwarmProjectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FireflySwarmProjectile.class, remap = false)
public abstract class BarrierFireflyTargetMixin implements BarrierSpellOwner {
    /**
     * Shadowed so a dropped lock can clear both the cached entity and its stored UUID.
     */
    @Shadow Entity cachedTarget;
    @Shadow UUID targetUUID;
    @Shadow public abstract Entity getOwner();

    @Override
    public Entity immortalArts$spellOwner() {
        return this.getOwner();
    }

    /**
     * Cancelling at the head leaves any previous target unchanged.
     */
    @Inject(method = "setTarget(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void immortalArts$preventLock(Entity target, CallbackInfo callback) {
        if (BarrierProtection.blocksSpellTarget(this.getOwner(), target)) {
            callback.cancel();
        }
    }

    @Inject(method = "getFireflyTarget", at = @At("RETURN"), cancellable = true)
    private void immortalArts$dropLock(CallbackInfoReturnable<Entity> info) {
        if (BarrierProtection.blocksSpellTarget(this.getOwner(), info.getReturnValue())) {
            this.cachedTarget = null;
            this.targetUUID = null;
            ((FireflySwarmProjectile) (Object) this).m_21573_().m_26573_();
            info.setReturnValue(null);
        }
    }

    /**
     * Returning false removes a blocked entity from hit candidates even when it was never locked
     * as a target.
     */
    @Inject(method = "canHitEntity", at = @At("HEAD"), cancellable = true)
    private void immortalArts$excludeCandidate(Entity target, CallbackInfoReturnable<Boolean> info) {
        if (BarrierProtection.blocksSpellTarget(this.getOwner(), target)) {
            info.setReturnValue(false);
        }
    }
}
