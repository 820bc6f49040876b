// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which op level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permission) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permission = permission;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return entity; }

    /** sendSuccess: to the sender; when broadcast, also to the other ops, greyed as "[Name: message]". */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        send(text);
        // No game rules are checked here, unlike Minecraft, which consults sendCommandFeedback and
        // logAdminCommands before sending and broadcasting.
        if (!broadcastToOps) return;
        String name = entity == null ? "Server" : entity.m_7755_().getString();
        for (ServerPlayer p : server.m_6846_().getPlayers()) {
            // Minecraft sends this line as a translated grey italic message, not plain text behind
            // a colour code.
            if (p != entity && p.m_20310_(2))
                p.m_213846_(Component.m_237113_(ChatFormatting.GRAY + "[" + name + ": " + text.getString() + "]"));
        }
    }

    public void sendFailure(Component message) {
        send(Component.m_237113_(ChatFormatting.RED + message.getString()));
    }

    private void send(Component text) {
        if (entity instanceof ServerPlayer p) p.m_213846_(text);
        else server.log(text.getString());
    }
}
