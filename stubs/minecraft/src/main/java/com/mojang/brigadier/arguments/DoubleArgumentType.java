// Stand-in for Mojang's Brigadier (DoubleArgumentType): written for this project from its callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private static final CommandExceptionType OUT_OF_RANGE = new CommandExceptionType() { };

    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        // Both bounds throw one error type with a "between" message, and the reader stays after
        // the number; Brigadier has separate too-low and too-high errors and resets the cursor.
        if (value < minimum || value > maximum) {
            throw new CommandSyntaxException(OUT_OF_RANGE,
                new LiteralMessage("Double must be between " + minimum + " and " + maximum + ", found " + value),
                reader.getString(), start);
        }
        return value;
    }
}
