// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * The server's command dispatcher, with the few vanilla commands the mod runs: gamerule, weather,
 * execute in &lt;level&gt; run, summon (with its Tags) and kill @e[type=..,tag=..].
 */
public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Every command run through performPrefixedCommand, in order. */
    public final List<String> performed = new ArrayList<>();
    public Consumer<String> performedListener = c -> {};

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public static Predicate<CommandSourceStack> hasPermission(int level) { return s -> s.hasPermission(level); }

    public Commands() {
        dispatcher.register(literal("gamerule").requires(hasPermission(2)).then(argument("rule", StringArgumentType.word())
                .then(argument("value", StringArgumentType.word()).executes(c -> {
                    // Stores any rule name and value as given, whereas the game refuses unknown
                    // rules and values of the wrong type.
                    c.getSource().getServer().gameRules.put(StringArgumentType.getString(c, "rule"), StringArgumentType.getString(c, "value"));
                    return 1; }))));
        for (String w : new String[]{"clear", "rain", "thunder"})
            dispatcher.register(literal("weather").requires(hasPermission(2)).then(literal(w).executes(c -> { c.getSource().getServer().weather = w; return 1; })));
        dispatcher.register(literal("execute").requires(hasPermission(2)).then(literal("in").then(argument("level", StringArgumentType.word())
                .then(literal("run").then(argument("command", StringArgumentType.greedyString()).executes(c -> {
                    ServerLevel level = c.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                            Identifier.parse(StringArgumentType.getString(c, "level"))));
                    if (level == null) throw new CommandSyntaxException("Niveau inconnu");
                    return dispatcher.execute(StringArgumentType.getString(c, "command"), c.getSource().withLevel(level));
                }))))));
        // Coordinates here are plain numbers with a floor of -3e7 and no ceiling, whereas the
        // game's position argument also takes relative ~ and ^ coordinates.
        var summon = argument("entity", StringArgumentType.word()).then(argument("x", DoubleArgumentType.doubleArg(-3e7))
                .then(argument("y", DoubleArgumentType.doubleArg(-3e7)).then(argument("z", DoubleArgumentType.doubleArg(-3e7))
                        .executes(c -> summon(c, "")).then(argument("nbt", StringArgumentType.greedyString())
                                .executes(c -> summon(c, StringArgumentType.getString(c, "nbt")))))));
        dispatcher.register(literal("summon").requires(hasPermission(2)).then(summon));
        dispatcher.register(literal("kill").requires(hasPermission(2)).then(argument("targets", StringArgumentType.greedyString()).executes(c -> {
            // Only this exact selector shape is accepted, whereas the game parses full entity
            // selectors.
            Matcher m = Pattern.compile("@e\\[type=([a-z0-9_:]+),tag=([A-Za-z0-9_]+)]").matcher(StringArgumentType.getString(c, "targets"));
            if (!m.matches()) throw new CommandSyntaxException("Sélecteur non pris en charge");
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(m.group(1)));
            int n = 0;
            for (Entity e : c.getSource().getLevel().getAllEntities())
                if (e.getType() == type && e.getTags().contains(m.group(2))) { e.discard(); n++; }
            return n;
        })));
    }

    private static int summon(CommandContext<CommandSourceStack> c, String nbt) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(StringArgumentType.getString(c, "entity")));
        Entity e = type == null ? null : type.create(c.getSource().getLevel());
        if (e == null) throw new CommandSyntaxException("Entité inconnue");
        e.setPos(DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z"));
        // Only the Tags list is read from the NBT text, whereas the game applies the whole
        // compound to the new entity.
        Matcher tags = Pattern.compile("Tags:\\[([^\\]]*)]").matcher(nbt);
        if (tags.find()) for (String t : tags.group(1).split(",")) e.getTags().add(t.replace("\"", "").trim());
        return c.getSource().getLevel().addFreshEntity(e) ? 1 : 0;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (a leading '/' is dropped); a syntax error is sent to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        performed.add(line);
        performedListener.accept(line);
        // Only syntax errors are caught, so other exceptions escape, whereas the game reports any
        // failure to the source.
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
