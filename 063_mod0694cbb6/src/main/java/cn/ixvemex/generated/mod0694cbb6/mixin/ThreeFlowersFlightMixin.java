/*
 * Hands player flight to ThreeFlowersMovement. The value getFlyingSpeed returns is replaced by
 * flightSpeed computed from that original value, and collision is called at the start of each
 * travel call, before the method's own movement code runs.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.ThreeFlowersMovement;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class ThreeFlowersFlightMixin {
    @Inject(method = "getFlyingSpeed", at = @At("RETURN"), cancellable = true)
    private void brainhole$flowersFlightSpeed(CallbackInfoReturnable<Float> callback) {
        callback.setReturnValue(ThreeFlowersMovement.flightSpeed(
                (Player) (Object) this, callback.getReturnValueF()));
    }

    @Inject(method = "travel", at = @At("HEAD"))
    private void brainhole$flowersFlightCollision(Vec3 input, CallbackInfo callback) {
        ThreeFlowersMovement.collision((Player) (Object) this);
    }
}
