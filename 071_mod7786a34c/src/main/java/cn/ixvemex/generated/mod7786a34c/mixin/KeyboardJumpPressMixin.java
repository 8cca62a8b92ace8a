package cn.ixvemex.generated.mod7786a34c.mixin;

import cn.ixvemex.generated.mod7786a34c.GhostrunnerState;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * IxveMex — capture jump key "press" events at the keyboard handler.
 *
 * The inject points HEAD of keyPress (long window, int key, int scancode, int action,
 * int modifiers). We only count action == PRESS(1) values, only for the game window,
 * and only when the player has no screen open.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardJumpPressMixin {

    @Shadow
    private Minecraft minecraft;

    @Inject(method = "keyPress", at = @At("HEAD"))
    private void ghostrunner$captureJumpPress(long window, int key, int scancode, int action,
                                              int modifiers, CallbackInfo ci) {
        Minecraft c = this.minecraft;
        if (c == null) return;
        // Action 1 is a press, so releases (0) and auto-repeats (2) are not counted and a held key
        // yields one jump.
        if (action != 1) return;
        // Keys typed into any open screen, such as chat, must not count as jumps.
        if (c.screen != null) return;
        if (c.getWindow() == null) return;
        // Events from any window other than the game window are ignored.
        if (window != c.getWindow().getWindow()) return;
        if (c.options == null) return;
        if (c.options.keyJump.matches(key, scancode)) {
            // The counter is atomic, so it can be incremented here while being read and reset from
            // another thread.
            GhostrunnerState.jumpPressCount.incrementAndGet();
        }
    }
}
