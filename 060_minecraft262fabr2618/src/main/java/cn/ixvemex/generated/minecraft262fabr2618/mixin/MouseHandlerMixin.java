/*
 * MouseHandler.turnPlayer is wrapped so that mouse look feeds FreeCamera. The HEAD hook saves the
 * player's yaw and pitch while free camera is active. The TAIL hook measures how far turnPlayer
 * rotated the player, passes that delta to FreeCamera.applyLookDelta, and in mode 0 puts the
 * player's rotation back. The helper$captured flag links the two hooks within a single call.
 */
package cn.ixvemex.generated.minecraft262fabr2618.mixin;

import cn.ixvemex.generated.minecraft262fabr2618.FreeCamera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Shadow private Minecraft minecraft;

    private float helper$savedYaw;
    private float helper$savedPitch;
    /**
     * Set by the HEAD hook and cleared at the end of the TAIL hook, so a TAIL without a matching
     * capture does nothing.
     */
    private boolean helper$captured;

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void helper$beforeTurn(double deltaFactor, CallbackInfo ci) {
        if (FreeCamera.active && minecraft.player != null) {
            helper$savedYaw = minecraft.player.getYRot();
            helper$savedPitch = minecraft.player.getXRot();
            helper$captured = true;
        } else {
            helper$captured = false;
        }
    }

    @Inject(method = "turnPlayer", at = @At("TAIL"))
    private void helper$afterTurn(double deltaFactor, CallbackInfo ci) {
        if (!helper$captured) {
            return;
        }
        Player player = minecraft.player;
        if (player == null) {
            return;
        }
        // Yaw is wrapped so that a turn across the ±180 boundary gives a small delta: saved 179
        // and new -179 give 2 rather than -358. Pitch is not wrapped.
        float deltaYaw = Mth.wrapDegrees(player.getYRot() - helper$savedYaw);
        float deltaPitch = player.getXRot() - helper$savedPitch;
        FreeCamera.applyLookDelta(deltaYaw, deltaPitch);
        // In mode 0 the mouse turns only the camera, so the player's rotation is restored
        if (FreeCamera.mode == 0) {
            player.setYRot(helper$savedYaw);
            player.setXRot(helper$savedPitch);
        }
        helper$captured = false;
    }
}
