// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A number within [minimum, maximum]; non-numbers and out-of-range values throw CommandSyntaxException. */
abstract class BoundedArgumentType<T extends Number> implements ArgumentType<T> {
    /** Plain decimals only: no NaN, 1e5, 2f... */
    static final String DECIMAL = "[-+]?(\\d+\\.?\\d*|\\.\\d+)";
    private final String kind, invalid;
    private final T minimum, maximum;

    BoundedArgumentType(String kind, String invalid, T minimum, T maximum) {
        this.kind = kind; this.invalid = invalid; this.minimum = minimum; this.maximum = maximum;
    }

    /** The word's value; NumberFormatException when it is not one. */
    abstract T read(String word);

    @Override
    public T parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start); // on error the cursor stays before the word
        T value;
        try { value = read(word); } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid " + invalid + " '" + word + "'", reader.getString(), start);
        }
        if (value.doubleValue() < minimum.doubleValue()) throw new CommandSyntaxException(
                kind + " too low: must not be less than " + minimum + ", found " + word, reader.getString(), start);
        if (value.doubleValue() > maximum.doubleValue()) throw new CommandSyntaxException(
                kind + " too high: must not be more than " + maximum + ", found " + word, reader.getString(), start);
        reader.setCursor(start + word.length());
        return value;
    }
}
