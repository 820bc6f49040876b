// Stand-in for the Superb Warfare mod: registers its guns, ammo, bullet and vehicle under superbwarfare.
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.entity.vehicle.CarEntity;
import com.atsuishio.superbwarfare.item.gun.GunItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("superbwarfare")
public class SuperbWarfare {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "superbwarfare");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "superbwarfare");

    public static final RegistryObject<EntityType<ProjectileEntity>> PROJECTILE = ENTITIES.register("projectile",
            () -> EntityType.Builder.<ProjectileEntity>m_20704_(ProjectileEntity::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20712_("projectile"));
    public static final RegistryObject<EntityType<CarEntity>> CAR = ENTITIES.register("car",
            () -> EntityType.Builder.<CarEntity>m_20704_(CarEntity::new, MobCategory.MISC).m_20699_(2.0F, 1.5F).m_20712_("car"));

    static {
        // gun id and damage per shot
        Object[][] guns = {{"qbz_95", 8.5F}, {"m_4", 8F}, {"hk_416", 8F}, {"qbz_191", 8.5F}, {"mp_5", 6.5F},
                {"vector", 6F}, {"glock_17", 5.5F}, {"glock_18", 5.5F}, {"mp_443", 5.5F}, {"m_1911", 9.5F},
                {"trachelium", 24F}, {"sks", 10.5F}, {"ak_47", 9F}, {"ak_12", 8.25F}, {"mk_14", 12F}};
        for (Object[] g : guns) ITEMS.register((String) g[0], () -> new GunItem((Float) g[1]));
        ITEMS.register("rifle_ammo", () -> new Item(new Item.Properties()));
        ITEMS.register("handgun_ammo", () -> new Item(new Item.Properties()));
    }

    public SuperbWarfare() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }
}
