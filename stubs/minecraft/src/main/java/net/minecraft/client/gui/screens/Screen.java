// Stand-in for Minecraft's Screen: a screen the client has open (menus, inventories); it draws nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    /** Whether a Shift key is held (the host's tooltip verb holds it). */
    public static boolean shiftDown;

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    protected Screen(Component title) {
        this.title = title;
    }
}
