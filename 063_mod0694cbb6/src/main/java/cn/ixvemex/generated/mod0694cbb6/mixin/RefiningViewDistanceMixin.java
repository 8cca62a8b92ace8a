/*
 * After a server player's client options packet has been applied, hands the player and the
 * packet's f_133864_ value to RefiningService.updateViewDistance, so the service keeps the value
 * from the most recent packet.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.RefiningService;

import net.minecraft.network.protocol.game.ServerboundClientInformationPacket;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class RefiningViewDistanceMixin {
    @Inject(method = "updateOptions", at = @At("TAIL"))
    private void brainhole$rememberViewDistance(ServerboundClientInformationPacket options, CallbackInfo info) {
        RefiningService.updateViewDistance((ServerPlayer) (Object) this, options.f_133864_());
    }
}
