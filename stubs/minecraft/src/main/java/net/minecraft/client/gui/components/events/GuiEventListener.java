// Stand-in for Minecraft's GuiEventListener: what a screen hands mouse clicks to.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }
}
