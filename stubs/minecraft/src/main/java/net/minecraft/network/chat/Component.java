// Stand-in for Minecraft's Component: chat text, literal or translatable with arguments.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    /** The text as a player would read it: a translation key with its arguments where no language file has it. */
    String getString();

    /** The text as the font lays it out (here its plain text). */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return new net.minecraft.util.FormattedCharSequence(getString());
    }

    List<Component> getSiblings();

    /** What the component holds itself: a translation, or other contents. */
    default ComponentContents getContents() {
        return ComponentContents.EMPTY;
    }

    Style getStyle();

    MutableComponent copy();

    default MutableComponent plainCopy() {
        return copy();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** A translation read as the fallback text where no language file has the key. */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        MutableComponent component = new MutableComponent(null, key, args);
        component.fallback = fallback;
        return component;
    }

    /** A literal text; null gives an empty one. */
    static MutableComponent nullToEmpty(String text) {
        return literal(text == null ? "" : text);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
