/*
 * Locking is stopped at setTarget. A target the wisp already holds is cleared the next time
 * getTarget reports it.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierSpellOwner;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the barrier target rule to Iron's Spellbooks' wisp, using its cached
 * owner as the caster.
 */
@Mixin(targets = "io.redspace.ironsspellbooks.entity.spells.wisp.WispEntity", remap = false)
public abstract class BarrierWispTargetMixin implements BarrierSpellOwner {
    /**
     * Read directly, so it is null whenever the wisp has not cached an owner, and that null
     * reaches blocksSpellTarget as the caster.
     */
    @Shadow private Entity cachedOwner;

    @Override
    public Entity immortalArts$spellOwner() {
        return this.cachedOwner;
    }

    /**
     * Each hook lists the readable name and the m_ name with remap off, so it matches either name
     * at runtime.
     */
    @Inject(method = {"setTarget(Lnet/minecraft/world/entity/LivingEntity;)V",
            "m_6710_(Lnet/minecraft/world/entity/LivingEntity;)V"},
            at = @At("HEAD"), cancellable = true)
    private void immortalArts$preventLock(LivingEntity target, CallbackInfo callback) {
        if (BarrierProtection.blocksSpellTarget(this.cachedOwner, target)) {
            callback.cancel();
        }
    }

    @Inject(method = {"getTarget()Lnet/minecraft/world/entity/LivingEntity;",
            "m_5448_()Lnet/minecraft/world/entity/LivingEntity;"},
            at = @At("RETURN"), cancellable = true)
    private void immortalArts$dropLock(CallbackInfoReturnable<LivingEntity> info) {
        if (BarrierProtection.blocksSpellTarget(this.cachedOwner, info.getReturnValue())) {
            Mob self = (Mob) (Object) this;
            // Clears the stored target through m_6710_, a method the setTarget hook above also
            // covers. m_21573_().m_26573_() is then called before null hides the target from this
            // caller.
            self.m_6710_(null);
            self.m_21573_().m_26573_();
            info.setReturnValue(null);
        }
    }
}
