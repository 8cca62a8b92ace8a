package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.AdvLore;
import cn.ixvemex.generated.tooltiplore.client.WindowManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards the Paginated Advancements screen so the lore overlay behaves
 * like on the vanilla advancements screen:
 *
 * <ul>
 *   <li>a left click that lands on a lore window is consumed before
 *       Paginated Advancements handles it;</li>
 *   <li>while a window or card press is active, left-button drags are
 *       consumed.</li>
 * </ul>
 *
 * <p>The target is named by string so it is only applied when Paginated
 * Advancements is installed; both the named and intermediary method names
 * are listed.
 */
@Mixin(targets = "de/dafuqs/paginatedadvancements/client/PaginatedAdvancementScreen")
public abstract class PadvScreenMixin {

    /**
     * Listing both names covers development and production runtimes; require = 0 tolerates a
     * missing target.
     */
    @Inject(method = {"mouseClicked(DDI)Z", "method_25402(DDI)Z"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void tooltipLore$consumeWindowClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (button != 0) {
            return;
        }
        try {
            // Unlike the vanilla screen, only clicks on a lore window are claimed here, leaving
            // card clicks to Paginated Advancements.
            if (AdvLore.onClickOnWindow(mouseX, mouseY)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = {"mouseDragged(DDIDD)Z", "method_25403(DDIDD)Z"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void tooltipLore$consumeWindowDrag(double mouseX, double mouseY, int button, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        if (button != 0) {
            return;
        }
        try {
            // Same condition as the vanilla screen, so panning stays blocked during a window or
            // card drag.
            if (WindowManager.isPressing()
                    || AdvLore.isCardPressed()) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
        }
    }
}
