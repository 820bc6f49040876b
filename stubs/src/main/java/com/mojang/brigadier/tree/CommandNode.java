// Stand-in for Brigadier's CommandNode: a command-tree node with children, an optional command and a requirement.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Consumes this node's part of the input, recording any value in the context. */
    public abstract void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /** Adds a child; a child with the same name is merged: a non-null command replaces the old one
     *  (the first requirement stays), and grandchildren merge recursively. */
    public void addChild(CommandNode<S> node) {
        // Brigadier throws UnsupportedOperationException for a RootCommandNode child; this stub
        // accepts one.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
    }
}
