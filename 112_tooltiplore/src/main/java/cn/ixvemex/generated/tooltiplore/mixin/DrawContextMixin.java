package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.WindowManager;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the vanilla hover tooltip while a lore tooltip is pinned
 * (STICKY), so the static pinned card is the only one on screen.
 */
@Mixin(class_332.class)
public class DrawContextMixin {
    @Inject(method = "method_51446(Lnet/minecraft/class_327;Lnet/minecraft/class_1799;II)V",
            at = @At("HEAD"), cancellable = true)
    private void tooltipLore$hideVanillaTooltip(class_327 textRenderer, class_1799 stack, int x, int y, CallbackInfo ci) {
        try {
            // Read each frame; the vanilla item tooltip comes back as soon as the flag clears.
            if (WindowManager.STICKY_VISIBLE) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Rendering must never be broken by this mod.
        }
    }
}
