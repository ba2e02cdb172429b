// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class FloatArgumentType extends BoundedArgumentType<Float> {
    private FloatArgumentType(float minimum, float maximum) { super("Float", "number", minimum, maximum); }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }
    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    @Override Float read(String word) { if (!word.matches(DECIMAL)) throw new NumberFormatException(); return Float.parseFloat(word); }
}
