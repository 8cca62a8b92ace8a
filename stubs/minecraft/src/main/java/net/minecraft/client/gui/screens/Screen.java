// Stand-in for Minecraft's Screen: a screen the client has open (menus, inventories); it draws nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }
}
