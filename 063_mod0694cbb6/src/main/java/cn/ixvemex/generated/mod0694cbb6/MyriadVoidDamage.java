/*
 * Decides whether a damage type path or message id names void damage. Either value matching is
 * enough, and a null value never matches.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Locale;

/** Recognises void damage by damage type path or message id. */
public final class MyriadVoidDamage {
    public static boolean matches(String typePath, String messageId) {
        return voidName(typePath) || voidName(messageId);
    }

    private static boolean voidName(String name) {
        if (name == null) return false;
        // Keeps the text after the last colon and lowercases it, so "minecraft:Out_Of_World"
        // becomes "out_of_world". With no colon the index is -1, so the whole name is kept.
        String path = name.substring(name.lastIndexOf(':') + 1).toLowerCase(Locale.ROOT);
        return switch (path) {
            case "out_of_world", "fell_out_of_world", "void", "void_damage", "outofworld" -> true;
            default -> false;
        };
    }

    private MyriadVoidDamage() {}
}
