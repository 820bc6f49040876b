/*
 * When a mob of one of the listed hostile types joins a level whose f_46443_ flag is not set, this
 * handler reaches into Mob's target goal selector by reflection and adds three
 * nearest-attackable-target goals, one per soldier class. The reflected field is looked up once in
 * the static initializer and shared by every later event. If that lookup finds nothing, each event
 * returns before touching the mob. Exceptions from the lookup or from adding goals are swallowed,
 * so a failure leaves the mob with its usual targets.
 */
package com.lorvodex.event;

import com.lorvodex.entity.SoldierEntity;
import com.lorvodex.entity.SwatSoldierEntity;
import com.lorvodex.entity.WinterSoldierEntity;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lorvodex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MobTargetingHandler {

    // Mob's target selector, resolved once at class-init time; null if it could not be found.
    private static final Field TARGET_SELECTOR_FIELD;

    static {
        // found stays null unless Mob declares at least two GoalSelector fields; only then is one
        // made accessible and stored.
        Field found = null;
        try {
            // The second GoalSelector field declared in Mob is taken as the target selector.
            Field first = null;
            for (Field f : Mob.class.getDeclaredFields()) {
                if (f.getType() == GoalSelector.class) {
                    if (first != null) { found = f; break; }
                    first = f;
                }
            }
            if (found != null) found.setAccessible(true);
        } catch (Exception ignored) {}
        TARGET_SELECTOR_FIELD = found;
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        // Levels with the f_46443_ flag set are skipped, so goals are only added where that flag
        // is false.
        if (event.getLevel().f_46443_) return;

        // Entities that are not Mob instances, such as players or items, are ignored; the pattern
        // binding gives the cast mob used below.
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!isSoldierEnemy(mob))        return;
        // A failed reflective lookup turns every event into a no-op rather than throwing on each
        // spawn.
        if (TARGET_SELECTOR_FIELD == null) return;

        try {
            // The selector read here belongs to this mob only, so the added goals affect no other
            // mob.
            GoalSelector ts = (GoalSelector) TARGET_SELECTOR_FIELD.get(mob);
            // Priority 5: adds the soldier factions as targets for this mob.
            ts.m_25352_(5, new NearestAttackableTargetGoal<>(mob, SoldierEntity.class, false));
            // All three goals share priority 5, so no soldier faction is preferred over another by
            // priority.
            ts.m_25352_(5, new NearestAttackableTargetGoal<>(mob, WinterSoldierEntity.class, false));
            ts.m_25352_(5, new NearestAttackableTargetGoal<>(mob, SwatSoldierEntity.class, false));
        } catch (Exception ignored) {}
    }

    // The vanilla hostile mob types that should go after soldiers.
    private static boolean isSoldierEnemy(Entity entity) {
        // Subclasses of the listed classes match too. A mob of any unlisted type, for example one
        // not named here, returns false and keeps its usual targets.
        return entity instanceof Zombie
            || entity instanceof ZombifiedPiglin
            || entity instanceof Skeleton
            || entity instanceof WitherSkeleton
            || entity instanceof Stray
            || entity instanceof Spider
            || entity instanceof Slime
            || entity instanceof Ravager
            || entity instanceof Pillager
            || entity instanceof Ghast
            || entity instanceof Creeper
            || entity instanceof Witch
            || entity instanceof Vindicator
            || entity instanceof Vex
            || entity instanceof Zoglin
            || entity instanceof Phantom
            || entity instanceof PiglinBrute
            || entity instanceof Piglin;
    }
}
