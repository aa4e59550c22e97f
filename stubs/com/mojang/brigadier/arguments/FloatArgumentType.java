// Stand-in for Brigadier's FloatArgumentType: a float argument of at least min.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;

    private FloatArgumentType(float minimum) { this.minimum = minimum; }

    public static FloatArgumentType floatArg(float min) { return new FloatArgumentType(min); }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float result = reader.readFloat();
        // Only the lower bound is checked in this stub, while Brigadier's floatArg(min) also sets
        // an upper bound of Float.MAX_VALUE and rejects values above it.
        if (result < minimum) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Float must not be less than " + minimum + ", found " + result);
        }
        return result;
    }
}
