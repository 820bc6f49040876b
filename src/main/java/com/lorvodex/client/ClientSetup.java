/*
 * Wires the mod's client-side pieces into Forge's mod event bus. During client setup it pairs four
 * menu types with factories that build their screens, and it registers a factory for the config
 * screen. When renderers are registered, it binds nine entity types to renderer constructors. Both
 * handlers are static and are found through the class annotation, which limits them to the client
 * distribution, so no instance of this class is ever created.
 */
package com.lorvodex.client;

import com.lorvodex.client.renderer.BodyguardLvl1Renderer;
import com.lorvodex.client.renderer.BodyguardLvl2Renderer;
import com.lorvodex.client.renderer.BodyguardLvl3Renderer;
import com.lorvodex.client.renderer.DesertCommanderRenderer;
import com.lorvodex.client.renderer.SoldierRenderer;
import com.lorvodex.client.renderer.SwatCommanderRenderer;
import com.lorvodex.client.renderer.SwatSoldierRenderer;
import com.lorvodex.client.renderer.WinterCommanderRenderer;
import com.lorvodex.client.renderer.WinterSoldierRenderer;
import com.lorvodex.client.screen.BodyguardConfigScreen;
import com.lorvodex.client.screen.BodyguardLvl1Screen;
import com.lorvodex.client.screen.BodyguardLvl2Screen;
import com.lorvodex.client.screen.BodyguardLvl3Screen;
import com.lorvodex.client.screen.BodyguardScreen;
import com.lorvodex.entity.ModEntities;
import com.lorvodex.menu.ModMenuTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "lorvodex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The screen and extension registrations are deferred with enqueueWork so they run on the
        // main thread, not on the parallel setup thread this handler may be called on.
        event.enqueueWork(() -> {
            // Each lambda receives the menu, the player inventory and the title, and it builds a
            // new screen on each call.
            MenuScreens.m_96206_(ModMenuTypes.BODYGUARD_MENU.get(),
                (menu, inv, title) -> new BodyguardScreen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.BODYGUARD_LVL1_MENU.get(),
                (menu, inv, title) -> new BodyguardLvl1Screen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.BODYGUARD_LVL2_MENU.get(),
                (menu, inv, title) -> new BodyguardLvl2Screen(menu, inv, title));
            MenuScreens.m_96206_(ModMenuTypes.BODYGUARD_LVL3_MENU.get(),
                (menu, inv, title) -> new BodyguardLvl3Screen(menu, inv, title));

            // Konfigurationsskärm för config-knappen i mod-listan
            ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                    (mc, parent) -> new BodyguardConfigScreen(parent))
            );
        });
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference serves as a provider that is later called with the context
        // this event supplies. Each entity type gets one renderer and so one model, which is why
        // the bodyguard models key their aim state by entity.
        event.registerEntityRenderer(ModEntities.SOLDIER.get(), SoldierRenderer::new);
        event.registerEntityRenderer(ModEntities.WINTER_SOLDIER.get(), WinterSoldierRenderer::new);
        event.registerEntityRenderer(ModEntities.SWAT_SOLDIER.get(), SwatSoldierRenderer::new);
        event.registerEntityRenderer(ModEntities.DESERT_COMMANDER.get(), DesertCommanderRenderer::new);
        event.registerEntityRenderer(ModEntities.WINTER_COMMANDER.get(), WinterCommanderRenderer::new);
        event.registerEntityRenderer(ModEntities.SWAT_COMMANDER.get(), SwatCommanderRenderer::new);
        event.registerEntityRenderer(ModEntities.BODYGUARD_LVL1.get(), BodyguardLvl1Renderer::new);
        event.registerEntityRenderer(ModEntities.BODYGUARD_LVL2.get(), BodyguardLvl2Renderer::new);
        event.registerEntityRenderer(ModEntities.BODYGUARD_LVL3.get(), BodyguardLvl3Renderer::new);
    }
}
