package cn.ixvemex.generated.mod7786a34c.mixin;

import cn.ixvemex.generated.mod7786a34c.MovementLogic;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * IxveMex — movement handler hook.
 *
 * Injects into LocalPlayer.aiStep() at HEAD and TAIL, passing the current input state.
 *
 * Concrete movement mechanics live in {@link cn.ixvemex.generated.mod7786a34c.MovementLogic}.
 */
@Mixin(LocalPlayer.class)
public abstract class PlayerMovementMixin {

    /**
     * HEAD passes the input for this tick to MovementLogic before vanilla aiStep applies it to
     * movement.
     */
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void ghostrunner$onTickHead(CallbackInfo ci) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        MovementLogic.serverTick(
                self,
                self.input.forwardImpulse,
                self.input.leftImpulse,
                self.input.jumping,
                self.input.shiftKeyDown);
    }

    /**
     * TAIL runs after vanilla movement for the same tick, so serverTickTail sees the resulting
     * position and velocity.
     */
    @Inject(method = "aiStep", at = @At("TAIL"))
    private void ghostrunner$onTickTail(CallbackInfo ci) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        MovementLogic.serverTickTail(self);
    }
}
