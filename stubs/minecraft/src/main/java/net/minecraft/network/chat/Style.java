// Stand-in for Minecraft's Style: the formats applied to a component, and what a click on it does.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class), null);
    private final Set<ChatFormatting> formats;
    private final ClickEvent clickEvent;
    private TextColor rgb;
    private net.minecraft.resources.ResourceLocation font;

    private Style(Set<ChatFormatting> formats, ClickEvent clickEvent) {
        this.formats = formats;
        this.clickEvent = clickEvent;
    }

    /** The style with these formats and click, and this style's RGB colour. */
    private Style with(Set<ChatFormatting> formats, ClickEvent clickEvent) {
        Style style = new Style(formats, clickEvent);
        style.rgb = rgb;
        style.font = font;
        return style;
    }

    /** The style drawn in that font (the text is the same). */
    public Style withFont(net.minecraft.resources.ResourceLocation font) {
        Style style = with(formats, clickEvent);
        style.font = font;
        return style;
    }

    /** The style with this RGB colour in place of its colour format. */
    public Style withColor(int rgb) {
        // Font and hover are dropped here, as in applyFormat; the game's style keeps them.
        Style next = new Style(formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats), clickEvent);
        next.formats.removeIf(ChatFormatting::isColor);
        next.rgb = new TextColor(rgb);
        return next;
    }

    public Style withItalic(Boolean italic) {
        // False leaves the style as is here; the game stores it, turning italic off against a
        // parent.
        return Boolean.TRUE.equals(italic) ? applyFormat(ChatFormatting.ITALIC) : this;
    }

    public Style withBold(Boolean bold) {
        return Boolean.TRUE.equals(bold) ? applyFormat(ChatFormatting.BOLD) : this;
    }

    public Style withColor(TextColor color) {
        return withColor(color.getValue());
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
        Style style = new Style(next, clickEvent);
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

    private HoverEvent hoverEvent;

    /** The style with what hovering over the text shows. */
    public Style withHoverEvent(HoverEvent event) {
        Style style = with(formats, clickEvent);
        style.hoverEvent = event;
        return style;
    }

    /** What hovering over the text shows; null: nothing. */
    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    /** What a click on the text does; null: nothing. */
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withClickEvent(ClickEvent event) {
        return with(formats, event);
    }

    public boolean isUnderlined() {
        return has(ChatFormatting.UNDERLINE);
    }

    public Style withUnderlined(Boolean underlined) {
        if (Boolean.TRUE.equals(underlined)) {
            return applyFormat(ChatFormatting.UNDERLINE);
        }
        EnumSet<ChatFormatting> next = EnumSet.noneOf(ChatFormatting.class);
        next.addAll(formats);
        next.remove(ChatFormatting.UNDERLINE);
        return with(next, clickEvent);
    }

    /** This style over the parent's: its own colour and click where it has them, the parent's formats besides. */
    public Style applyTo(Style parent) {
        Style merged = parent;
        for (ChatFormatting format : formats) {
            merged = merged.applyFormat(format);
        }
        // This style's hover and font are not taken here, unlike the game's applyTo.
        Style style = merged.with(merged.formats, clickEvent != null ? clickEvent : parent.clickEvent);
        style.rgb = rgb != null ? rgb : merged.rgb;
        return style;
    }

    /** The style with that colour format in place of its colour. */
    public Style withColor(ChatFormatting color) {
        return color == null || !color.isColor() ? this : withColor(color.getColor());
    }
}
