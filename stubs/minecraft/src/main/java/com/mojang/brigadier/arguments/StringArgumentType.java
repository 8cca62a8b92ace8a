// Stand-in for Mojang's Brigadier (StringArgumentType): written for this project from its callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;
    private final boolean quotable;

    private StringArgumentType() {
        this(false);
    }

    private StringArgumentType(boolean greedy) {
        this(greedy, false);
    }

    private StringArgumentType(boolean greedy, boolean quotable) {
        this.greedy = greedy;
        this.quotable = quotable;
    }

    /** The rest of the input, spaces and all. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    /** One word, or a quoted string. */
    public static StringArgumentType string() {
        return new StringArgumentType(false, true);
    }

    /** One word: the characters allowed in an unquoted string. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        if (greedy) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getTotalLength());
            return rest;
        }
        return quotable ? reader.readString() : reader.readUnquotedString();
    }
}
