// Stand-in for Minecraft's MutableComponent: a component that takes siblings and formats.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;
    /** The text read where no language file has the key (translatableWithFallback), else null. */
    String fallback;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public ComponentContents getContents() {
        // Builds a new contents object on each call, while Minecraft's returns the one the
        // component holds.
        return key == null ? new net.minecraft.network.chat.contents.PlainTextContents.LiteralContents(text)
            : new net.minecraft.network.chat.contents.TranslatableContents(key, args, fallback);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    /** The text's colour (0xRRGGBB; an alpha byte is dropped). */
    public MutableComponent withColor(int color) {
        style = style.withColor(color & 0xFFFFFF);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            withStyle(format);
        }
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    /** This style put over the component's own. */
    public MutableComponent withStyle(Style change) {
        // Merges only the given style's formats and colour, so its click event, hover event and
        // font are dropped; Minecraft's withStyle(Style) applies the whole style over the
        // component's own.
        Style merged = style;
        for (ChatFormatting format : change.formats()) {
            merged = merged.applyFormat(format);
        }
        style = change.getColor() != null && !change.formats().stream().anyMatch(ChatFormatting::isColor) ? merged.withColor(change.getColor().getValue()) : merged;
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    /** A copy of the contents alone: no style, no siblings. */
    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.fallback = fallback;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        getContents().visit(piece -> {
            sb.append(piece);
            return java.util.Optional.empty();
        });
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
