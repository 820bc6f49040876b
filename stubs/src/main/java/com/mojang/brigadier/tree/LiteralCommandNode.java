// Stand-in for Brigadier's LiteralCommandNode: a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() { return literal; }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int end = reader.getCursor() + literal.length();
        String input = reader.getString();
        if (!input.startsWith(literal, reader.getCursor()) || (end < input.length() && input.charAt(end) != ' '))
            throw new CommandSyntaxException("Expected literal " + literal, reader);
        // Only moves the cursor, unlike Brigadier, which also records the matched node and its
        // range in the context.
        reader.setCursor(end);
    }
}
