// Stand-in for Minecraft's GuiEventListener: what a screen hands mouse clicks to.
package net.minecraft.client.gui.components.events;

/**
 * Fewer handlers than the game's interface; each answers false by default.
 */
public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
