// Stand-in for Forge's ConfigScreenHandler: the extension point that gives a mod's config screen to the mods list.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    /** Makes the config screen from the game and the screen to return to. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {}
}
