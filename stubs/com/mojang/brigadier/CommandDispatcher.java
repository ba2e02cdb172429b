// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.ParsedNode;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Command tree plus parser. Input (without '/') is split on single spaces; at each level the first child
 * usable by the source that parses the next word wins (a greedy string takes the rest of the line).
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the command under the root (merged into an existing one of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        List<ParsedNode<S>> nodes = new ArrayList<>();
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            if (reader.getCursor() > 0) {
                reader.skip(); // the separating space: argument types stop at a space or the end
                if (!reader.canRead()) break; // one trailing space is tolerated
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            boolean hidden = false;
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (reader.readUnquotedString().equals(literal.getLiteral())) {
                        if (child.canUse(source)) { next = child; break; }
                        hidden = true;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ')
                            throw new CommandSyntaxException("Expected a space after '" + argument.getName() + "'");
                        arguments.put(argument.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (argumentError == null) argumentError = e;
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                String word = reader.readUnquotedString();
                String message = argumentError != null ? argumentError.getMessage()
                        : hidden ? "Missing requirement: you may not use '" + word + "'"
                        : node == root ? "Unknown command: '" + word + "'"
                        : "Incorrect argument: '" + input.substring(start) + "'";
                error = new CommandSyntaxException(message, input, start);
                break;
            }
            nodes.add(new ParsedNode<>(next, start, reader.getCursor()));
            node = next;
        }
        return new ParseResults<>(new CommandContext<>(source, input, arguments), nodes, error);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the last node reached; throws the parse error, or "unknown"/"incomplete command". */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.getInput();
        if (parse.getException() != null) throw parse.getException();
        if (parse.getLastNode() == null) throw new CommandSyntaxException("Unknown command: '" + input + "'", input, 0);
        Command<S> command = parse.getLastNode().getCommand();
        if (command == null) throw new CommandSyntaxException(
                "Incomplete command: '" + input.trim() + "' needs more arguments", input, input.length());
        return command.run(parse.getContext());
    }

    /**
     * Completions for the last, partial word: usable literal children starting with it (ignoring case)
     * and the custom suggestions of usable argument children.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        List<ParsedNode<S>> nodes = parse.getNodes();
        int n = nodes.size();
        CommandNode<S> parent = n == 0 ? root : nodes.get(n - 1).node();
        int start = input.length(); // after a trailing space: complete the next word
        if (parse.getException() != null) {
            start = parse.getException().getCursor();
            if (input.indexOf(' ', start) >= 0) return Suggestions.empty(); // more than one word unparsed
        } else if (n > 0 && nodes.get(n - 1).end() == input.length()) { // last word still being typed
            parent = n > 1 ? nodes.get(n - 2).node() : root;
            start = nodes.get(n - 1).start();
        }
        S source = parse.getContext().getSource();
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(literals.getRemainingLowerCase()))
                    literals.suggest(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try { // a failing provider just offers nothing
                    futures.add(argument.getCustomSuggestions()
                            .getSuggestions(parse.getContext(), new SuggestionsBuilder(input, start))
                            .exceptionally(t -> new Suggestions(List.of())));
                } catch (CommandSyntaxException | RuntimeException e) {
                    // ignored
                }
            }
        }
        futures.add(literals.buildFuture());
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
                .thenApply(done -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }
}
