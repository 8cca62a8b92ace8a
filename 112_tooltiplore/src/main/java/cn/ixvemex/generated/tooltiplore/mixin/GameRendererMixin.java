package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.OverlayRenderer;

import net.minecraft.class_4599;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Calls {@link OverlayRenderer#onFrameEnd} at the end of the game render,
 * passing the renderer's shared vertex-consumer provider, so the overlay
 * is drawn on top of everything else in the frame.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {
    /**
     * The renderer's shared buffer holder, whose immediate provider the overlay draws into.
     */
    @Shadow private class_4599 field_20948;

    /**
     * TAIL runs after the frame's screens and HUD, so overlay output lands above them.
     */
    @Inject(method = "method_3192(Lnet/minecraft/class_9779;Z)V", at = @At("TAIL"))
    private void tooltipLore$absoluteTop(class_9779 tickCounter, boolean renderWorld, CallbackInfo ci) {
        try {
            // The provider is shared with vanilla, so the overlay must flush its own draws within
            // this call.
            OverlayRenderer
                    .onFrameEnd(field_20948.method_23000());
        } catch (Throwable ignored) {
            // Rendering must never be broken by this mod.
        }
    }
}
