// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class DoubleArgumentType extends BoundedArgumentType<Double> {
    private DoubleArgumentType(double minimum, double maximum) { super("Double", "number", minimum, maximum); }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min, Double.MAX_VALUE); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override Double read(String word) { if (!word.matches(DECIMAL)) throw new NumberFormatException(); return Double.parseDouble(word); }
}
