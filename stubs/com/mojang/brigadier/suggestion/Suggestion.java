// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.suggestion;

/** One completion: text replacing input[start, end). */
public class Suggestion {
    private final int start;
    private final int end;
    private final String text;

    public Suggestion(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public String getText() { return text; }
    public int getStart() { return start; }
    public int getEnd() { return end; }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, start) + text + input.substring(Math.min(end, input.length()));
    }

    @Override
    public String toString() { return text; }
}
