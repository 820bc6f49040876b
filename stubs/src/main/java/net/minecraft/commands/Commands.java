// Stand-in for Minecraft's Commands: the server's dispatcher, and running a player's chat command.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /**
     * Runs "/command ..." as the source. A syntax error reaches the sender in red, worded as the
     * game words it, with the place of the error on a second line.
     */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            String raw = e.getRawMessage();
            source.sendFailure(Component.m_237113_(raw.equals("Unknown command")
                    ? "Unknown or incomplete command, see below for error" : raw));
            if (e.getInput() != null) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                String before = (at > 10 ? "..." : "") + e.getInput().substring(Math.max(0, at - 10), at);
                source.sendFailure(Component.m_237113_(before + e.getInput().substring(at) + "<--[HERE]"));
            }
            return 0;
        } catch (RuntimeException e) {
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            // Rethrows after the message, whereas Minecraft logs the error and returns 0.
            throw e;
        }
    }
}
