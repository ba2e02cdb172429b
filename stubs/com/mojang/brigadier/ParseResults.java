// Stand-in for Mojang's Brigadier (not served by any registry): only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

/** Outcome of CommandDispatcher.parse: the nodes matched in order, the context, and the error that stopped parsing (null if none). */
public class ParseResults<S> {
    /** A matched node and the input range [start, end) it consumed. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {}

    private final CommandContext<S> context;
    private final List<ParsedNode<S>> nodes;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, List<ParsedNode<S>> nodes, CommandSyntaxException exception) {
        this.context = context;
        this.nodes = List.copyOf(nodes);
        this.exception = exception;
    }

    public CommandContext<S> getContext() { return context; }
    public String getInput() { return context.getInput(); }
    public List<ParsedNode<S>> getNodes() { return nodes; }
    public CommandNode<S> getLastNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).node(); }

    /** Why parsing stopped early (its getCursor() is where the unparsed part starts), or null if all input was matched. */
    public CommandSyntaxException getException() { return exception; }
}
