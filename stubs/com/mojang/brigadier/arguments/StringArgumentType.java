// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** word(): one non-empty space-free word. greedyString(): the rest of the line, spaces included. */
public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType(false);
    private static final StringArgumentType GREEDY = new StringArgumentType(true);
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return WORD; }
    public static StringArgumentType greedyString() { return GREEDY; }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value = greedy ? reader.readRemaining() : reader.readUnquotedString();
        if (value.isEmpty()) throw new CommandSyntaxException(greedy ? "Expected text" : "Expected a word");
        return value;
    }
}
