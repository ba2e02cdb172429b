// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Integer within [minimum, maximum]; non-numbers and out-of-range values throw CommandSyntaxException. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum, maximum;

    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start); // on error the cursor stays before the word
        int value;
        try { value = Integer.parseInt(word); } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'", reader.getString(), start);
        }
        if (value < minimum) throw new CommandSyntaxException(
                "Integer too low: must not be less than " + minimum + ", found " + word, reader.getString(), start);
        if (value > maximum) throw new CommandSyntaxException(
                "Integer too high: must not be more than " + maximum + ", found " + word, reader.getString(), start);
        reader.setCursor(start + word.length());
        return value;
    }
}
