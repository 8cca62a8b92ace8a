// Stand-in for Mojang's Brigadier (IntegerArgumentType): written for this project from its callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private static final CommandExceptionType TOO_LOW = new CommandExceptionType() { };
    private static final CommandExceptionType TOO_HIGH = new CommandExceptionType() { };

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, int.class);
    }

    public int getMinimum() { return minimum; }
    public int getMaximum() { return maximum; }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        // When a bound fails, the reader's cursor is left after the number, whereas Brigadier
        // moves it back to the start before throwing.
        if (value < minimum) {
            throw new CommandSyntaxException(TOO_LOW,
                new LiteralMessage("Integer must not be less than " + minimum + ", found " + value),
                reader.getString(), start);
        }
        if (value > maximum) {
            throw new CommandSyntaxException(TOO_HIGH,
                new LiteralMessage("Integer must not be more than " + maximum + ", found " + value),
                reader.getString(), start);
        }
        return value;
    }
}
