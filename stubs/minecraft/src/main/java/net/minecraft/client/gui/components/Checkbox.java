// Stand-in for Minecraft's Checkbox: a box that a click ticks or clears, with its label.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected) {
        super(x, y, width, height, message);
        this.selected = selected;
    }

    public void onPress() {
        selected = !selected;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    public boolean selected() {
        return selected;
    }
}
