/*
 * Registers an operator-only in-game command that reads and changes three settings held in
 * MilitaryBaseConfig and reports the results in the sender's chat. The bare command lists every
 * setting through showAll. Each setting name without an argument prints its current value through
 * show. With a value it writes that value to the config entry and confirms through set. All output
 * goes through msg, and every handler returns 1 as its result count.
 */
package com.lorvodex;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Simple ops-only config editor — read/set the most useful settings in-game
 * through {@link MilitaryBaseConfig}.
 *
 *   /config                         list all settings + current values
 *   /config maxFollowing [n]        get or set the max-following cap
 *   /config maxOwned [n]            get or set the max-owned cap
 *   /config infiniteAmmo [true|false] get or set static-bodyguard infinite ammo
 */
@Mod.EventBusSubscriber(modid = "lorvodex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ConfigCommand {

    /**
     * Runs on the Forge event bus when commands are registered, so the whole command tree is
     * rebuilt from this one method each time.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The argument bounds are checked by Brigadier's parser, so a value such as 0 or 101 for
        // maxFollowing is rejected before any executes lambda runs. The range hints printed by
        // showAll repeat these bounds, so change both together.
        event.getDispatcher().register(
                Commands.<CommandSourceStack>m_82127_("config")
                        .requires(src -> src.m_6761_(2))   // ops only
                        // no-arg → show everything
                        .executes(ctx -> { showAll(ctx.getSource()); return 1; })
                        // maxFollowing [n]
                        .then(Commands.<CommandSourceStack>m_82127_("maxFollowing")
                                .executes(ctx -> show(ctx.getSource(), "maxFollowing",
                                        MilitaryBaseConfig.MAX_FOLLOWING_BODYGUARDS.get()))
                                .then(Commands.m_82129_("value",
                                        IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> {
                                            int v = IntegerArgumentType.getInteger(ctx, "value");
                                            // The value is written to the config entry before the
                                            // reply is sent, and the reply echoes v itself rather
                                            // than reading the entry back.
                                            MilitaryBaseConfig.MAX_FOLLOWING_BODYGUARDS.set(v);
                                            return set(ctx.getSource(), "maxFollowing", v);
                                        })))
                        // maxOwned [n]
                        .then(Commands.<CommandSourceStack>m_82127_("maxOwned")
                                .executes(ctx -> show(ctx.getSource(), "maxOwned",
                                        MilitaryBaseConfig.MAX_OWNED_BODYGUARDS.get()))
                                .then(Commands.m_82129_("value",
                                        IntegerArgumentType.integer(1, 100000))
                                        .executes(ctx -> {
                                            // maxOwned allows 1-100000, and nothing here compares
                                            // it with maxFollowing, so maxFollowing 50 with
                                            // maxOwned 10 is accepted.
                                            int v = IntegerArgumentType.getInteger(ctx, "value");
                                            MilitaryBaseConfig.MAX_OWNED_BODYGUARDS.set(v);
                                            return set(ctx.getSource(), "maxOwned", v);
                                        })))
                        // infiniteAmmo [true|false]
                        .then(Commands.<CommandSourceStack>m_82127_("infiniteAmmo")
                                .executes(ctx -> show(ctx.getSource(), "infiniteAmmo",
                                        MilitaryBaseConfig.STATIC_MODE_INFINITE_AMMO.get()))
                                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // BoolArgumentType accepts only the words true or
                                            // false, so other text fails to parse and never
                                            // reaches this setter.
                                            boolean v = BoolArgumentType.getBool(ctx, "value");
                                            MilitaryBaseConfig.STATIC_MODE_INFINITE_AMMO.set(v);
                                            return set(ctx.getSource(), "infiniteAmmo", v);
                                        })))
        );
    }

    /**
     * Prints a header, one line per setting with its current value and range hint, and a usage
     * line, reading each config entry fresh on every call.
     */
    private static void showAll(CommandSourceStack src) {
        msg(src, ChatFormatting.AQUA + "[SBW] Biome Soldiers — settings");
        msg(src, ChatFormatting.YELLOW + "  maxFollowing " + ChatFormatting.WHITE
                + MilitaryBaseConfig.MAX_FOLLOWING_BODYGUARDS.get()
                + ChatFormatting.GRAY + "  (bodyguards that can follow at once, 1-100)");
        msg(src, ChatFormatting.YELLOW + "  maxOwned " + ChatFormatting.WHITE
                + MilitaryBaseConfig.MAX_OWNED_BODYGUARDS.get()
                + ChatFormatting.GRAY + "  (total bodyguards a player can own, 1-100000)");
        msg(src, ChatFormatting.YELLOW + "  infiniteAmmo " + ChatFormatting.WHITE
                + MilitaryBaseConfig.STATIC_MODE_INFINITE_AMMO.get()
                + ChatFormatting.GRAY + "  (static bodyguards never use ammo)");
        msg(src, ChatFormatting.GRAY + "Change with: " + ChatFormatting.WHITE + "/config <setting> <value>");
    }

    /**
     * Taking value as Object lets int and boolean settings share this helper, because string
     * concatenation renders either, for example "maxFollowing 5". Returning 1 lets the executes
     * lambdas return its result directly.
     */
    private static int show(CommandSourceStack src, String name, Object value) {
        msg(src, ChatFormatting.YELLOW + name + " " + ChatFormatting.WHITE + value);
        return 1;
    }

    /**
     * Mirrors show with a green prefix, for example "Set maxOwned = 200", and likewise returns 1
     * for the executes lambda.
     */
    private static int set(CommandSourceStack src, String name, Object value) {
        msg(src, ChatFormatting.GREEN + "Set " + name + " = " + value);
        return 1;
    }

    private static void msg(CommandSourceStack src, String text) {
        // The component is built once, so the supplier below hands back that same instance instead
        // of rebuilding the text.
        Component c = Component.m_237113_(text);
        src.m_288197_(() -> c, false);   // sendSuccess(Supplier, false)
    }
}
