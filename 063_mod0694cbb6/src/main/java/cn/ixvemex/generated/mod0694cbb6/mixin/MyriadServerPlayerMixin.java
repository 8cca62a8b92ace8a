/*
 * When the other player is a MyriadBossPlayer proxy, whether this server player can harm it is
 * answered by the proxy's boss through canDuel for this player, in place of the usual rule. For
 * any other player the original check runs.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.MyriadBossPlayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class MyriadServerPlayerMixin {
    @Inject(method = "canHarmPlayer", at = @At("HEAD"), cancellable = true)
    private void brainhole$duelNotPvp(Player other, CallbackInfoReturnable<Boolean> cir) {
        if (other instanceof MyriadBossPlayer proxy) cir.setReturnValue(proxy.boss().canDuel((ServerPlayer) (Object) this));
    }
}
