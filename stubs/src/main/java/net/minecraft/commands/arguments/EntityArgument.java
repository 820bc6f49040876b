// Stand-in for Minecraft's EntityArgument: a player argument given by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a name is read; Minecraft also takes selectors and UUIDs.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected name or UUID", reader);
        return name;
    }

    /** getPlayer: the online player of that name */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getServer().m_6846_().m_11255_(ctx.getArgument(name, String.class));
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
