// Stand-in for Mojang's Brigadier (CommandDispatcher): written for this project from its callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType INCOMPLETE_COMMAND =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
        new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Registers a top-level literal; an existing literal of the same name absorbs it and is returned. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Gives back the node kept in the tree, so an existing literal of the same name is
        // returned; Brigadier returns the newly built node even when merged.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        // Throws the first recorded error even when several were recorded; Brigadier throws one
        // only when exactly one was recorded, and otherwise reports an unknown command or
        // argument.
        if (!parse.getExceptions().isEmpty()) {
            throw parse.getExceptions().values().iterator().next();
        }
        if (reader.canRead()) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) {
            throw (context.hasNodes() ? INCOMPLETE_COMMAND : UNKNOWN_COMMAND).createWithContext(reader);
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) { return parse(new StringReader(input), source); }

    public ParseResults<S> parse(StringReader reader, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(root, source, reader.getCursor());
        return parseNodes(root, new StringReader(reader), context);
    }

    /**
     * Tries every usable child of {@code node} at the reader's position, literals first (only the
     * literal, when one names the next word), and recurses.
     * The first branch that consumes all input and ends on an executable node wins; otherwise the
     * branch that got furthest is returned, or this node's own failure if no child matched at all.
     * Literal mismatches are not reported as errors (they become "Unknown command"). After a node
     * with a redirect the redirect's children are tried.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> partial = new ArrayList<>();
        for (CommandNode<S> child : orderedChildren(node, original)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            CommandContextBuilder<S> childContext = context.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, childContext);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                // Literal failures are dropped here; Brigadier records them along with the rest.
                if (!(child instanceof LiteralCommandNode)) {
                    errors.put(child, e);
                }
                continue;
            }
            childContext.withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead()) {
                reader.skip();
                result = parseNodes(child.getRedirect() != null ? child.getRedirect() : child, reader, childContext);
            } else {
                result = new ParseResults<>(childContext, reader, Map.of());
            }
            if (result.isComplete()) {
                return result;
            }
            partial.add(result);
        }
        return partial.stream().max(Comparator.comparingInt(r -> r.getReader().getCursor()))
            .orElseGet(() -> new ParseResults<>(context, original, errors));
    }

    private List<CommandNode<S>> orderedChildren(CommandNode<S> node, StringReader reader) {
        // As Brigadier does, a literal that names the next word hides the other children.
        String word = reader.getRemaining().split(" ", 2)[0];
        if (node.getChild(word) instanceof LiteralCommandNode<S> literal) {
            return List.of(literal);
        }
        List<CommandNode<S>> ordered = new ArrayList<>(node.getChildren());
        ordered.sort(Comparator.comparing(child -> !(child instanceof LiteralCommandNode))); // stable: literals first
        return ordered;
    }
}
