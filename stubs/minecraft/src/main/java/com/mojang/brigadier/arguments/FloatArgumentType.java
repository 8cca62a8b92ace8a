// Stand-in for Mojang's Brigadier (FloatArgumentType): written for this project from its callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private static final CommandExceptionType OUT_OF_RANGE = new CommandExceptionType() { };

    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = (float) reader.readDouble();
        // Both bounds throw one error type with a "between" message, and the reader stays after
        // the number; Brigadier has separate too-low and too-high errors and resets the cursor.
        if (value < minimum || value > maximum) {
            throw new CommandSyntaxException(OUT_OF_RANGE,
                new LiteralMessage("Float must be between " + minimum + " and " + maximum + ", found " + value),
                reader.getString(), start);
        }
        return value;
    }
}
