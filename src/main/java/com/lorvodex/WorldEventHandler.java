/*
 * Handles Forge events and registers commands for bodyguard entities, protected zones and hostile
 * mob targeting. The hurt event drives two things: wear on a bodyguard's armor, and a record of
 * the last hit each player scored with one named projectile class. Spawn-egg use is limited by an
 * ownership count, and the player who used the egg is stored in a static field. The /bodyguard and
 * /zone command trees act on bodyguards found in an area around the player and on ZoneSavedData.
 * Deleting a zone needs a second call within 30 seconds, tracked per player in a map. When listed
 * vanilla hostile mobs join a level, target goals are added to a GoalSelector that is read
 * reflectively from Mob.
 */
package com.lorvodex;

import com.lorvodex.entity.BodyguardEntity;
import com.lorvodex.entity.ModEntities;
import com.lorvodex.zone.ZoneSavedData;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lorvodex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldEventHandler {

    /** Temporarily stores the player UUID who right-clicked a Bodyguard spawn egg. */
    @Nullable
    public static UUID pendingBodyguardOwner = null;

    /**
     * Tracks pending zone-delete confirmations per player.
     * Value = {targetZoneId, expiryMs}. Removed on confirmation.
     */
    private static final Map<UUID, long[]> pendingDeleteConfirm = new HashMap<>();

    /**
     * Bullet-hit tracking: the entity each player's bullet last hit, and when.
     */
    public static final Map<UUID, LivingEntity> SBW_GUN_LAST_HIT      = new HashMap<>();
    /**
     * Both maps are keyed by the shooter's m_20148_ UUID and are written together in onLivingHurt,
     * so a key in one has a matching key in the other. The time is epoch milliseconds. This class
     * only puts entries and never removes them.
     */
    public static final Map<UUID, Long>         SBW_GUN_LAST_HIT_TIME = new HashMap<>();

    /** Resolved once via reflection: the private GoalSelector targetSelector field in Mob. */
    private static Field MB_TARGET_SELECTOR;
    static {
        // Takes the second field of exact type GoalSelector in the array that getDeclaredFields
        // returns, skipping the first. If fewer than two such fields exist or reflection throws,
        // MB_TARGET_SELECTOR stays null, targetSelectorOf returns null, and onEntityJoin adds no
        // goals.
        try {
            Field first = null;
            for (Field f : Mob.class.getDeclaredFields()) {
                if (f.getType() == GoalSelector.class) {
                    if (first != null) { // second GoalSelector field = targetSelector
                        // Only the chosen field is made accessible, so that later get calls on it
                        // succeed even though it is private.
                        f.setAccessible(true);
                        MB_TARGET_SELECTOR = f;
                        break;
                    }
                    first = f;
                }
            }
        } catch (Exception ignored) {}
    }

    // ===== BODYGUARD ARMOR DURABILITY =====

    @SubscribeEvent
    public static void onLivingHurtBodyguard(LivingHurtEvent event) {
        // The config toggle is checked first, so the whole handler does nothing while armor
        // durability is disabled.
        if (!MilitaryBaseConfig.BODYGUARD_ARMOR_DURABILITY.get()) return;
        // Returns when the entity's level reports m_5776_() as true; onLivingHurt and onEntityJoin
        // open with the same check.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof BodyguardEntity bodyguard)) return;
        float damage = event.getAmount();
        // Zero or negative damage leaves all armor untouched.
        if (damage <= 0) return;
        EquipmentSlot[] armorSlots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Index i both picks the equipment slot for the break callback and offsets from
        // SLOT_HELMET, so the four inventory slots must run head, chest, legs, feet in that order
        // starting at SLOT_HELMET.
        for (int i = 0; i < armorSlots.length; i++) {
            EquipmentSlot slot = armorSlots[i];
            // The piece in the inventory (SLOT_HELMET..SLOT_BOOTS) is worn; the equipment slot only mirrors it.
            ItemStack armor = bodyguard.getInventory().m_8020_(BodyguardEntity.SLOT_HELMET + i);
            // A piece is worn down only when it passes the m_41619_ check and its item is an
            // ArmorItem; other items in these slots are skipped.
            if (!armor.m_41619_() && armor.m_41720_() instanceof ArmorItem) {
                // Each piece loses a quarter of the damage, rounded down, but at least 1. For
                // example, damage 3.5 gives (int)0.875 = 0, raised to 1; damage 10 gives 2; damage
                // 22 gives 5. Every worn piece takes the same amount on one hit.
                int dmg = Math.max(1, (int)(damage / 4));
                // When the piece breaks, the callback fires the break effect for the slot it came
                // from.
                armor.m_41622_(dmg, bodyguard, living -> living.m_21166_(slot));
            }
        }
    }

    // ===== BULLET HIT TRACKING =====

    /**
     * Records the last entity hit by an SWB bullet fired by a player, together with the hit time.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Same level check as the other handlers; nothing is recorded when it is true.
        if (event.getEntity().m_9236_().m_5776_()) return;

        DamageSource src = event.getSource();
        Entity direct   = src.m_7640_();
        Entity indirect = src.m_7639_();

        // Must be an SBW bullet
        if (direct == null) return;
        // The bullet is matched by comparing its runtime class name with a fixed string, which
        // needs no compile-time reference to that class. Subclasses with other names do not match.
        if (!direct.getClass().getName().equals(
                "com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity")) return;

        // Resolve attacker (indirect entity, or the projectile's owner)
        Player shooter = null;
        // The m_7639_ entity wins when it is a Player; otherwise the projectile's m_19749_ result
        // is tested. Hits that resolve to no player are not recorded.
        if (indirect instanceof Player p) shooter = p;
        else if (direct instanceof Projectile proj && proj.m_19749_() instanceof Player p) shooter = p;
        if (shooter == null) return;

        LivingEntity target = event.getEntity();
        // A new hit overwrites the previous entry for the same shooter, so at most one target and
        // one time are kept per player. The target reference is held until it is replaced.
        SBW_GUN_LAST_HIT.put(shooter.m_20148_(), target);
        SBW_GUN_LAST_HIT_TIME.put(shooter.m_20148_(), System.currentTimeMillis());
    }

    // ===== BODYGUARD OWNERSHIP LIMIT =====

    /** Enforces the owned-bodyguard limit and remembers which player used a Bodyguard spawn egg. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Returns when the level's f_46443_ flag is set, before any spawn-egg checks.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getItemStack().m_41720_() instanceof ForgeSpawnEggItem egg)) return;
        // The egg resolves its EntityType from the stack's m_41783_ data. Only the three bodyguard
        // levels go on; any other egg passes through with the event left unchanged.
        EntityType<?> eggType = egg.m_43228_(event.getItemStack().m_41783_());
        if (eggType != ModEntities.BODYGUARD_LVL1.get()
                && eggType != ModEntities.BODYGUARD_LVL2.get()
                && eggType != ModEntities.BODYGUARD_LVL3.get()) return;

        int maxOwned = MilitaryBaseConfig.MAX_OWNED_BODYGUARDS.get();
        UUID pUUID = event.getEntity().m_20148_();
        ServerLevel sl = (ServerLevel) event.getEntity().m_9236_();
        // Counts this player's bodyguards only inside a box 4000 wide, 2000 tall and 4000 deep,
        // centred on the player in the current level. For a player at x=100 the box spans x -1900
        // to 2100. Bodyguards outside it or in other levels are not counted.
        long owned = sl.m_6443_(BodyguardEntity.class,
                new AABB(event.getEntity().m_20185_() - 2000, event.getEntity().m_20186_() - 1000, event.getEntity().m_20189_() - 2000,
                         event.getEntity().m_20185_() + 2000, event.getEntity().m_20186_() + 1000, event.getEntity().m_20189_() + 2000),
                bg -> pUUID.equals(bg.getOwnerUUID())).size();

        // With a limit of 3 and 3 owned bodyguards found, the player gets the red message and the
        // interaction is canceled. A limit of 0 blocks every bodyguard egg.
        if (owned >= maxOwned) {
            event.getEntity().m_5661_(
                    net.minecraft.network.chat.Component.m_237113_(
                            ChatFormatting.RED + "You've reached the maximum number of owned bodyguards ("
                                    + maxOwned + ")!"), true);
            event.setCanceled(true);
            return;
        }

        // Set only when the use is allowed. It is a single static field, so each allowed egg use
        // by any player overwrites the last value, and nothing in this class clears it.
        pendingBodyguardOwner = pUUID;
    }

    // ===== COMMANDS =====

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Builds /bodyguard with two branches: stop, and follow move <formation>.
        event.getDispatcher().register(
                Commands.m_82127_("bodyguard")
                        .then(Commands.m_82127_("stop")
                                .executes(ctx -> {
                                    ServerPlayer player;
                                    // If m_81375_ throws, the command returns 0 without any
                                    // message; each player-only command below does the same.
                                    try { player = ctx.getSource().m_81375_(); }
                                    catch (Exception e) { return 0; }
                                    UUID pUUID = player.m_20148_();
                                    ServerLevel sl = ctx.getSource().m_81372_();
                                    // Matches only bodyguards owned by the caller that are in
                                    // follow mode and whose m_5448_ result is non-null. The search
                                    // area is the one m_82377_(1000, 500, 1000) returns from the
                                    // player's m_20191_ box.
                                    List<BodyguardEntity> active = sl.m_6443_(BodyguardEntity.class,
                                            player.m_20191_().m_82377_(1000, 500, 1000),
                                            bg -> pUUID.equals(bg.getOwnerUUID())
                                                    && bg.isInFollowMode()
                                                    && bg.m_5448_() != null);
                                    // When no bodyguard matches, the result is 0 and nothing is
                                    // changed.
                                    if (active.isEmpty()) {
                                        ctx.getSource().m_288197_(
                                                () -> net.minecraft.network.chat.Component.m_237113_(
                                                        ChatFormatting.YELLOW + "No bodyguards are currently attacking anything."),
                                                false);
                                        return 0;
                                    }
                                    // Each match gets m_6710_(null) and then setFollowMode. The
                                    // returned count is the command result, so 0 means none was
                                    // stopped.
                                    active.forEach(bg -> { bg.m_6710_(null); bg.setFollowMode(); });
                                    ctx.getSource().m_288197_(
                                            () -> net.minecraft.network.chat.Component.m_237113_(
                                                    ChatFormatting.GREEN.toString() + active.size()
                                                            + " bodyguard(s) stopped and are now following you."),
                                            false);
                                    return active.size();
                                })
                        )
                        .then(Commands.m_82127_("follow")
                                .then(Commands.m_82127_("move")
                                        .then(Commands.m_82129_("formation", IntegerArgumentType.integer(1, 3))
                                                .executes(ctx -> {
                                                    ServerPlayer player;
                                                    try { player = ctx.getSource().m_81375_(); }
                                                    catch (Exception e) { return 0; }
                                                    // The parser already limits formation to 1 through
                                                    // 3, so the name chosen below needs no other case.
                                                    int formation = IntegerArgumentType.getInteger(ctx, "formation");
                                                    UUID pUUID = player.m_20148_();
                                                    ServerLevel sl = ctx.getSource().m_81372_();
                                                    // Unlike stop, there is no target condition: every
                                                    // owned bodyguard in follow mode within the same
                                                    // area is updated.
                                                    List<BodyguardEntity> following = sl.m_6443_(BodyguardEntity.class,
                                                            player.m_20191_().m_82377_(1000, 500, 1000),
                                                            bg -> pUUID.equals(bg.getOwnerUUID())
                                                                    && bg.isInFollowMode());
                                                    if (following.isEmpty()) {
                                                        ctx.getSource().m_288197_(
                                                                () -> net.minecraft.network.chat.Component.m_237113_(
                                                                        ChatFormatting.YELLOW + "No following bodyguards found nearby."),
                                                                false);
                                                        return 0;
                                                    }
                                                    following.forEach(bg -> bg.setFollowFormation(formation));
                                                    // 1 maps to V-formation and 2 to Side escort; any
                                                    // other value, which can only be 3 here, maps to
                                                    // Loose cluster.
                                                    String name = formation == 1 ? "V-formation"
                                                            : formation == 2 ? "Side escort"
                                                            : "Loose cluster";
                                                    ctx.getSource().m_288197_(
                                                            () -> net.minecraft.network.chat.Component.m_237113_(
                                                                    ChatFormatting.GREEN + "Formation " + formation
                                                                            + " (" + name + ") — "
                                                                            + following.size() + " bodyguard(s) updated."),
                                                            false);
                                                    // Returns the formation number instead of the count,
                                                    // so the command result is 1 to 3 whenever at least
                                                    // one bodyguard was updated.
                                                    return formation;
                                                })
                                        )
                                )
                        )
        );

        // Builds /zone with trust, untrust, delete, its alias del, and give, which requires
        // permission level 2.
        event.getDispatcher().register(
                Commands.m_82127_("zone")
                        // /zone trust <player>  — allows another player to build in your zone
                        .then(Commands.m_82127_("trust")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer sp;
                                            try { sp = ctx.getSource().m_81375_(); }
                                            catch (Exception e) { return 0; }
                                            String  targetName = StringArgumentType.getString(ctx, "player");
                                            UUID    spUUID     = sp.m_20148_();
                                            // Zone data comes from the executor's m_284548_
                                            // result, so each zone command acts only on that
                                            // level's zones.
                                            ZoneSavedData data = ZoneSavedData.getOrCreate(sp.m_284548_());

                                            // Find the zone the executor is standing in (owner or admin)
                                            com.lorvodex.zone.ProtectedZone zone
                                                    = data.getZoneAt(sp.m_20183_(), spUUID);
                                            // The first lookup matches a zone at the player's
                                            // block position using their UUID. Only when that
                                            // finds nothing and m_20310_(2) passes does it fall
                                            // back to any zone at that position. Untrust and
                                            // runZoneDelete use the same two steps.
                                            if (zone == null && sp.m_20310_(2)) {
                                                zone = data.getAnyZoneAt(sp.m_20183_());
                                            }
                                            if (zone == null) {
                                                ctx.getSource().m_288197_(
                                                        () -> net.minecraft.network.chat.Component.m_237113_(
                                                                ChatFormatting.RED
                                                                        + "You are not standing inside your own zone."), false);
                                                return 0;
                                            }

                                            // Resolve target player UUID (may be offline)
                                            ServerPlayer trustTarget = sp.m_20194_().m_6846_().m_11255_(targetName);
                                            UUID trustUUID = trustTarget != null ? trustTarget.m_20148_() : null;
                                            if (trustUUID == null) {
                                                // When the name is not online, the profile cache is
                                                // searched by name. A player known to that cache can
                                                // be trusted while offline; a name found in neither
                                                // place gives the not-found message.
                                                GameProfile profile = sp.m_20194_().m_129927_().m_10996_(targetName).orElse(null);
                                                if (profile != null) trustUUID = profile.getId();
                                            }
                                            if (trustUUID == null) {
                                                ctx.getSource().m_288197_(
                                                        () -> net.minecraft.network.chat.Component.m_237113_(
                                                                ChatFormatting.RED + "Player '" + targetName + "' not found."), false);
                                                return 0;
                                            }
                                            // The check compares against the executor's UUID and
                                            // refuses the change before the zone data is touched.
                                            if (trustUUID.equals(spUUID)) {
                                                ctx.getSource().m_288197_(
                                                        () -> net.minecraft.network.chat.Component.m_237113_(
                                                                ChatFormatting.RED + "You already own this zone."), false);
                                                return 0;
                                            }

                                            // The typed name is shown in the message as entered;
                                            // only the resolved UUID is passed to the zone data.
                                            data.trustPlayer(zone.id, trustUUID);
                                            Component trusted = Component.m_237113_(
                                                    ChatFormatting.GREEN + "'" + targetName
                                                            + "' can now build in zone #" + zone.id + ".");
                                            ctx.getSource().m_288197_(() -> trusted, false);
                                            // Trust returns 1 on success and 0 on each failure
                                            // path, and untrust follows the same pattern.
                                            return 1;
                                        })
                                )
                        )
                        // /zone untrust <player>  — removes a player from the trusted list
                        .then(Commands.m_82127_("untrust")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer sp;
                                            try { sp = ctx.getSource().m_81375_(); }
                                            catch (Exception e) { return 0; }
                                            String  targetName = StringArgumentType.getString(ctx, "player");
                                            UUID    spUUID     = sp.m_20148_();
                                            ZoneSavedData data = ZoneSavedData.getOrCreate(sp.m_284548_());

                                            com.lorvodex.zone.ProtectedZone zone
                                                    = data.getZoneAt(sp.m_20183_(), spUUID);
                                            if (zone == null && sp.m_20310_(2)) {
                                                zone = data.getAnyZoneAt(sp.m_20183_());
                                            }
                                            if (zone == null) {
                                                ctx.getSource().m_288197_(
                                                        () -> net.minecraft.network.chat.Component.m_237113_(
                                                                ChatFormatting.RED
                                                                        + "You are not standing inside your own zone."), false);
                                                return 0;
                                            }

                                            // Prefer the online player, then the profile cache
                                            GameProfile profile = sp.m_20194_().m_129927_().m_10996_(targetName).orElse(null);
                                            UUID trustUUID = null;
                                            ServerPlayer trustTarget = sp.m_20194_().m_6846_().m_11255_(targetName);
                                            if (trustTarget != null) trustUUID = trustTarget.m_20148_();
                                            // There is no self check here, unlike trust, so the
                                            // executor's own UUID can reach untrustPlayer.
                                            if (trustUUID == null && profile != null) trustUUID = profile.getId();
                                            if (trustUUID == null) {
                                                ctx.getSource().m_288197_(
                                                        () -> net.minecraft.network.chat.Component.m_237113_(
                                                                ChatFormatting.RED + "Player '" + targetName + "' not found."), false);
                                                return 0;
                                            }

                                            // The success message is sent right after this call,
                                            // with no check of the zone's trusted list.
                                            data.untrustPlayer(zone.id, trustUUID);
                                            Component untrusted = Component.m_237113_(
                                                    ChatFormatting.GREEN + "'" + targetName
                                                            + "' removed from zone #" + zone.id + ".");
                                            ctx.getSource().m_288197_(() -> untrusted, false);
                                            return 1;
                                        })
                                )
                        )
                        // /zone delete  — removes the zone you are standing in, refunds blocks (2-step confirm)
                        .then(Commands.m_82127_("delete")
                                .executes(ctx -> runZoneDelete(ctx))
                        )
                        // /zone del  — alias for /zone delete
                        .then(Commands.m_82127_("del")
                                .executes(ctx -> runZoneDelete(ctx))
                        )
                        // /zone give <amount> [<player>]  — op-only; gives zone blocks
                        .then(Commands.m_82127_("give")
                                .requires(src -> src.m_6761_(2))
                                // /zone give <amount>  (target = self)
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer sp;
                                            try { sp = ctx.getSource().m_81375_(); }
                                            catch (Exception e) { return 0; }
                                            // Gives to the executor; amount is at least 1, as the
                                            // argument parser enforces.
                                            return runZoneGive(ctx, sp, IntegerArgumentType.getInteger(ctx, "amount"));
                                        })
                                        // /zone give <amount> <player>  (target must be online)
                                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                    String targetName = StringArgumentType.getString(ctx, "player");
                                                    ServerPlayer sp;
                                                    try { sp = ctx.getSource().m_81375_(); }
                                                    catch (Exception e) { return 0; }
                                                    // The target is looked up only among online players
                                                    // by exact name, with no profile-cache fallback,
                                                    // because runZoneGive needs a ServerPlayer for the
                                                    // bank and the message.
                                                    ServerPlayer target = sp.m_20194_().m_6846_().m_11255_(targetName);
                                                    if (target == null) {
                                                        ctx.getSource().m_288197_(
                                                                () -> net.minecraft.network.chat.Component.m_237113_(
                                                                        ChatFormatting.RED + "Player '" + targetName + "' is not online."), false);
                                                        return 0;
                                                    }
                                                    return runZoneGive(ctx, target, amount);
                                                })
                                        )
                                )
                        )
        );
    }

    /**
     * Adds blocks to the target's bank up to the configured cap, calls m_77762_ on the data,
     * reports to the source and to the target, and returns how many blocks were actually added.
     */
    private static int runZoneGive(CommandContext<CommandSourceStack> ctx,
                                   ServerPlayer target, int amount) {
        // Uses the target's level and profile, not the executor's; getOrCreateProfile makes a
        // profile if the target has none.
        ZoneSavedData data = ZoneSavedData.getOrCreate(target.m_284548_());
        ZoneSavedData.PlayerProfile p = data.getOrCreateProfile(target.m_20148_());
        // Giving blocks sets the profile's initialized flag if it was still false.
        if (!p.initialized) p.initialized = true;
        int cap = MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get().intValue();
        int before = p.blockBank;
        // The bank is capped. For example, with cap 1000, bank 950 and amount 100, the bank
        // becomes 1000 and given is 50. It can be 0 once the bank is full. The sum is taken as a
        // long so that very large amounts cannot overflow.
        p.blockBank = (int) Math.min((long) p.blockBank + amount, cap);
        int given = p.blockBank - before;
        // m_77762_ is called after the bank changes, as runZoneDelete also does after removing a
        // zone.
        data.m_77762_();

        String targetName = target.m_7755_().getString();
        ctx.getSource().m_288197_(
                () -> net.minecraft.network.chat.Component.m_237113_(
                        ChatFormatting.GREEN + "Gave " + given + " zone blocks to "
                                + targetName + ". Bank: " + p.blockBank + "/" + cap + "."),
                true);
        // The target is told as well; when an operator gives to themself, they get both this
        // message and the source message.
        target.m_5661_(
                net.minecraft.network.chat.Component.m_237113_(
                        ChatFormatting.AQUA + "An operator gave you " + given
                                + " zone blocks. Bank: " + p.blockBank + "/" + cap + "."),
                false);
        // given is 0 when the bank was already full, so the command result is then 0.
        return given;
    }

    /**
     * Shared by delete and del. It finds the zone the same way trust does, then needs two calls
     * for the same zone within 30 seconds before removing it.
     */
    private static int runZoneDelete(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp;
        // Returns 0 with no message if m_81375_ throws.
        try { sp = ctx.getSource().m_81375_(); }
        catch (Exception e) { return 0; }

        UUID uuid = sp.m_20148_();
        ZoneSavedData data = ZoneSavedData.getOrCreate(sp.m_284548_());

        com.lorvodex.zone.ProtectedZone zone
                = data.getZoneAt(sp.m_20183_(), uuid);
        // The fallback to any zone at the position is taken only when m_20310_(2) passes.
        if (zone == null && sp.m_20310_(2)) {
            zone = data.getAnyZoneAt(sp.m_20183_());
        }
        if (zone == null) {
            ctx.getSource().m_288197_(
                    () -> net.minecraft.network.chat.Component.m_237113_(
                            ChatFormatting.RED + "You are not standing inside one of your zones."), false);
            return 0;
        }

        // --- Two-step confirmation (30-second window) ---
        long[] pending = pendingDeleteConfirm.get(uuid);
        long now = System.currentTimeMillis();
        // A new confirmation starts when none is stored, when the stored one names a different
        // zone, or when its expiry has passed. For example, a call at t=1000 stores {id, 31000};
        // another call for the same zone at 20000 deletes it; a call at 31000 or later warns again
        // and restarts the window. Entries are per player UUID, so players do not affect each
        // other.
        if (pending == null || pending[0] != zone.id || now >= pending[1]) {
            // First call: show warning and cache the pending confirmation
            pendingDeleteConfirm.put(uuid, new long[]{zone.id, now + 30_000L});
            Component confirm = Component.m_237113_(
                    ChatFormatting.YELLOW + "Are you sure you want to delete zone #" + zone.id
                            + "? Run the command again within 30 seconds to confirm.");
            ctx.getSource().m_288197_(() -> confirm, false);
            // The warning call returns 0, so only the confirming call gives result 1.
            return 0;
        }

        // Second call within window: delete and refund
        pendingDeleteConfirm.remove(uuid);
        // The refund is the zone's volume, read before removeZone; it is credited to the
        // executor's profile.
        int refund = zone.volume();
        data.removeZone(zone.id);
        ZoneSavedData.PlayerProfile p = data.getOrCreateProfile(uuid);
        int cap = com.lorvodex.MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get().intValue();
        // The bank is capped at BLOCK_BANK_CAPACITY. With cap 1000, bank 800 and volume 300, the
        // bank becomes 1000. The message shows the volume as the refund, followed by the resulting
        // bank.
        p.blockBank = Math.min(p.blockBank + refund, cap);
        data.m_77762_();
        Component deleted = Component.m_237113_(
                ChatFormatting.GREEN + "Zone #" + zone.id
                        + " deleted. " + refund + " blocks refunded"
                        + " (bank: " + p.blockBank + "/" + cap + ").");
        ctx.getSource().m_288197_(() -> deleted, false);
        return 1;
    }

    // ===== HOSTILE MOB TARGETING =====

    /**
     * Patches the targetSelector of vanilla hostile mobs so they also attack soldiers,
     * commanders and bodyguards. Faction members themselves are left unchanged.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Same level check as the hurt handlers; no goals are added when it is true.
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        // Only Mob instances can get target goals. Faction classes are tested before the vanilla
        // list, so an entity matching both is left unchanged.
        if (!(entity instanceof net.minecraft.world.entity.Mob mob)) return;

        // Faction members: nothing to patch
        if (entity instanceof com.lorvodex.entity.SoldierEntity) {}
        else if (entity instanceof com.lorvodex.entity.WinterSoldierEntity) {}
        else if (entity instanceof com.lorvodex.entity.SwatSoldierEntity) {}
        else if (entity instanceof com.lorvodex.entity.DesertCommanderEntity) {}
        else if (entity instanceof com.lorvodex.entity.WinterCommanderEntity) {}
        else if (entity instanceof com.lorvodex.entity.SwatCommanderEntity) {}
        else if (entity instanceof com.lorvodex.entity.BodyguardEntity) {}

        // Patch vanilla hostiles with targeting for soldiers, bodyguards, and commanders
        else if (entity instanceof net.minecraft.world.entity.monster.Zombie
              || entity instanceof net.minecraft.world.entity.monster.ZombifiedPiglin
              || entity instanceof net.minecraft.world.entity.monster.Spider
              || entity instanceof net.minecraft.world.entity.monster.Slime
              || entity instanceof net.minecraft.world.entity.monster.Skeleton
              || entity instanceof net.minecraft.world.entity.monster.Ravager
              || entity instanceof net.minecraft.world.entity.monster.Pillager
              || entity instanceof net.minecraft.world.entity.monster.Ghast
              || entity instanceof net.minecraft.world.entity.monster.Creeper
              || entity instanceof net.minecraft.world.entity.monster.Witch
              || entity instanceof net.minecraft.world.entity.monster.Vindicator
              || entity instanceof net.minecraft.world.entity.monster.Vex
              || entity instanceof net.minecraft.world.entity.monster.Zoglin
              || entity instanceof net.minecraft.world.entity.monster.Phantom
              || entity instanceof net.minecraft.world.entity.monster.piglin.PiglinBrute
              || entity instanceof net.minecraft.world.entity.monster.piglin.Piglin) {
            // All seven goals share priority 4, so none ranks above another. How they rank against
            // the mob's existing target goals depends on those goals' priorities.
            int priority = 4; // goal priority
            var ts = targetSelectorOf(mob);
            // A null selector means the reflective field was not found or could not be read, and
            // the mob keeps its targeting unchanged.
            if (ts == null) return;
            // Adds one NearestAttackableTargetGoal per faction class through m_25352_. Each join
            // event for a listed mob adds the full set of seven.
            ts.m_25352_(priority, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    mob, com.lorvodex.entity.SoldierEntity.class, false));
            ts.m_25352_(priority, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    mob, com.lorvodex.entity.WinterSoldierEntity.class, false));
            ts.m_25352_(priority, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    mob, com.lorvodex.entity.SwatSoldierEntity.class, false));
            ts.m_25352_(priority, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    mob, com.lorvodex.entity.DesertCommanderEntity.class, false));
            ts.m_25352_(priority, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    mob, com.lorvodex.entity.WinterCommanderEntity.class, false));
            ts.m_25352_(priority, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    mob, com.lorvodex.entity.SwatCommanderEntity.class, false));
            ts.m_25352_(priority, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                    mob, com.lorvodex.entity.BodyguardEntity.class, false));
            return;
        }

        // Any other entity type — skip
        return;
    }

    /**
     * Returns the mob's value of the reflected GoalSelector field. It returns null when the field
     * was not resolved at class load or get throws, so callers must handle null.
     */
    private static GoalSelector targetSelectorOf(net.minecraft.world.entity.Mob mob) {
        if (MB_TARGET_SELECTOR == null) return null;
        try { return (GoalSelector) MB_TARGET_SELECTOR.get(mob); }
        catch (Exception e) { return null; }
    }

}
