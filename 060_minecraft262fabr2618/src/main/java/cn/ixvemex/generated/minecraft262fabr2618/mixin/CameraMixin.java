/*
 * While FreeCamera.active is set, the camera is moved to FreeCamera's interpolated position after
 * alignWithEntity has placed it on the entity, and in mode 0 it also takes FreeCamera's yaw and
 * pitch. After extractRenderState, smartCull is cleared on the render state while free camera is
 * active. Both hooks run at TAIL, so they overwrite what the vanilla method has just set.
 */
package cn.ixvemex.generated.minecraft262fabr2618.mixin;

import cn.ixvemex.generated.minecraft262fabr2618.FreeCamera;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void helper$applyFreeCamera(float partialTicks, CallbackInfo ci) {
        if (!FreeCamera.active) {
            return;
        }
        // This replaces the entity-based position that vanilla set just before; partialTicks is
        // passed on so FreeCamera can interpolate between ticks.
        setPosition(FreeCamera.interpolatedPosition(partialTicks));
        // In mode 0 the camera keeps its own rotation instead of the entity's
        if (FreeCamera.mode == 0) {
            setRotation(FreeCamera.getYaw(), FreeCamera.getPitch());
        }
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void helper$disableSmartCull(net.minecraft.client.renderer.state.level.CameraRenderState state,
                                         float partialTicks, CallbackInfo ci) {
        if (FreeCamera.active) {
            // When free camera is off, the extracted smartCull value is left as it is.
            state.smartCull = false;
        }
    }
}
