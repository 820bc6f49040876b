// Stand-in for Minecraft's Bootstrap: registers the vanilla items, entity types and their attributes.
package net.minecraft.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    /**
     * Registers only the entity types listed here; Minecraft's bootstrap registers every vanilla
     * entity type.
     */
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Items.bootstrap();
        Blocks.BY_NAME.size();
        ServerPlayer.TYPE = register("player", EntityType.Builder.<ServerPlayer>m_20704_((t, l) -> null, MobCategory.MISC));
        DefaultAttributes.put(ServerPlayer.TYPE, Player.createAttributes().m_22265_());
        ItemEntity.TYPE = register("item", EntityType.Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
        Arrow.TYPE = register("arrow", EntityType.Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
        monster("zombie", Zombie::new, 20, 3, 0.23);
        monster("zombified_piglin", ZombifiedPiglin::new, 20, 5, 0.23);
        monster("skeleton", Skeleton::new, 20, 2, 0.25);
        monster("wither_skeleton", WitherSkeleton::new, 20, 4, 0.25);
        monster("stray", Stray::new, 20, 2, 0.25);
        monster("spider", Spider::new, 16, 2, 0.3);
        monster("cave_spider", CaveSpider::new, 12, 2, 0.3);
        monster("slime", Slime::new, 16, 2, 0.3);
        monster("magma_cube", MagmaCube::new, 16, 3, 0.2);
        monster("ravager", Ravager::new, 100, 12, 0.3);
        monster("pillager", Pillager::new, 24, 5, 0.35);
        monster("vindicator", Vindicator::new, 24, 5, 0.35);
        monster("evoker", Evoker::new, 24, 2, 0.5);
        monster("witch", Witch::new, 26, 2, 0.25);
        monster("vex", Vex::new, 14, 4, 0.3);
        monster("ghast", Ghast::new, 10, 2, 0.3);
        monster("blaze", Blaze::new, 20, 6, 0.23);
        monster("creeper", Creeper::new, 20, 2, 0.25);
        monster("enderman", EnderMan::new, 40, 7, 0.3);
        monster("endermite", Endermite::new, 8, 2, 0.25);
        monster("silverfish", Silverfish::new, 8, 1, 0.25);
        monster("shulker", Shulker::new, 30, 2, 0.0);
        monster("phantom", Phantom::new, 20, 2, 0.3);
        monster("zoglin", Zoglin::new, 40, 6, 0.25);
        monster("piglin", Piglin::new, 16, 5, 0.35);
        monster("piglin_brute", PiglinBrute::new, 50, 7, 0.35);
    }

    private static <T extends Monster> void monster(String name, EntityType.EntityFactory<T> factory,
                                                    double health, double damage, double speed) {
        EntityType<T> type = register(name, EntityType.Builder.m_20704_(factory, MobCategory.MONSTER));
        DefaultAttributes.put(type, Monster.m_33035_().m_22268_(Attributes.f_22276_, health)
                .m_22268_(Attributes.f_22281_, damage).m_22268_(Attributes.f_22279_, speed).m_22265_());
    }

    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(name), type);
        return type;
    }
}
