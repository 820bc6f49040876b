/*
 * Declares the mod's nine entity types and queues each one on a single deferred register, so these
 * fields hold only handles until that register runs. Six types use MONSTER and three use MISC. All
 * nine share the same builder chain and size and numeric arguments, and differ only in
 * constructor, category and id.
 */
package com.lorvodex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static handles; loading this class adds all nine entries to ENTITIES in declaration
 * order.
 */
public class ModEntities {
    /**
     * Every type below is registered under the "lorvodex" namespace. Each RegistryObject
     * resolves only after this register has run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lorvodex");

    /**
     * ENTITIES must stay declared above this field, because static fields initialise in textual
     * order and calling register on a still-null field would throw at class load.
     */
    public static final RegistryObject<EntityType<SoldierEntity>> SOLDIER =
            ENTITIES.register("soldier", () ->
                    EntityType.Builder.<SoldierEntity>m_20704_(SoldierEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("soldier"));

    /**
     * The lambda is a supplier, so the builder chain runs when registration fires, not when this
     * field initialises. The same id string goes to register and to m_20712_.
     */
    public static final RegistryObject<EntityType<WinterSoldierEntity>> WINTER_SOLDIER =
            ENTITIES.register("winter_soldier", () ->
                    EntityType.Builder.<WinterSoldierEntity>m_20704_(WinterSoldierEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("winter_soldier"));

    /**
     * One register rejects duplicate names, so each new type needs its own unique id.
     */
    public static final RegistryObject<EntityType<SwatSoldierEntity>> SWAT_SOLDIER =
            ENTITIES.register("swat_soldier", () ->
                    EntityType.Builder.<SwatSoldierEntity>m_20704_(SwatSoldierEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("swat_soldier"));

    /**
     * Commanders use the soldiers' MONSTER category and dimensions; only constructor and id differ
     * here.
     */
    public static final RegistryObject<EntityType<DesertCommanderEntity>> DESERT_COMMANDER =
            ENTITIES.register("desert_commander", () ->
                    EntityType.Builder.<DesertCommanderEntity>m_20704_(DesertCommanderEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("desert_commander"));

    public static final RegistryObject<EntityType<WinterCommanderEntity>> WINTER_COMMANDER =
            ENTITIES.register("winter_commander", () ->
                    EntityType.Builder.<WinterCommanderEntity>m_20704_(WinterCommanderEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("winter_commander"));

    public static final RegistryObject<EntityType<SwatCommanderEntity>> SWAT_COMMANDER =
            ENTITIES.register("swat_commander", () ->
                    EntityType.Builder.<SwatCommanderEntity>m_20704_(SwatCommanderEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("swat_commander"));

    /**
     * Bodyguards switch to MobCategory.MISC, which is the only change to the chain.
     */
    public static final RegistryObject<EntityType<BodyguardLvl1Entity>> BODYGUARD_LVL1 =
            ENTITIES.register("bodyguard_lvl1", () ->
                    EntityType.Builder.<BodyguardLvl1Entity>m_20704_(BodyguardLvl1Entity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("bodyguard_lvl1"));

    public static final RegistryObject<EntityType<BodyguardLvl2Entity>> BODYGUARD_LVL2 =
            ENTITIES.register("bodyguard_lvl2", () ->
                    EntityType.Builder.<BodyguardLvl2Entity>m_20704_(BodyguardLvl2Entity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("bodyguard_lvl2"));

    /**
     * Each bodyguard level is a separate type with its own class, so another level needs both a
     * new field like this and a new entity class.
     */
    public static final RegistryObject<EntityType<BodyguardLvl3Entity>> BODYGUARD_LVL3 =
            ENTITIES.register("bodyguard_lvl3", () ->
                    EntityType.Builder.<BodyguardLvl3Entity>m_20704_(BodyguardLvl3Entity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.8f)
                            .m_20702_(8)
                            .m_20712_("bodyguard_lvl3"));
}
