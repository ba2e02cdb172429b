// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Float within [minimum, maximum]; non-numbers and out-of-range values throw CommandSyntaxException. */
public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum, maximum;

    private FloatArgumentType(float minimum, float maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start); // on error the cursor stays before the word
        float value;
        try {
            if (!word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) throw new NumberFormatException(); // no NaN, 1e5, 2f...
            value = Float.parseFloat(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number '" + word + "'", reader.getString(), start);
        }
        if (value < minimum) throw new CommandSyntaxException(
                "Float too low: must not be less than " + minimum + ", found " + word, reader.getString(), start);
        if (value > maximum) throw new CommandSyntaxException(
                "Float too high: must not be more than " + maximum + ", found " + word, reader.getString(), start);
        reader.setCursor(start + word.length());
        return value;
    }
}
