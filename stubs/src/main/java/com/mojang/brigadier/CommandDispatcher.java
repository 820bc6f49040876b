// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** How far a parse got: its context, where the reader stopped, and errors of children that failed there. */
    private record Parse<S>(CommandContext<S> context, int cursor, List<CommandSyntaxException> errors) {
        int badness(String input) {
            return (cursor < input.length() ? 2 : 0) + (errors.isEmpty() ? 0 : 1);
        }
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the literal to the root, merging it into an existing root child of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs one matched command; Brigadier also follows redirects and forks, which this stub cannot
     * express.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> rootContext = new CommandContext<>(source);
        Parse<S> parse = parseChildren(root, reader, rootContext);
        reader.setCursor(parse.cursor());
        if (reader.canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().get(0);
            // the root context comes back unchanged only when not even the first word matched
            throw new CommandSyntaxException(parse.context() == rootContext
                    ? "Unknown command" : "Incorrect argument for command", reader);
        }
        Command<S> command = parse.context().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown command", reader);
        return command.run(parse.context());
    }

    /** Tries each visible child of the node at the reader's cursor and returns the best parse. */
    private Parse<S> parseChildren(CommandNode<S> node, StringReader reader, CommandContext<S> contextSoFar) {
        String input = reader.getString();
        int start = reader.getCursor();
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : candidates(node, reader, contextSoFar.getSource())) {
            CommandContext<S> context = contextSoFar.copy();
            reader.setCursor(start);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data", reader);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            context.setCommand(child.getCommand());
            Parse<S> parse;
            if (reader.getCursor() + 1 < input.length()) {   // a space and at least one more character
                reader.skip();
                parse = parseChildren(child, reader, context);
            } else {
                parse = new Parse<>(context, reader.getCursor(), List.of());
            }
            if (best == null || parse.badness(input) < best.badness(input)) best = parse;
        }
        return best != null ? best : new Parse<>(contextSoFar, start, errors);
    }

    /** The visible literal named by the next word if there is one, otherwise the visible argument children. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        String input = reader.getString();
        int end = input.indexOf(' ', reader.getCursor());
        String word = input.substring(reader.getCursor(), end < 0 ? input.length() : end);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode) {
                if (child.getName().equals(word)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
