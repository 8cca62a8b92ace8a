package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.PadvCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides Paginated Advancements' own widget hover tooltip when
 * {@link PadvCompat#available()}, so its advancement shows only the lore
 * card, as on the vanilla path ({@link AdvancementTabMixin}).
 *
 * <p>The target is named by string so it is only applied when Paginated
 * Advancements is installed; both the named and intermediary method names
 * are listed.
 */
@Mixin(targets = "de/dafuqs/paginatedadvancements/client/PaginatedAdvancementWidget")
public abstract class PadvWidgetMixin {
    /**
     * require = 0 keeps loading even if neither name is found, leaving that tooltip visible.
     */
    @Inject(method = {"drawTooltip(Lnet/minecraft/class_332;IIFII)V",
                    "method_2331(Lnet/minecraft/class_332;IIFII)V"},
            at = @At("HEAD"), cancellable = true, require = 0)
    private void tooltipLore$dropPadvTooltip(CallbackInfo ci) {
        // Checked at render time, so Paginated Advancements' tooltip returns whenever
        // compatibility is unavailable.
        if (PadvCompat.available()) {
            ci.cancel();
        }
    }
}
