// Stand-in for Minecraft's Style: the formats applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final Set<ChatFormatting> formats;
    private TextColor rgb;

    private Style(Set<ChatFormatting> formats) {
        this.formats = formats;
    }

    /** The style with this RGB colour in place of its colour format. */
    public Style withColor(int rgb) {
        Style next = new Style(formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats));
        next.formats.removeIf(ChatFormatting::isColor);
        next.rgb = new TextColor(rgb);
        return next;
    }

    public Style withStrikethrough(boolean strikethrough) {
        return strikethrough ? applyFormat(ChatFormatting.STRIKETHROUGH) : this;
    }

    public Style applyFormat(ChatFormatting format) {
        EnumSet<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (format.isColor()) {
            next.removeIf(ChatFormatting::isColor);
        }
        next.add(format);
        Style style = new Style(next);
        style.rgb = format.isColor() ? null : rgb;
        return style;
    }

    public boolean has(ChatFormatting format) {
        return formats.contains(format);
    }

    /** The colour of its colour format, or null. */
    public TextColor getColor() {
        return rgb != null ? rgb : formats.stream().filter(ChatFormatting::isColor).findFirst().map(TextColor::fromLegacyFormat).orElse(null);
    }

    public Set<ChatFormatting> formats() {
        return formats;
    }
}
