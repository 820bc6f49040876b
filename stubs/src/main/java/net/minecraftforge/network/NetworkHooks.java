// Stand-in for Forge's NetworkHooks.openScreen: opens a menu on the server and, with the extra data, on the client.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.fml.ModLoader;

public final class NetworkHooks {
    private static int nextContainerId;

    private NetworkHooks() {}

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (player.containerMenu != null) player.containerMenu.m_6877_(player);
        // Shared and never wraps; Forge uses each player's counter, cycling 1 to 100.
        int id = ++nextContainerId;
        AbstractContainerMenu menu = provider.m_7208_(id, player.getInventory(), player);
        if (menu == null) return;
        player.containerMenu = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf();
        extraData.accept(buf);
        player.openedMenuData = buf;
        player.openedMenuTitle = provider.m_5446_();
        // The client builds its own menu from the type and the data sent, and opens its screen.
        if (ModLoader.CLIENT) {
            FriendlyByteBuf clientBuf = new FriendlyByteBuf();
            extraData.accept(clientBuf);
            Minecraft.m_91087_().openMenu(menu.getType(), id, player.getInventory(), clientBuf, player.openedMenuTitle);
        }
    }
}
