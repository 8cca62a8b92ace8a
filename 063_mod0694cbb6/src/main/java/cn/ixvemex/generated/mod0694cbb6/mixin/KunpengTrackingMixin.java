/*
 * Hooks per-entity tracking in ChunkMap$TrackedEntity so that, for a KunpengEntity, a player whose
 * m_20202_ is that entity skips the normal updatePlayer logic. The player's connection is added to
 * the shadowed f_140475_ set, and f_140471_.m_8541_ is called only when that add is new, so
 * repeated calls do not call it again for the same player.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.KunpengEntity;

import java.util.Set;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class KunpengTrackingMixin {
    @Shadow @Final Entity f_140472_;
    @Shadow @Final ServerEntity f_140471_;
    @Shadow @Final private Set<ServerPlayerConnection> f_140475_;

    // A player riding the Kunpeng always keeps tracking it, regardless of distance
    @Inject(method = "updatePlayer", at = @At("HEAD"), cancellable = true)
    private void slashbladeBrainhole$keepRiderTracking(ServerPlayer player, CallbackInfo ci) {
        // Any other entity, or a player whose m_20202_ is not this entity, goes through the
        // original updatePlayer.
        if (!(f_140472_ instanceof KunpengEntity) || player.m_20202_() != f_140472_) return;
        if (this.f_140475_.add(player.f_8906_)) this.f_140471_.m_8541_(player);
        // Canceling skips the rest of updatePlayer for the rider, so that method's own checks
        // never run for them.
        ci.cancel();
    }
}
