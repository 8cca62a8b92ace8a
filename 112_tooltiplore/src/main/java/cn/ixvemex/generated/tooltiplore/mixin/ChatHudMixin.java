package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.ChatCompat;
import cn.ixvemex.generated.tooltiplore.client.TooltipLoreClient;

import net.minecraft.class_2583;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Opens a lore window when the player clicks a lore entry in the chat HUD.
 *
 * <p>The clicked {@link class_2583} is resolved at the mouse position and
 * handed to {@link TooltipLoreClient#tryOpenFromStyle}; the click is
 * consumed only if a window was opened. When ChatPlus is loaded
 * ({@link ChatCompat#chatPlus()}), this handler steps aside.
 */
@Mixin(class_338.class)
public abstract class ChatHudMixin {
    @Inject(method = "method_27146(DD)Z", at = @At("HEAD"), cancellable = true)
    private void tooltipLore$onChatClick(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        // ChatPlus handles chat clicks itself, so opening here too would act on the same click
        // twice.
        if (ChatCompat.chatPlus()) {
            return;
        }
        try {
            // The style may be null when nothing is under the cursor; tryOpenFromStyle receives it
            // as is.
            class_2583 style = ((class_338) (Object) this).method_1816(mouseX, mouseY);
            if (TooltipLoreClient.tryOpenFromStyle(style, mouseX, mouseY)) {
                // Returning true marks the click handled, so vanilla does not also run the style's
                // click event.
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
            // The click-routing path must never be broken by this mod.
        }
    }
}
