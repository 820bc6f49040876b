/*
 * Enforces player-owned protected zones on the server and shows zone corners to players holding a
 * zone marker, using block updates sent only to that player's client. Block breaks, right-clicks
 * on containers and doors, explosions, attacks and environmental damage are checked against
 * ZoneSavedData. They are cancelled or filtered unless the actor owns the zone, is trusted in it,
 * or passes m_20310_(2). A per-player end-of-tick handler adds bank blocks while the player moves,
 * and every twenty ticks it compares the wanted ghost positions with static maps recording what
 * each client was last sent. Logout clears those maps and the pending marker state held in
 * ZoneMarkerItem, and the /zone command tree lets players view and delete their zones and lets ops
 * set banks.
 */
package com.lorvodex;

import com.lorvodex.item.ZoneMarkerItem;
import com.lorvodex.zone.ProtectedZone;
import com.lorvodex.zone.ZoneSavedData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lorvodex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ZoneEventHandler {

    // ── State ─────────────────────────────────────────────────────────────────

    private static final Map<UUID, BlockPos>    lastPosition        = new HashMap<>();
    /** UUID → set of ghost L-block positions currently faked for that player. */
    static final Map<UUID, Set<BlockPos>>       currentFakeBlocks   = new HashMap<>();
    /** UUID → set of fake redstone-block positions (other-player zone corners). */
    private static final Map<UUID, Set<BlockPos>>   currentFakeRedstone = new HashMap<>();
    /** UUID → emerald-block position being faked for a pending (PENDING_POS1) anchor. */
    private static final Map<UUID, BlockPos>    currentFakeEmerald  = new HashMap<>();
    /**
     * Holds whether the player held a marker at the previous twenty-tick sync. A false-to-true
     * change triggers the one-time bank message, and a missing entry reads as false.
     */
    private static final Map<UUID, Boolean>     wasHoldingZoneMarker = new HashMap<>();

    // ── Natural blocking ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The pattern match also binds sl, which the zone lookup below needs.
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Zone rules apply only in the dimension whose key equals Level.f_46428_, the same
        // dimension the tick handler draws ghost blocks in.
        if (!sl.m_46472_().equals(Level.f_46428_)) return;
        if (!MilitaryBaseConfig.ZONES_ENABLED.get()) return;

        Player player = event.getPlayer();
        UUID uuid = player.m_20148_();
        BlockPos broken = event.getPos();

        // Ghost L-blocks — cancel and re-send the ghost block to the client.
        Set<BlockPos> fakes = currentFakeBlocks.get(uuid);
        // The fake sets are checked before the m_20310_(2) bypass, so no player can break a
        // position the client is shown as a ghost. The real block there stays untouched, and the
        // ghost state is sent again so the client keeps showing it after its own local break.
        if (fakes != null && fakes.contains(broken)) {
            event.setCanceled(true);
            if (player instanceof ServerPlayer sp)
                sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(broken, Blocks.f_50141_.m_49966_()));
            return;
        }

        // Fake redstone-block corners for other zone owners — cancel silently.
        Set<BlockPos> fakeRed = currentFakeRedstone.get(uuid);
        // Same handling for the corners of zones owned by other players, re-sending the block
        // state the tick handler uses for those corners.
        if (fakeRed != null && fakeRed.contains(broken)) {
            event.setCanceled(true);
            if (player instanceof ServerPlayer sp)
                sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(broken, Blocks.f_50330_.m_49966_()));
            return;
        }

        // Fake emerald-block ghost for a pending (PENDING_POS1) anchor — cancel silently.
        BlockPos fakeEmerald = currentFakeEmerald.get(uuid);
        // Only one pending anchor exists per player, so a single equals check is enough here.
        if (fakeEmerald != null && fakeEmerald.equals(broken)) {
            event.setCanceled(true);
            if (player instanceof ServerPlayer sp)
                sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(broken, Blocks.f_50268_.m_49966_()));
            return;
        }
        // Players passing m_20310_(2) skip zone protection for real blocks, but only after the
        // ghost checks above.
        if (player.m_20310_(2)) return;

        ZoneSavedData data = ZoneSavedData.getOrCreate(sl);
        // The breaker's UUID is passed in, so a non-null result means some zone protects this
        // block against this particular player.
        if (data.getProtectingZone(broken, uuid) != null) {
            event.setCanceled(true);
            player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "This block is inside another player's protected zone."), true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Both the client-side flag and the ServerLevel type are checked; only the second binds sl
        // for the lookups below.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        if (!sl.m_46472_().equals(Level.f_46428_)) return;
        if (!MilitaryBaseConfig.ZONES_ENABLED.get()) return;

        Player player = event.getEntity();
        // Right-clicks made with a ZoneMarkerItem in the used hand are never blocked here, even
        // inside another player's zone.
        if (player.m_21120_(event.getHand()).m_41720_() instanceof ZoneMarkerItem) return;
        if (player.m_20310_(2)) return;

        BlockPos pos = event.getPos();
        Block block = sl.m_8055_(pos).m_60734_();

        // Ender chests hold per-player contents, so they are always usable.
        if (block instanceof EnderChestBlock) {
            return;
        }

        // Containers are detected through their block entity, while doors, trapdoors and fence
        // gates are matched by block class. Any other block, such as a button or lever, returns
        // here and stays usable inside foreign zones.
        BlockEntity be = sl.m_7702_(pos);
        boolean isInteractive = be instanceof Container
                || block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock;
        if (!isInteractive) return;

        ZoneSavedData data = ZoneSavedData.getOrCreate(sl);
        // Only this right-click event is cancelled; the rules are the same owner/trust test as for
        // breaking.
        if (data.getProtectingZone(pos, player.m_20148_()) != null) {
            event.setCanceled(true);
            player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "This is inside another player's protected zone."), true);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        if (!MilitaryBaseConfig.ZONES_ENABLED.get()) return;
        if (!sl.m_46472_().equals(Level.f_46428_)) return;

        ZoneSavedData data = ZoneSavedData.getOrCreate(sl);
        // Drops every affected position that isProtected reports, whoever set off the blast, so
        // explosions never destroy zone blocks, not even the owner's own TNT.
        event.getAffectedBlocks().removeIf(data::isProtected);

        // With trap mode on, every entity keeps explosion effects. Otherwise players standing in a
        // zone they neither own nor are trusted in are removed from the affected list. Non-players
        // and ops are always kept.
        if (!MilitaryBaseConfig.TRAP_MODE.get()) {
            event.getAffectedEntities().removeIf(entity -> {
                if (!(entity instanceof ServerPlayer sp)) return false;
                if (sp.m_20310_(2)) return false;
                UUID spUUID = sp.m_20148_();
                // Only the single zone returned for the player's block position is consulted for
                // owner and trust.
                ProtectedZone z = data.getAnyZoneAt(sp.m_20183_());
                if (z == null) return false;
                if (z.ownerUUID.equals(spUUID)) return false;
                if (z.isTrusted(spUUID)) return false;
                return true;
            });
        }
    }

    // ── Combat protection ─────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!MilitaryBaseConfig.ZONES_ENABLED.get()) return;
        // Setting ALLOW_COMBAT_IN_ZONES turns this whole handler off.
        if (MilitaryBaseConfig.ALLOW_COMBAT_IN_ZONES.get()) return;

        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        if (!(target.m_9236_() instanceof ServerLevel sl)) return;
        if (!sl.m_46472_().equals(Level.f_46428_)) return;

        ZoneSavedData data = ZoneSavedData.getOrCreate(sl);
        // The zone is looked up at the target's position, not the attacker's. An outsider shooting
        // from outside a zone is still cancelled when the target stands inside it.
        ProtectedZone zone = data.getAnyZoneAt(target.m_20183_());
        if (zone == null) return;

        // Listed hostile mobs can always be hit and can always hit, so zones never shield them and
        // never shield anyone from them.
        if (isAllowedMob(target)) return;
        // The attacker comes from m_7639_ on the damage source and may be null; isAllowedMob
        // returns false for null, and the Player test below then fails as well.
        Entity attacker = event.getSource().m_7639_();
        if (isAllowedMob(attacker)) return;

        // Only player attackers are ever cancelled. Other sources, such as unlisted mobs or a null
        // attacker, are let through.
        if (attacker instanceof Player player) {
            if (player.m_20310_(2)) return;
            UUID playerUUID = player.m_20148_();
            // Owners, trusted players and ops may attack anything standing in the zone, other
            // players included.
            if (zone.ownerUUID.equals(playerUUID)) return;
            if (zone.isTrusted(playerUUID)) return;
            event.setCanceled(true);
        }
    }

    // ── Environmental protection ──────────────────────────────────────────────

    /**
     * Cancels environmental damage that a player takes while inside a zone
     * they neither own nor are trusted in (unless trap mode is on).
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!MilitaryBaseConfig.ZONES_ENABLED.get()) return;
        // Trap mode leaves environmental damage in place, matching how the explosion handler
        // treats entities.
        if (MilitaryBaseConfig.TRAP_MODE.get()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        if (!sl.m_46472_().equals(Level.f_46428_)) return;

        // Only intercept environmental damage types — attacks are handled by onLivingAttack.
        DamageSource src = event.getSource();
        // One damage-type tag plus five specific damage types count as environmental. Any other
        // source, including mob and player attacks, returns here.
        boolean isEnvironmental = src.m_269533_(DamageTypeTags.f_268415_)
                || src.m_276093_(DamageTypes.f_268546_)
                || src.m_276093_(DamageTypes.f_268468_)
                || src.m_276093_(DamageTypes.f_268631_)
                || src.m_276093_(DamageTypes.f_268722_)
                || src.m_276093_(DamageTypes.f_268612_);
        if (!isEnvironmental) return;

        ZoneSavedData data = ZoneSavedData.getOrCreate(sl);
        ProtectedZone zone = data.getAnyZoneAt(player.m_20183_());
        if (zone == null) return;

        UUID uuid = player.m_20148_();
        // Ops, owners and trusted players take normal damage; only outsiders standing in the zone
        // are spared.
        if (player.m_20310_(2)) return;
        if (zone.ownerUUID.equals(uuid)) return;
        if (zone.isTrusted(uuid)) return;

        // Cancel the damage entirely.
        event.setCanceled(true);
        event.setAmount(0f);
    }

    /**
     * Uses instanceof, so subclasses of the listed types also count; a Husk matches through
     * Zombie, for example. A null entity returns false.
     */
    private static boolean isAllowedMob(Entity e) {
        if (e == null) return false;
        return e instanceof Zombie
                || e instanceof EnderMan
                || e instanceof Creeper
                || e instanceof CaveSpider
                || e instanceof Blaze
                || e instanceof Endermite
                || e instanceof Evoker
                || e instanceof Ghast
                || e instanceof MagmaCube
                || e instanceof Slime
                || e instanceof Phantom
                || e instanceof Piglin
                || e instanceof PiglinBrute
                || e instanceof Pillager
                || e instanceof Ravager
                || e instanceof Shulker
                || e instanceof Silverfish
                || e instanceof Skeleton
                || e instanceof Spider
                || e instanceof Vex
                || e instanceof Vindicator
                || e instanceof Witch
                || e instanceof Zoglin;
    }

    // ── Server tick: action bar, fake blocks, passive accrual ────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs for each player at the END phase of every tick. The work below is gated by gameTick
        // modulo 20 to offsets 0 and 5.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (!MilitaryBaseConfig.ZONES_ENABLED.get()) return;

        ServerLevel sl = sp.m_284548_();
        // gameTick is read from the player's level, so all players in one level hit offsets 0 and
        // 5 on the same tick.
        long gameTick = sp.m_9236_().m_46467_();
        UUID uuid = sp.m_20148_();

        // ── Passive bank accrual ──────────────────────────────────────────────
        if (gameTick % 20 == 0 && sl.m_46472_().equals(Level.f_46428_)) {
            ZoneSavedData data = ZoneSavedData.getOrCreate(sl);
            ZoneSavedData.PlayerProfile profile = data.getOrCreateProfile(uuid);

            // Accrual starts only once the profile is initialized; the bank command sets that
            // flag, and /zone info ties it to having used a Zone Marker.
            if (profile.initialized) {
                BlockPos curr = sp.m_20183_();
                // The first sample after login or initialization only records the position, so
                // "moved" needs two consecutive samples that differ. Samples are taken only in
                // Level.f_46428_.
                BlockPos last = lastPosition.get(uuid);
                boolean moved = last != null && !curr.equals(last);
                lastPosition.put(uuid, curr);

                if (moved) {
                    // Config minutes become ticks; 5 minutes gives 5 * 60 * 20 = 6000. With 20
                    // added per moving sample, that is 300 sampled seconds of movement.
                    int intervalTicks = MilitaryBaseConfig.ACCRUAL_INTERVAL_MINUTES.get() * 60 * 20;
                    // Each sample in which the player changed block counts as a full second of
                    // activity. Standing still adds nothing but keeps the stored count.
                    profile.activeTicks += 20;

                    if (profile.activeTicks >= intervalTicks) {
                        // Subtracting rather than resetting keeps any overshoot past the interval
                        // for the next one.
                        profile.activeTicks -= intervalTicks;
                        int cap  = MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get();
                        int gain = MilitaryBaseConfig.BLOCKS_PER_INTERVAL.get();
                        // At or above the cap, the interval is consumed with no gain and no
                        // message. Below it, the gain is clipped: bank 95, gain 10, cap 100 gives
                        // 100, while the message still shows +10.
                        if (profile.blockBank < cap) {
                            profile.blockBank = Math.min(profile.blockBank + gain, cap);
                            data.m_77762_();
                            sp.m_5661_(Component.m_237113_(ChatFormatting.AQUA + "+" + gain
                                    + " zone blocks  (" + profile.blockBank + "/" + cap + " in bank)"), true);
                        }
                    }
                }
            }
        }

        // Outside the Overworld the client shows none of the ghost blocks, so they are forgotten
        // there and sent again once the player is back.
        if (!sl.m_46472_().equals(Level.f_46428_)) {
            // Only the tracking maps are cleared, with no packets sent; wasHoldingZoneMarker is
            // kept.
            currentFakeBlocks.remove(uuid);
            currentFakeRedstone.remove(uuid);
            currentFakeEmerald.remove(uuid);
        }

        // ── Fake block sync (5-tick offset from accrual) ─────────────────────
        if (gameTick % 20 == 5 && sl.m_46472_().equals(Level.f_46428_)) {
            // A marker in either hand counts as holding.
            boolean holding = sp.m_21205_().m_41720_() instanceof ZoneMarkerItem
                           || sp.m_21206_().m_41720_() instanceof ZoneMarkerItem;
            // Because the default is false, the first sync after login while holding a marker
            // counts as picking it up and shows the bank message.
            boolean wasHolding = wasHoldingZoneMarker.getOrDefault(uuid, false);

            if (holding && !wasHolding) {
                ZoneSavedData data = ZoneSavedData.getOrCreate(sl);
                ZoneSavedData.PlayerProfile profile = data.getOrCreateProfile(uuid);
                int cap = MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get();
                sp.m_5661_(Component.m_237113_(ChatFormatting.AQUA + "Bank: "
                        + ChatFormatting.WHITE + profile.blockBank + "/" + cap + " blocks"), false);
            }
            // Updated on every sync, whether or not the state changed.
            wasHoldingZoneMarker.put(uuid, holding);

            if (holding) {
                ZoneSavedData data = ZoneSavedData.getOrCreate(sl);

                // ── L-blocks: all player zones + in-progress resize ghost ────
                Set<BlockPos> desired    = computeLBlocks(uuid, data, sl);
                // The stored set is what the client was last sent. Positions no longer wanted get
                // the level's real block back, new ones get the ghost, and unchanged ones send
                // nothing, so only the difference goes out each second.
                Set<BlockPos> current    = currentFakeBlocks.getOrDefault(uuid, Collections.emptySet());

                for (BlockPos pos : current) {
                    if (!desired.contains(pos))
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(sl, pos));
                }
                for (BlockPos pos : desired) {
                    if (!current.contains(pos))
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, Blocks.f_50141_.m_49966_()));
                }
                // An empty result removes the entry, so onBlockBreak finds null rather than an
                // empty set. The stored set is the new HashSet from computeLBlocks, never the
                // shared empty set.
                if (desired.isEmpty()) currentFakeBlocks.remove(uuid);
                else                   currentFakeBlocks.put(uuid, desired);

                // ── Redstone blocks: other players' zones ─────────────────────
                Set<BlockPos> desiredRed    = computeRedstoneBlocks(uuid, data, sl);
                // Same diff as above for other players' corners, which use their own map, so these
                // positions can be restored separately.
                Set<BlockPos> currentRed    = currentFakeRedstone.getOrDefault(uuid, Collections.emptySet());

                for (BlockPos pos : currentRed) {
                    if (!desiredRed.contains(pos))
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(sl, pos));
                }
                for (BlockPos pos : desiredRed) {
                    if (!currentRed.contains(pos))
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, Blocks.f_50330_.m_49966_()));
                }
                if (desiredRed.isEmpty()) currentFakeRedstone.remove(uuid);
                else                      currentFakeRedstone.put(uuid, desiredRed);

                // ── Emerald ghost: pending (PENDING_POS1) anchor ──────────────
                BlockPos pending = ZoneMarkerItem.PENDING_POS1.get(uuid);
                // The emerald marks a pending first corner at the surface of its column. While
                // PENDING_RESIZE_ID holds an entry for the player, no emerald is shown.
                BlockPos desiredEmerald = null;
                if (pending != null && !ZoneMarkerItem.PENDING_RESIZE_ID.containsKey(uuid)) {
                    // The height is read again on each sync, so the emerald follows changes to the
                    // surface in that column.
                    int surfY = sl.m_6924_(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            pending.m_123341_(), pending.m_123343_());
                    desiredEmerald = new BlockPos(pending.m_123341_(), surfY, pending.m_123343_());
                }
                BlockPos currentEmerald = currentFakeEmerald.get(uuid);
                // Objects.equals handles either side being null. Packets are sent only on a
                // change; moving the anchor from A to B restores A's real block and then sends the
                // emerald at B.
                if (!Objects.equals(currentEmerald, desiredEmerald)) {
                    if (currentEmerald != null)
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(sl, currentEmerald));
                    if (desiredEmerald != null)
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(desiredEmerald,
                                Blocks.f_50268_.m_49966_()));
                    if (desiredEmerald == null) currentFakeEmerald.remove(uuid);
                    else                        currentFakeEmerald.put(uuid, desiredEmerald);
                }

            } else {
                // Marker put down / switched away — restore all real blocks instantly.
                Set<BlockPos> current = currentFakeBlocks.remove(uuid);
                // remove returns the set last sent, and each of its positions is restored from the
                // level. This runs on every sync while no marker is held, but after the first time
                // it finds nothing.
                if (current != null)
                    for (BlockPos pos : current)
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(sl, pos));

                Set<BlockPos> currentRed = currentFakeRedstone.remove(uuid);
                if (currentRed != null)
                    for (BlockPos pos : currentRed)
                        sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(sl, pos));

                BlockPos currentEmerald = currentFakeEmerald.remove(uuid);
                if (currentEmerald != null)
                    sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(sl, currentEmerald));

                // Also cancel any in-progress two-click flow on deselect.
                if (ZoneMarkerItem.PENDING_POS1.remove(uuid) != null) {
                    // Resize state is cleared only when a first corner was pending, and the
                    // presence of PENDING_RESIZE_ID picks the message shown.
                    boolean wasResize = ZoneMarkerItem.PENDING_RESIZE_ID.remove(uuid) != null;
                    ZoneMarkerItem.RESIZE_GHOST_XZ.remove(uuid);
                    sp.m_5661_(Component.m_237113_(ChatFormatting.GRAY
                            + (wasResize ? "Zone resize cancelled." : "Zone selection cancelled.")), true);
                }
            }
        }
    }

    /**
     * Builds the L-block set for a player:
     * <ol>
     *   <li>Active resize ghost (if selecting end corner) — marks the potential new bounds.</li>
     *   <li>L-corners of each zone the player owns.</li>
     * </ol>
     */
    private static Set<BlockPos> computeLBlocks(UUID uuid, ZoneSavedData data, ServerLevel sl) {
        // A set, so overlapping corners of the resize ghost and owned zones are stored and sent
        // once.
        Set<BlockPos> result = new HashSet<>();

        // Resize ghost: two opposite corners, each L pointing towards the other.
        int[][] gc = ZoneMarkerItem.RESIZE_GHOST_XZ.get(uuid);
        // The ghost needs exactly two XZ pairs, one per opposite corner; any other shape is
        // ignored.
        if (gc != null && gc.length == 2) {
            int gx1 = gc[0][0], gz1 = gc[0][1];
            int gx2 = gc[1][0], gz2 = gc[1][1];
            // Gives the direction from corner 1 towards corner 2 on each axis, with a zero
            // difference falling back to +1 so the L still has arms. E.g. (10,5) to (4,5) gives
            // dx1 = -1 and dz1 = 1, and corner 2 then uses +1 and -1.
            int dx1 = Integer.signum(gx2 - gx1); if (dx1 == 0) dx1 = 1;
            int dz1 = Integer.signum(gz2 - gz1); if (dz1 == 0) dz1 = 1;
            // Each corner takes its own column's heightmap Y, so both Ls sit on the local surface.
            int y1 = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx1, gz1);
            int y2 = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx2, gz2);
            addL(result, new BlockPos(gx1, y1, gz1),  dx1,  dz1);
            addL(result, new BlockPos(gx2, y2, gz2), -dx1, -dz1);
        }

        // Own zones: all corners at surface level.
        for (ProtectedZone zone : data.getZonesByOwner(uuid)) {
            // The min edge passes +1 and the max edge -1 on each axis, so every L points into the
            // zone. When minX equals maxX, anchors coincide and the set keeps each position once.
            int x1 = zone.minX, x2 = zone.maxX;
            int z1 = zone.minZ, z2 = zone.maxZ;
            int yA = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x1, z1);
            int yB = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x2, z1);
            int yC = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x1, z2);
            int yD = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x2, z2);
            addL(result, new BlockPos(x1, yA, z1),  1,  1);
            addL(result, new BlockPos(x2, yB, z1), -1,  1);
            addL(result, new BlockPos(x1, yC, z2),  1, -1);
            addL(result, new BlockPos(x2, yD, z2), -1, -1);
        }

        return result;
    }

    /**
     * Builds the set of redstone-block positions: one L-corner (3 blocks) per corner
     * of every zone owned by a player OTHER than {@code uuid}.
     * The player's own zones are shown by {@link #computeLBlocks} instead.
     */
    private static Set<BlockPos> computeRedstoneBlocks(UUID uuid, ZoneSavedData data, ServerLevel sl) {
        Set<BlockPos> result = new HashSet<>();
        for (ProtectedZone zone : data.getAllZones()) {
            // A zone with a null owner skips this check and is shown as redstone to every player.
            if (zone.ownerUUID != null && zone.ownerUUID.equals(uuid)) continue; // own zone → L-blocks
            int x1 = zone.minX, x2 = zone.maxX;
            int z1 = zone.minZ, z2 = zone.maxZ;
            int yA = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x1, z1);
            int yB = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x2, z1);
            int yC = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x1, z2);
            int yD = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x2, z2);
            addL(result, new BlockPos(x1, yA, z1),  1,  1);
            addL(result, new BlockPos(x2, yB, z1), -1,  1);
            addL(result, new BlockPos(x1, yC, z2),  1, -1);
            addL(result, new BlockPos(x2, yD, z2), -1, -1);
        }
        return result;
    }

    /**
     * Adds the anchor plus two positions derived from it with m_7918_, one along dx and one along
     * dz. Duplicates are harmless because the target is a set.
     */
    private static void addL(Set<BlockPos> set, BlockPos anchor, int dx, int dz) {
        set.add(anchor);
        set.add(anchor.m_7918_(dx, 0, 0));
        set.add(anchor.m_7918_(0, 0, dz));
    }

    /** Cleans up per-player fake-block state when a player logs off. */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every per-player map, including the pending marker state in ZoneMarkerItem. No
        // restore packets are sent, and because the fake maps start empty, the next sync after
        // login sends every wanted ghost afresh.
        UUID uuid = event.getEntity().m_20148_();
        ZoneMarkerItem.PENDING_POS1.remove(uuid);
        ZoneMarkerItem.PENDING_RESIZE_ID.remove(uuid);
        ZoneMarkerItem.RESIZE_GHOST_XZ.remove(uuid);
        lastPosition.remove(uuid);
        currentFakeBlocks.remove(uuid);
        currentFakeRedstone.remove(uuid);
        currentFakeEmerald.remove(uuid);
        wasHoldingZoneMarker.remove(uuid);
    }

    // ── Command registration ──────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRegisterZoneCommands(RegisterCommandsEvent event) {
        // /zone alone runs the same info output as /zone info. delete takes an id of at least 1,
        // and bank is only offered to sources passing m_6761_(2).
        event.getDispatcher().register(
            Commands.m_82127_("zone")
                .executes(ctx -> runZoneInfo(ctx))
                .then(Commands.m_82127_("info")
                    .executes(ctx -> runZoneInfo(ctx)))
                .then(Commands.m_82127_("delete")
                    .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer sp;
                            // If m_81375_ throws, the command returns 0 and gives no feedback.
                            try { sp = ctx.getSource().m_81375_(); }
                            catch (Exception e) { return 0; }
                            int id = IntegerArgumentType.getInteger(ctx, "id");
                            UUID uuid = sp.m_20148_();
                            ZoneSavedData data = ZoneSavedData.getOrCreate(sp.m_284548_());
                            ProtectedZone target = null;
                            // Only the caller's own zones are searched first, so an op deleting
                            // their own zone gets a refund. A foreign zone falls through to the
                            // admin branch, which refunds no one.
                            for (ProtectedZone z : data.getZonesByOwner(uuid)) {
                                if (z.id == id) { target = z; break; }
                            }
                            if (target == null) {
                                // Admin override: op can delete any zone
                                if (sp.m_20310_(2)) {
                                    // removeZone returns null when no zone has this id, which is
                                    // reported as not found.
                                    ProtectedZone deleted = data.removeZone(id);
                                    if (deleted == null) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(ChatFormatting.RED + "Zone #" + id + " not found."), false);
                                        return 0;
                                    }
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(ChatFormatting.GREEN + "[Admin] Zone #" + id + " deleted."), true);
                                    return 1;
                                }
                                ctx.getSource().m_288197_(() -> Component.m_237113_(ChatFormatting.RED + "You don't own zone #" + id + "."), false);
                                return 0;
                            }
                            // The refund is the zone's volume, added to the bank and capped. Bank
                            // 90, volume 25 and cap 100 leave 100, yet the message still says 25
                            // refunded.
                            int refund = target.volume();
                            data.removeZone(id);
                            ZoneSavedData.PlayerProfile p = data.getOrCreateProfile(uuid);
                            int cap = MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get();
                            p.blockBank = Math.min(p.blockBank + refund, cap);
                            data.m_77762_();
                            ctx.getSource().m_288197_(
                                () -> Component.m_237113_(
                                    ChatFormatting.GREEN + "Zone #" + id + " deleted. "
                                    + refund + " blocks refunded (bank: "
                                    + p.blockBank + "/" + cap + ")."), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("bank")
                    .requires(src -> src.m_6761_(2))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                // The profile is read from the target player's level, not the
                                // sender's.
                                ZoneSavedData data = ZoneSavedData.getOrCreate(target.m_284548_());
                                ZoneSavedData.PlayerProfile p = data.getOrCreateProfile(target.m_20148_());
                                // Setting a bank also marks the profile initialized, so accrual
                                // and /zone info work for that player from then on.
                                if (!p.initialized) p.initialized = true;
                                int cap = MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get();
                                // Amounts above the cap are clipped, and the argument itself
                                // rejects values below 0.
                                p.blockBank = Math.min(amount, cap);
                                data.m_77762_();
                                ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(
                                        ChatFormatting.GREEN + target.m_7755_().getString()
                                        + "'s bank set to " + p.blockBank + "/" + cap + "."), true);
                                // The command result is the stored bank, so setting a bank of 0
                                // returns 0.
                                return p.blockBank;
                            })))));
    }

    /**
     * Shared by /zone and /zone info, using the caller's own level; a source that makes m_81375_
     * throw gets 0 with no message.
     */
    private static int runZoneInfo(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp;
        try { sp = ctx.getSource().m_81375_(); }
        catch (Exception e) { return 0; }

        UUID uuid = sp.m_20148_();
        ZoneSavedData data = ZoneSavedData.getOrCreate(sp.m_284548_());
        ZoneSavedData.PlayerProfile p = data.getOrCreateProfile(uuid);
        // An uninitialized profile returns 0 with a hint instead of listing zones.
        if (!p.initialized) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(ChatFormatting.YELLOW
                    + "You have not used a Zone Marker yet. Craft one and right-click a block to get started!"), false);
            return 0;
        }

        List<ProtectedZone> zones = data.getZonesByOwner(uuid);
        int cap      = MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get();
        int maxSize  = MilitaryBaseConfig.MAX_ZONE_SIZE.get();
        int maxZones = MilitaryBaseConfig.MAX_ZONES_PER_PLAYER.get();
        // Total claimed blocks are shown against MAX_ZONE_SIZE, and the zone count against
        // MAX_ZONES_PER_PLAYER.
        int claimed  = data.getTotalClaimed(uuid);

        StringBuilder sb = new StringBuilder();
        sb.append(ChatFormatting.GOLD).append("=== Zone Info ===\n");
        sb.append(ChatFormatting.YELLOW).append("Bank: ").append(ChatFormatting.WHITE)
          .append(p.blockBank).append("/").append(cap).append("\n");
        sb.append(ChatFormatting.YELLOW).append("Total claimed: ").append(ChatFormatting.WHITE)
          .append(claimed).append("/").append(maxSize).append(" blocks\n");
        sb.append(ChatFormatting.YELLOW).append("Zones (").append(zones.size()).append("/")
          .append(maxZones).append("):\n");
        // One line per owned zone, giving its id, X and Z ranges and volume.
        for (ProtectedZone z : zones) {
            sb.append(ChatFormatting.WHITE).append("  #").append(z.id)
              .append("  X(").append(z.minX).append("→").append(z.maxX).append(")")
              .append("  Z(").append(z.minZ).append("→").append(z.maxZ).append(")")
              .append("  ").append(z.volume()).append(" blocks");
            // The trusted count is appended only when the zone has at least one trusted player.
            if (!z.getTrustedPlayers().isEmpty())
                sb.append("  [trusted: ").append(z.getTrustedPlayers().size()).append("]");
            sb.append("\n");
        }
        if (zones.isEmpty()) sb.append(ChatFormatting.GRAY).append("  (no zones yet)\n");

        // Everything is sent as a single message, with line breaks inside the text.
        ctx.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
        return 1;
    }
}
