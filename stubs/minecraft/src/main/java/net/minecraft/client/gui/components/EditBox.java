// Stand-in for Minecraft's EditBox: a text field holding its value (at most maxLength characters),
// telling its responder of each change; typed characters go in at the cursor while it has the focus.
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
    /** Where typed characters go in; a new value puts it at the end. */
    private int cursorPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** A text the filter refuses leaves the value as it was. */
    public void setValue(String text) {
        change(text, text.length());
    }

    /** The cursor moves before the responder hears of the change, as in the game. */
    private void change(String text, int cursor) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = Math.min(cursor, value.length());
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

    public int getCursorPosition() {
        return cursorPos;
    }

    /** Moves the cursor (with shift: the selection's end, which the stand-in does not keep). */
    public void moveCursorTo(int pos, boolean extendSelection) {
        cursorPos = Math.max(0, Math.min(pos, value.length()));
    }

    /** Whether the box has a frame (drawing it is the engine's). */
    public void setBordered(boolean bordered) {
    }

    public void moveCursorToEnd() {
        moveCursorTo(value.length(), false);
    }

    /** Where the selection ends (the stand-in keeps no selection). */
    public void setHighlightPos(int pos) {
    }

    /** Whether a click elsewhere takes the focus away (the stand-in's focus moves with clicks only). */
    public void setCanLoseFocus(boolean canLoseFocus) {
    }

    /** Grey text shown after the value (drawing it is the engine's). */
    public void setSuggestion(String suggestion) {
    }

    /** A box that is not editable takes no typing. */
    public void setEditable(boolean editable) {
        // The game keeps a separate editable flag; here the box also stops taking clicks.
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

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Adds the character at the cursor, while the box has the focus and room. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Unlike the game's box, this one takes typing while invisible, and any character, control
        // characters and the section sign included.
        if (!isFocused() || !active) {
            return false;
        }
        if (value.length() < maxLength) {
            change(value.substring(0, cursorPos) + codePoint + value.substring(cursorPos), cursorPos + 1);
        }
        return true;
    }

    /**
     * Ignored; this stub always draws in 0xE0E0E0, where the game uses the colour set here.
     */
    public void setTextColor(int color) {
    }

    /** How the value is shown (a password box shows dots); the value itself stays as typed. */
    private java.util.function.BiFunction<String, Integer, net.minecraft.util.FormattedCharSequence> formatter;

    public void setFormatter(java.util.function.BiFunction<String, Integer, net.minecraft.util.FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    public void setTextShadow(boolean textShadow) {
    }

    /** Draws the value (not the message), as the game does. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible && !value.isEmpty()) {
            String shown = formatter == null ? value : formatter.apply(value, 0).text();
            graphics.drawString(Minecraft.getInstance().font, shown, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
        }
    }
}
