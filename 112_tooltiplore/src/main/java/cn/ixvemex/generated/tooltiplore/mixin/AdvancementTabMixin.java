package cn.ixvemex.generated.tooltiplore.mixin;

import net.minecraft.class_454;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes the vanilla per-advancement hover tooltip from the advancement
 * screen so the popup card is the only tooltip shown.
 *
 * <p>Injects at the HEAD of the tab's widget-tooltip method and cancels it.
 * {@link PadvWidgetMixin} removes the same tooltip from the Paginated
 * Advancements widget.
 */
@Mixin(class_454.class)
public abstract class AdvancementTabMixin {
    /**
     * require = 0 lets the game load even if this method is not found; the vanilla tooltip would
     * then simply reappear.
     */
    @Inject(method = "method_2314(Lnet/minecraft/class_332;IIII)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void tooltipLore$dropVanillaTooltip(CallbackInfo ci) {
        // Cancelled unconditionally, so the vanilla tooltip never shows on this tab, whatever the
        // overlay state.
        ci.cancel();
    }
}
