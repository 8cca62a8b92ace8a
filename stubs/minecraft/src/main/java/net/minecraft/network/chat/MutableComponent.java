// Stand-in for Minecraft's MutableComponent: a component that takes siblings and formats.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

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
        return key == null ? ComponentContents.EMPTY : new net.minecraft.network.chat.contents.TranslatableContents(key, args);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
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

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(text);
        } else if (Language.getInstance().has(key)) {
            // a loaded translation, its %s and %1$s filled with the arguments
            java.util.Iterator<Object> next = Arrays.asList(args).iterator();
            sb.append(java.util.regex.Pattern.compile("%(?:(\\d+)\\$)?s").matcher(Language.getInstance().getOrDefault(key)).replaceAll(m -> {
                Object arg = m.group(1) != null ? args[Integer.parseInt(m.group(1)) - 1] : next.next();
                return java.util.regex.Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }));
        } else {
            sb.append(key);
            if (args.length > 0) {
                sb.append(Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                    .collect(java.util.stream.Collectors.joining(", ", "[", "]")));
            }
        }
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
