/*
 * Swaps the left and right mouse buttons on the client while the local player has the rebellion
 * effect. It does this by rewriting the button argument of MouseHandler.onPress before vanilla
 * handles it.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    /**
     * Slot 3 is the button: slot 0 is this, and the long window handle takes slots 1 and 2.
     */
    @ModifyVariable(method = "onPress(JIII)V", at = @At("HEAD"), argsOnly = true, index = 3)
    private int machineryLegend$invertMouseButtons(int button) {
        // Other buttons, such as the middle one, pass through unchanged.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return button;
        }
        Player player = Minecraft.getInstance().player;
        if (player != null && player.hasEffect(GeneratedMod.REBELLION)) {
            return button == GLFW.GLFW_MOUSE_BUTTON_LEFT ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
        }
        return button;
    }
}
