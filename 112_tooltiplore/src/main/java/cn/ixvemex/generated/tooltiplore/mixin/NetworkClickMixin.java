package cn.ixvemex.generated.tooltiplore.mixin;

import cn.ixvemex.generated.tooltiplore.client.TooltipLoreClient;

import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts outgoing chat messages and commands on the
 * {@link class_634}: if {@link TooltipLoreClient#interceptEntryCommand}
 * handles one, it is not sent.
 */
@Mixin(class_634.class)
public abstract class NetworkClickMixin {
    @Inject(method = "method_45729(Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true)
    private void tooltipLore$onChatMessage(String message, CallbackInfo ci) {
        try {
            // Runs before sending, so a handled message never reaches the server.
            if (TooltipLoreClient.interceptEntryCommand(message)) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Chat sending must never be broken by this mod.
        }
    }

    @Inject(method = "method_45731(Ljava/lang/String;)Z", at = @At("HEAD"), cancellable = true)
    private void tooltipLore$onCommand(String command, CallbackInfoReturnable<Boolean> cir) {
        try {
            if (TooltipLoreClient.interceptEntryCommand(command)) {
                // Returning true tells the caller the command was handled, and it is not sent.
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
            // Chat sending must never be broken by this mod.
        }
    }
}
