// Stand-in for Minecraft's Style: the formats applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final Set<ChatFormatting> formats;
    /** A colour given by its RGB value, over the formats' colour. */
    private final TextColor color;

    private Style(Set<ChatFormatting> formats) {
        this(formats, null);
    }

    private Style(Set<ChatFormatting> formats, TextColor color) {
        this.formats = formats;
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(formats, new TextColor(rgb));
    }

    public Style applyFormat(ChatFormatting format) {
        EnumSet<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (format.isColor()) {
            next.removeIf(ChatFormatting::isColor);
        }
        next.add(format);
        return new Style(next, format.isColor() ? null : color);
    }

    public boolean has(ChatFormatting format) {
        return formats.contains(format);
    }

    /** The colour of its colour format, or null. */
    public TextColor getColor() {
        return color != null ? color : formats.stream().filter(ChatFormatting::isColor).findFirst().map(TextColor::fromLegacyFormat).orElse(null);
    }

    public Set<ChatFormatting> formats() {
        return formats;
    }
}
