// Stand-in for Minecraft's TranslatableContents: a translation key with its arguments.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;
    private final String fallback;

    public TranslatableContents(String key, Object[] args) {
        this(key, args, null);
    }

    public TranslatableContents(String key, Object[] args, String fallback) {
        this.key = key;
        this.args = args;
        this.fallback = fallback;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getFallback() {
        return fallback;
    }

    /** The text as visit reads it, in pieces: each argument that is a component as itself (the game reads it in its own style), the rest as strings. */
    public java.util.List<Object> parts() {
        java.util.List<Object> parts = new java.util.ArrayList<>();
        if (Language.getInstance().has(key) || fallback != null) {
            String format = Language.getInstance().has(key) ? Language.getInstance().getOrDefault(key) : fallback;
            // Only %s and %n$s are filled here; the game also turns %% into a percent sign.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("%(?:(\\d+)\\$)?s").matcher(format);
            int next = 0;
            int pos = 0;
            while (m.find()) {
                parts.add(format.substring(pos, m.start()));
                Object arg = m.group(1) != null ? args[Integer.parseInt(m.group(1)) - 1] : args[next++];
                parts.add(arg instanceof Component ? arg : String.valueOf(arg));
                pos = m.end();
            }
            parts.add(format.substring(pos));
            return parts;
        }
        // With no translation and no fallback, the key is followed by its arguments in brackets;
        // the game shows the key alone.
        parts.add(key + (args.length == 0 ? "" : "["));
        for (int i = 0; i < args.length; i++) {
            parts.add(i == 0 ? "" : ", ");
            parts.add(args[i] instanceof Component ? args[i] : String.valueOf(args[i]));
        }
        parts.add(args.length == 0 ? "" : "]");
        return parts;
    }

    /** The text read: the loaded translation (else the fallback) with its %s and %1$s filled, else the key with the arguments. */
    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts()) {
            text.append(part instanceof Component c ? c.getString() : part);
        }
        return consumer.accept(text.toString());
    }
}
