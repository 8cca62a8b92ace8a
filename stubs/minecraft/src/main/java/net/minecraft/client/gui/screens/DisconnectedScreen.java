// Stand-in for Minecraft's DisconnectedScreen: tells why the game left a world (title and reason), with a button back to the parent screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Has no back button, unlike vanilla.
 */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;
    private final Component buttonText;

    public DisconnectedScreen(Screen parent, Component title, Component reason, Component buttonText) {
        super(title);
        this.parent = parent;
        this.reason = reason;
        this.buttonText = buttonText;
    }

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        this(parent, title, reason, Component.translatable("gui.toMenu"));
    }

    public Component getReason() {
        return reason;
    }

    public Screen getParent() {
        return parent;
    }
}
