// Stand-in for Minecraft's EditBox: a text field holding its value (at most maxLength characters),
// telling its responder of each change; typed characters go in at the end while it has the focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** A text the filter refuses leaves the value as it was. */
    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            setValue(value);
        }
    }

    /** Text shown grey while the box is empty. */
    public void setHint(Component hint) {
    }

    /** A box that is not editable takes no typing. */
    public void setEditable(boolean editable) {
        active = editable;
    }

    /** The cursor's blink. */
    public void tick() {
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Adds the character at the end, while the box has the focus and room. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused() || !active) {
            return false;
        }
        if (value.length() < maxLength) {
            setValue(value + codePoint);
        }
        return true;
    }

    public void setTextColor(int color) {
    }

    /** Draws the value (not the message), as the game does. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible && !value.isEmpty()) {
            graphics.drawString(Minecraft.getInstance().font, value, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
        }
    }
}
