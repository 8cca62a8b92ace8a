package cn.ixvemex.generated.generatedmod.title;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/** Text composition for title-decorated names and chat. */
public final class TitleTexts {
    private TitleTexts() {
    }

    /** Full decorative prefix in the profile's color. */
    public static class_5250 fullPrefix(TitleProfile profile) {
        // The trailing space separates the prefix from the name; the color applies only to the
        // prefix.
        return class_2561.method_43470("【" + profile.title() + "】 ").method_27692(profile.color().formatting());
    }

    /** Compact prefix built from the effective short tag. */
    public static class_5250 compactPrefix(TitleProfile profile) {
        return class_2561.method_43470("[" + profile.effectiveShortTag() + "] ").method_27692(profile.color().formatting());
    }

    /** Prepends the full prefix; returns the original name unchanged when the profile is inactive. */
    public static class_2561 decorateFullName(TitleProfile profile, class_2561 originalName) {
        // Returning the same instance for inactive profiles means callers can compare the result
        // with the original to tell whether decoration took place.
        if (!profile.active()) return originalName;
        // The copy keeps the caller's name text from being changed when it is attached as a
        // sibling.
        return class_2561.method_43473().method_10852(fullPrefix(profile)).method_10852(originalName.method_27661());
    }

    /** Prepends the compact prefix; returns the original name unchanged when the profile is inactive. */
    public static class_2561 decorateCompactName(TitleProfile profile, class_2561 originalName) {
        if (!profile.active()) return originalName;
        return class_2561.method_43473().method_10852(compactPrefix(profile)).method_10852(originalName.method_27661());
    }

    /** Prepends the compact prefix to a chat message when the profile is active. */
    public static class_2561 decorateChatContent(TitleProfile profile, class_2561 message) {
        if (!profile.active()) return message;
        // Chat uses the compact prefix; an empty short tag is filled from the first four title
        // code points.
        return class_2561.method_43473().method_10852(compactPrefix(profile)).method_10852(message.method_27661());
    }
}
