// Stand-in for Minecraft's FormattedCharSequence: a line of styled text as the font splits it;
// here it keeps the line's plain text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static final FormattedCharSequence EMPTY = new FormattedCharSequence("");

    /** The text with one style (the stand-in keeps the plain text). */
    public static FormattedCharSequence forward(String text, net.minecraft.network.chat.Style style) {
        return new FormattedCharSequence(text);
    }

}
