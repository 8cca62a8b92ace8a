// Stand-in for Minecraft's TranslatableContents: a translation key with its arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The text read: the loaded translation with its %s and %1$s filled, else the key with the arguments. */
    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        if (Language.getInstance().has(key)) {
            java.util.Iterator<Object> next = Arrays.asList(args).iterator();
            return consumer.accept(java.util.regex.Pattern.compile("%(?:(\\d+)\\$)?s").matcher(Language.getInstance().getOrDefault(key)).replaceAll(m -> {
                Object arg = m.group(1) != null ? args[Integer.parseInt(m.group(1)) - 1] : next.next();
                return java.util.regex.Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }));
        }
        return consumer.accept(key + (args.length == 0 ? "" : Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
            .collect(java.util.stream.Collectors.joining(", ", "[", "]"))));
    }
}
