// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.exceptions;

/** Parse or execution error; the message is meant for the player. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** Whole command line, or null when unknown. */
    public String getInput() { return input; }

    /** Position in the input where the error was found, or -1. */
    public int getCursor() { return cursor; }
}
