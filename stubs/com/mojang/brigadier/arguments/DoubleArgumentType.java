// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Double within [minimum, maximum]; non-numbers and out-of-range values throw CommandSyntaxException. */
public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum, maximum;

    private DoubleArgumentType(double minimum, double maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min, Double.MAX_VALUE); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start); // on error the cursor stays before the word
        double value;
        try {
            if (!word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) throw new NumberFormatException(); // no NaN, 1e5, 2f...
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number '" + word + "'", reader.getString(), start);
        }
        if (value < minimum) throw new CommandSyntaxException(
                "Double too low: must not be less than " + minimum + ", found " + word, reader.getString(), start);
        if (value > maximum) throw new CommandSyntaxException(
                "Double too high: must not be more than " + maximum + ", found " + word, reader.getString(), start);
        reader.setCursor(start + word.length());
        return value;
    }
}
