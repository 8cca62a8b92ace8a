/*
 * Remembers when a SlashBlade projectile is given a MyriadBossPlayer through m_5602_. The synced
 * OWNERID entry is then rewritten to the boss entity's id, while on this side m_19749_ keeps
 * returning the proxy player itself. The HEAD capture must come before the TAIL write, which
 * relies on it.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBossPlayer;

import mods.flammpfeil.slashblade.entity.Projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Projectile.class, remap = false)
public abstract class MyriadProjectileOwnerMixin {
    @Shadow @Final private static EntityDataAccessor<Integer> OWNERID;

    @Unique
    private MyriadBossPlayer brainhole$myriadOwner;

    @Inject(method = "m_5602_", at = @At("HEAD"))
    private void brainhole$captureOwner(Entity owner, CallbackInfo ci) {
        // Captured at HEAD so the TAIL hook below, which runs after the original body, knows
        // whether to rewrite OWNERID.
        this.brainhole$myriadOwner = owner instanceof MyriadBossPlayer player ? player : null;
    }

    // Clients see the boss entity as the owner instead of the proxy player
    @Inject(method = "m_5602_", at = @At("TAIL"))
    private void brainhole$visibleOwner(Entity owner, CallbackInfo ci) {
        if (this.brainhole$myriadOwner != null) ((Projectile) (Object) this).m_20088_().m_135381_(OWNERID, this.brainhole$myriadOwner.boss().m_19879_());
    }

    @Inject(method = "m_19749_", at = @At("HEAD"), cancellable = true)
    private void brainhole$keepCombatOwner(CallbackInfoReturnable<Entity> cir) {
        // When no proxy was captured, the original m_19749_ runs unchanged.
        if (this.brainhole$myriadOwner != null) cir.setReturnValue(this.brainhole$myriadOwner);
    }
}
