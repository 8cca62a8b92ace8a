package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.TooltipLoreClient;
import cn.ixvemex.generated.tooltiplore.client.WindowManager;

import net.minecraft.class_2583;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Opens a lore window when the player clicks a lore entry in text on an
 * open {@link class_437}, symmetric with {@link ChatHudMixin} for the
 * chat HUD. The click is consumed only if a window was opened.
 */
@Mixin(class_437.class)
public abstract class ScreenMixin {
    /**
     * The style comes from vanilla, but the position is read from the current mouse, in scaled
     * pixels to match window placement.
     */
    @Inject(method = "method_25430(Lnet/minecraft/class_2583;)Z", at = @At("HEAD"), cancellable = true)
    private void tooltipLore$onTextClick(class_2583 style, CallbackInfoReturnable<Boolean> cir) {
        try {
            if (TooltipLoreClient.tryOpenFromStyle(style, WindowManager.scaledMouseX(), WindowManager.scaledMouseY())) {
                // On true the style's own click event is skipped, so a lore link does not also run
                // vanilla actions.
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
            // Click handling must never be broken by this mod.
        }
    }
}
