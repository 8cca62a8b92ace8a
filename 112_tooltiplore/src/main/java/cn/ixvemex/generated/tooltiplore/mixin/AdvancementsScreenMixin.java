package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.AdvLore;
import cn.ixvemex.generated.tooltiplore.client.WindowManager;

import net.minecraft.class_457;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes advancements screen input to the lore overlay.
 *
 * <p>{@code method_25402} claims left-clicks only when {@link AdvLore}
 * handles them; everything else falls through to the vanilla screen.
 * {@code method_25403} swallows left-button drags while a window or card
 * press is active, so the advancement pane does not pan under it.
 * {@code method_25432} unpins when the screen closes.
 */
@Mixin(class_457.class)
public abstract class AdvancementsScreenMixin {
    @Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true)
    private void tooltipLore$onClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // Only the left button is routed to the overlay; other buttons always reach vanilla
        // unchanged.
        if (button != 0) {
            return;
        }
        try {
            // The click is claimed only on true, so clicks off the overlay still select and pan as
            // usual.
            if (AdvLore.onClick(mouseX, mouseY)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "method_25403(DDIDD)Z", at = @At("HEAD"), cancellable = true)
    private void tooltipLore$onDrag(double mouseX, double mouseY, int button, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        if (button != 0) {
            return;
        }
        try {
            // Returning true stops the pane from panning while a window or card is dragged.
            if (WindowManager.isPressing()
                    || AdvLore.isCardPressed()) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Not cancellable, so vanilla cleanup always runs after the unpin.
     */
    @Inject(method = "method_25432()V", at = @At("HEAD"))
    private void tooltipLore$onRemoved(CallbackInfo ci) {
        AdvLore.unpin();
    }
}
