// Stand-in for Minecraft's Font: text measures for laying out a HUD (nothing is drawn).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** The text's width in pixels, taken as the default font's 6 pixels a character. */
    public int width(Component text) {
        return width(text.getString());
    }

    public int width(String text) {
        return text.length() * 6;
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
    }
}
