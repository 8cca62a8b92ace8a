// Stand-in for Minecraft's AbstractSliderButton: a slider holding a 0..1 value, set from where the
// mouse clicks on it (dragging is clicks along the way); subclasses show the value and apply it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * Unlike the game's slider, this stub neither follows onDrag nor holds the click sound back
     * until release.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    /** Left and right arrows move the value a pixel's step. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 263 || keyCode == 262) {
            setValue(value + (keyCode == 263 ? -1.0 : 1.0) / (width - 8));
            return true;
        }
        return false;
    }

    /** The handle is 8 pixels wide: the value runs from the left edge + 4 to the right edge - 4. */
    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    private void setValue(double value) {
        double previous = this.value;
        this.value = Math.max(0.0, Math.min(1.0, value));
        if (previous != this.value) {
            applyValue();
        }
        updateMessage();
    }
}
