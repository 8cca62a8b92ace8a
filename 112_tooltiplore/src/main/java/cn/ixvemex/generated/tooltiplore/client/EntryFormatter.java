package cn.ixvemex.generated.tooltiplore.client;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_5250;
import net.minecraft.class_7417;
import net.minecraft.class_8828;

/** Turns glossary words in text into underlined, clickable spans. */
public final class EntryFormatter {

    private EntryFormatter() {
    }

    /**
     * Returns src unchanged when it is already decorated, when no word occurs in it, or when every
     * hit sat under an existing click action.
     */
    public static class_2561 decorate(class_2561 src) {
        if (alreadyDecorated(src)) return src;
        if (!EntryRegistry.containsAny(src.getString())) return src;
        boolean[] decorated = {false};
        class_2561 out = decorateNode(src, class_2583.field_24360, decorated);
        // The flag tells whether any span became clickable. Otherwise the original object is
        // returned as it was.
        return decorated[0] ? out : src;
    }

    /** Rebuilds a node and its siblings, splitting the node's own text around glossary hits. */
    private static class_2561 decorateNode(class_2561 t, class_2583 inherited, boolean[] decorated) {
        // The node's own style is merged over the inherited one, so split pieces keep the full
        // effective formatting.
        class_2583 eff = t.method_10866().method_27702(inherited);
        // own click action beats ours
        if (eff.method_10970() != null) return t;

        String own = ownString(t);
        List<EntryRegistry.Match> matches = own == null ? List.of() : EntryRegistry.findMatches(own);

        class_5250 out;
        if (matches.isEmpty()) {
            // No hit in the node's own text; rebuild it only if its children may contain one.
            if (!EntryRegistry.containsAny(t.getString())) return t;
            // Copies only the node itself, without its siblings; they are appended decorated
            // below. A translation's text arguments are decorated in place, keeping their styles.
            out = (t.method_10851() instanceof class_2588 tr ? decorateArgs(tr, eff, decorated)
                    : t.method_27662()).method_10862(t.method_10866());
        } else {
            out = class_2561.method_43473().method_10862(eff);
            int pos = 0;
            for (EntryRegistry.Match m : matches) {
                // Text between hits keeps the effective style, so the pieces look the same as the
                // node did before.
                if (m.start() > pos) out.method_10852(styled(own.substring(pos, m.start()), eff));
                out.method_10852(clickable(m.word(), eff));
                decorated[0] = true;
                pos = m.end();
            }
            if (pos < own.length()) out.method_10852(styled(own.substring(pos), eff));
        }
        // Siblings inherit eff, as they would inside the original node.
        for (class_2561 sib : t.method_10855()) out.method_10852(decorateNode(sib, eff, decorated));
        return out;
    }

    /**
     * Text of the node's own content for literal contents and translatable contents without text
     * arguments, otherwise null.
     */
    private static String ownString(class_2561 t) {
        class_7417 c = t.method_10851();
        if (c instanceof class_8828 plain) return plain.comp_737();
        if (c instanceof class_2588 tr
                && Arrays.stream(tr.method_11023()).noneMatch(a -> a instanceof class_2561)) {
            StringBuilder sb = new StringBuilder();
            // Collects the translated text. Returning empty lets the visit run to the end.
            c.method_27659((s) -> {
                sb.append(s);
                return Optional.empty();
            });
            return sb.toString();
        }
        return null;
    }

    /** The same translation with each text argument decorated under the translation's style. */
    private static class_5250 decorateArgs(class_2588 tr, class_2583 eff, boolean[] decorated) {
        Object[] args = tr.method_11023().clone();
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof class_2561 arg) args[i] = decorateNode(arg, eff, decorated);
        }
        return class_2561.method_48322(tr.method_11022(), tr.method_48323(), args);
    }

    private static class_2561 styled(String s, class_2583 st) {
        return class_2561.method_43470(s).method_10862(st);
    }

    private static boolean alreadyDecorated(class_2561 root) {
        Deque<class_2561> stack = new ArrayDeque<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            class_2561 t = stack.pop();
            class_2583 style = t.method_10866();
            class_2558 clickEvent = style == null ? null : style.method_10970();
            // A ttentry run command marks text this class has already decorated.
            if (clickEvent != null
                    && clickEvent.method_10845() == class_2558.class_2559.field_11750
                    && clickEvent.method_10844() != null
                    && clickEvent.method_10844().startsWith("ttentry ")) {
                return true;
            }
            for (class_2561 sib : t.method_10855()) stack.push(sib);
        }
        return false;
    }

    private static class_2561 clickable(String word, class_2583 base) {
        // Underlined, with a run-command click of the form "ttentry <word>".
        class_2583 st = base.method_30938(true)
                .method_10958(new class_2558(class_2558.class_2559.field_11750, "ttentry " + word));
        return class_2561.method_43470(word).method_10862(st);
    }
}
