// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier;

/** Cursor over a command line; words are separated by single spaces. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** Reads up to (not including) the next space or the end. May return "". */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /** Reads everything left, spaces included. */
    public String readRemaining() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }
}
