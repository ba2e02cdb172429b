// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument value at the reader's cursor, leaving the cursor after it (at a space or the end). */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
