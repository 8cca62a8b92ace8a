// Stand-in for Minecraft's KeyboardHandler: the client's keyboard, which the window's key callback
// calls; the stand-in has no system clipboard, so what is copied stays here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    /** A key of the game window goes down (action 1) or up (0): the mappings bound to it are pressed or let go. */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        if (window == minecraft.getWindow().getWindow()) {
            InputConstants.Key pressed = InputConstants.Type.KEYSYM.getOrCreate(key);
            KeyMapping.set(pressed, action != 0);
            if (action == 1) {
                KeyMapping.click(pressed);
            }
            standin.GameEvents.fire(l -> l.keyInput(key, scancode, action, modifiers));
        }
    }
}
