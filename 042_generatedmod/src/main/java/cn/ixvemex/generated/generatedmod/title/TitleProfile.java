package cn.ixvemex.generated.generatedmod.title;

import net.minecraft.class_2487;

/** One immutable player title profile. */
public record TitleProfile(String title, String shortTag, TitleColor color, boolean visible, boolean locked) {
    /** An empty, visible, unlocked profile with the default color. */
    public static TitleProfile empty() {
        return new TitleProfile("", "", TitleColor.DEFAULT, true, false);
    }

    /** Resolves the color and normalizes text input; throws IllegalArgumentException on invalid input. */
    public static TitleProfile create(String title, String shortTag, String colorId, boolean visible, boolean locked) {
        // The color is checked first, so an unknown color reports invalid_color even when the text
        // is also invalid.
        TitleColor color = TitleColor.find(colorId).orElseThrow(() -> new IllegalArgumentException("invalid_color"));
        return new TitleProfile(TitleRules.normalizeTitle(title), TitleRules.normalizeShortTag(shortTag), color, visible, locked);
    }

    /** A profile can only render when it is both visible and non-empty. */
    public boolean active() {
        // A blank title means inactive even when visible is true; visible alone does not make the
        // title render.
        return visible && !title.isBlank();
    }

    /** Preserves explicit short tags and derives one only when users left it empty. */
    public String effectiveShortTag() {
        // The stored short tag stays empty; the derived value is computed at each call and never
        // saved.
        return shortTag.isBlank() ? TitleRules.deriveShortTag(title) : shortTag;
    }

    /** Replaces the full title while revalidating all length and character rules. */
    public TitleProfile withTitle(String value) {
        return new TitleProfile(TitleRules.normalizeTitle(value), shortTag, color, visible, locked);
    }

    /** Replaces the compact tag after normalizing it. */
    public TitleProfile withShortTag(String value) {
        return new TitleProfile(title, TitleRules.normalizeShortTag(value), color, visible, locked);
    }

    /** Changes only the rendering color. */
    public TitleProfile withColor(TitleColor value) {
        // The color is taken as is without validation, because a TitleColor value is already
        // resolved.
        return new TitleProfile(title, shortTag, value, visible, locked);
    }

    /** Toggles rendering without deleting the player's stored source values. */
    public TitleProfile withVisible(boolean value) {
        return new TitleProfile(title, shortTag, color, value, locked);
    }

    /** Locks or unlocks future player mutations. */
    public TitleProfile withLocked(boolean value) {
        // Other fields are copied without renormalization, since they were normalized when this
        // profile was built.
        return new TitleProfile(title, shortTag, color, visible, value);
    }

    /** Serializes all durable source fields. Effective tag is derived on demand. */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Title", title);
        nbt.method_10582("ShortTag", shortTag);
        nbt.method_10582("Color", color.id());
        nbt.method_10556("Visible", visible);
        nbt.method_10556("Locked", locked);
        return nbt;
    }

    /** Recovers a profile, revalidating every field; invalid data yields an empty profile. */
    public static TitleProfile fromNbt(class_2487 nbt) {
        try {
            // A missing Color defaults to the default color, and a missing Visible reads as true.
            // A missing Locked reads as false.
            return create(nbt.method_10558("Title"), nbt.method_10558("ShortTag"),
                    nbt.method_10545("Color") ? nbt.method_10558("Color") : TitleColor.DEFAULT.id(),
                    !nbt.method_10545("Visible") || nbt.method_10577("Visible"), nbt.method_10577("Locked"));
        } catch (IllegalArgumentException ignored) {
            // Any invalid field discards the whole profile rather than keeping the valid fields.
            return empty();
        }
    }
}
