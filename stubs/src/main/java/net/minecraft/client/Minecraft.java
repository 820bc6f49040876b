// Stand-in for Minecraft's client: its view of the level, the open screen, the entity renderers and the mods list.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The GUI size the screens are opened at. */
    public static final int WIDTH = 427, HEIGHT = 240;

    /** level: in this one-process host, the server's level the player is in */
    public Level f_91073_;
    public final Font font = new Font();
    public Screen screen;
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** setScreen: opens the screen at the GUI size (null closes it) */
    public void m_91152_(Screen next) {
        // Null just closes here; Minecraft first calls removed() on the old screen and turns null
        // into the title screen with no level, or the death screen for a dead player.
        screen = next;
        // Minecraft inits at the window's scaled GUI size, not a fixed one.
        if (next != null) next.init(this, WIDTH, HEIGHT);
    }

    /** What the open screen draws, the mouse at the top-left corner. */
    public GuiGraphics renderScreen() {
        GuiGraphics g = new GuiGraphics();
        if (screen != null) screen.m_88315_(g, 0, 0, 1.0f);
        return g;
    }

    /** A menu opened by the server: the client builds its own from the type and opens its screen. */
    public void openMenu(MenuType<?> type, int containerId, Inventory inventory, FriendlyByteBuf data, Component title) {
        AbstractContainerMenu menu = type.create(containerId, inventory, data);
        m_91152_(MenuScreens.create(menu, inventory, title));
    }

    /** The mods list's config button for a mod: its ConfigScreenFactory, with the mods list as parent. */
    public boolean openModConfig(String modId) {
        Screen modsList = new Screen(Component.m_237113_("Mods")) {};
        m_91152_(modsList);
        Supplier<?> point = ModLoadingContext.EXTENSIONS.getOrDefault(modId, Map.of()).get(ConfigScreenHandler.ConfigScreenFactory.class);
        if (point == null) return false;
        m_91152_(((ConfigScreenHandler.ConfigScreenFactory) point.get()).screenFunction().apply(this, modsList));
        return true;
    }

    public <T extends Entity> void registerRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    /** The renderer for an entity's type, built once through its provider; null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T> getRenderer(T entity) {
        EntityRendererProvider<T> provider = (EntityRendererProvider<T>) providers.get(entity.m_6095_());
        if (provider == null) return null;
        return (EntityRenderer<T>) renderers.computeIfAbsent(entity.m_6095_(),
                t -> provider.create(new EntityRendererProvider.Context()));
    }

    /** One frame of an entity: what its renderer did, or null when it has none. */
    public <T extends Entity> EntityRenderer.Frame renderEntity(T entity, float partialTick) {
        EntityRenderer<T> renderer = getRenderer(entity);
        return renderer == null ? null : renderer.render(entity, partialTick);
    }

    /** Whether a resource is really on the classpath, under assets/<namespace>/<path>. */
    public static boolean hasResource(ResourceLocation id) {
        return Minecraft.class.getClassLoader().getResource("assets/" + id.m_135827_() + "/" + id.m_135815_()) != null;
    }
}
