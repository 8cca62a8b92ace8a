/*
 * Fixed palette of sixteen title colors, each pairing a lowercase id used in commands and
 * translation keys with a class_124 formatting value. Lookup by id ignores case, and byId falls
 * back to GOLD so callers get a color even for bad input.
 */
package cn.ixvemex.generated.generatedmod.title;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;

public enum TitleColor {
    BLACK("black", class_124.field_1074),
    DARK_BLUE("dark_blue", class_124.field_1058),
    DARK_GREEN("dark_green", class_124.field_1077),
    DARK_AQUA("dark_aqua", class_124.field_1062),
    DARK_RED("dark_red", class_124.field_1079),
    DARK_PURPLE("dark_purple", class_124.field_1064),
    GOLD("gold", class_124.field_1065),
    GRAY("gray", class_124.field_1080),
    DARK_GRAY("dark_gray", class_124.field_1063),
    BLUE("blue", class_124.field_1078),
    GREEN("green", class_124.field_1060),
    AQUA("aqua", class_124.field_1075),
    RED("red", class_124.field_1061),
    LIGHT_PURPLE("light_purple", class_124.field_1076),
    YELLOW("yellow", class_124.field_1054),
    WHITE("white", class_124.field_1068);

    public static final TitleColor DEFAULT = GOLD;
    /**
     * Built once in declaration order and returned by ids() for command suggestions; Stream.toList
     * yields an unmodifiable list.
     */
    private static final List<String> IDS = java.util.Arrays.stream(values())
        .map(TitleColor::id)
        .toList();

    private final String id;
    private final class_124 formatting;

    TitleColor(String id, class_124 formatting) {
        this.id = id;
        this.formatting = formatting;
    }

    public String id() {
        return id;
    }

    public class_124 formatting() {
        return formatting;
    }

    public class_2561 displayName() {
        // E.g. DARK_RED yields translation key color.generated_mod.dark_red, styled with its own
        // formatting.
        return class_2561.method_43471("color.generated_mod." + id).method_27692(formatting);
    }

    public static Optional<TitleColor> find(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // Locale.ROOT keeps case mapping independent of the server locale, so "Dark_Red" matches
        // DARK_RED.
        String normalized = id.toLowerCase(Locale.ROOT);
        return java.util.Arrays.stream(values())
            .filter(color -> color.id.equals(normalized))
            .findFirst();
    }

    public static TitleColor byId(String id) {
        // Null or unknown ids such as "purple" give GOLD instead of an empty result.
        return find(id).orElse(DEFAULT);
    }

    public static List<String> ids() {
        return IDS;
    }

    public TitleColor next() {
        // Wraps around: WHITE has ordinal 15, so (15 + 1) % 16 = 0 gives BLACK.
        TitleColor[] colors = values();
        return colors[(ordinal() + 1) % colors.length];
    }
}
