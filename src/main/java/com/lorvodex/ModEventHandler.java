/*
 * Registers the mod's entity setup on the mod event bus. One handler supplies an attribute set for
 * each of nine custom entity types. The common-setup handler registers ground spawn placement for
 * six of them. Both handlers are static and found through the EventBusSubscriber annotation, so
 * nothing calls them directly. Each reads its entity types from ModEntities suppliers, which must
 * already be registered when these events fire. The three bodyguard types get attributes here but
 * no spawn placement.
 */
package com.lorvodex;

import com.lorvodex.entity.BodyguardEntity;
import com.lorvodex.entity.BodyguardLvl2Entity;
import com.lorvodex.entity.BodyguardLvl3Entity;
import com.lorvodex.entity.DesertCommanderEntity;
import com.lorvodex.entity.ModEntities;
import com.lorvodex.entity.SoldierEntity;
import com.lorvodex.entity.SwatCommanderEntity;
import com.lorvodex.entity.SwatSoldierEntity;
import com.lorvodex.entity.WinterCommanderEntity;
import com.lorvodex.entity.WinterSoldierEntity;

import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Both events handled here are posted on the mod bus, so the MOD bus setting is what lets these
 * static methods receive them.
 */
@Mod.EventBusSubscriber(modid = "lorvodex",
        bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEventHandler {

    @SubscribeEvent
    public static void onAttributeCreate(EntityAttributeCreationEvent event) {
        // Each type is paired with the createAttributes builder of its own class, passed through
        // m_22265_. A new entity type added to ModEntities needs its own line here as well.
        event.put(ModEntities.SOLDIER.get(), SoldierEntity.createAttributes().m_22265_());
        event.put(ModEntities.WINTER_SOLDIER.get(), WinterSoldierEntity.createAttributes().m_22265_());
        event.put(ModEntities.SWAT_SOLDIER.get(), SwatSoldierEntity.createAttributes().m_22265_());
        event.put(ModEntities.DESERT_COMMANDER.get(), DesertCommanderEntity.createAttributes().m_22265_());
        event.put(ModEntities.WINTER_COMMANDER.get(), WinterCommanderEntity.createAttributes().m_22265_());
        event.put(ModEntities.SWAT_COMMANDER.get(), SwatCommanderEntity.createAttributes().m_22265_());
        event.put(ModEntities.BODYGUARD_LVL1.get(), BodyguardEntity.createAttributes().m_22265_());
        event.put(ModEntities.BODYGUARD_LVL2.get(), BodyguardLvl2Entity.createAttributes().m_22265_());
        event.put(ModEntities.BODYGUARD_LVL3.get(), BodyguardLvl3Entity.createAttributes().m_22265_());
    }

    /** Register custom spawn predicates so natural spawning respects our entities. */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the body to run later on the main thread instead of inside the
        // parallel setup handler, so these registrations don't run alongside other mods' setup
        // work.
        event.enqueueWork(() -> {
            // Each call passes the ON_GROUND type, the MOTION_BLOCKING_NO_LEAVES heightmap and the
            // entity class's own static checkSpawnRules. Only the entity type and the rule method
            // differ between the calls.
            SpawnPlacements.m_21754_(ModEntities.SOLDIER.get(),
                    SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    SoldierEntity::checkSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.WINTER_SOLDIER.get(),
                    SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    WinterSoldierEntity::checkSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.SWAT_SOLDIER.get(),
                    SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    SwatSoldierEntity::checkSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.DESERT_COMMANDER.get(),
                    SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    DesertCommanderEntity::checkSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.WINTER_COMMANDER.get(),
                    SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    WinterCommanderEntity::checkSpawnRules);
            SpawnPlacements.m_21754_(ModEntities.SWAT_COMMANDER.get(),
                    SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    SwatCommanderEntity::checkSpawnRules);
        });
    }
}
