package com.lorvodex.item;

import com.lorvodex.MilitaryBaseConfig;
import com.lorvodex.zone.ProtectedZone;
import com.lorvodex.zone.ZoneSavedData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Right-click item that claims Overworld zones in two clicks. Clicking a corner column of one of
 * the player's own zones starts a resize instead. Pending state lives only in the static maps, so
 * it is per player and is not persisted.
 */
public class ZoneMarkerItem extends Item {

    /**
     * Tracks the first corner clicked by each player.
     * Key = player UUID, Value = first corner BlockPos.
     * During a resize this holds the corner opposite the clicked one.
     */
    public static final Map<UUID, BlockPos> PENDING_POS1  = new HashMap<>();
    /** Maps a player UUID to the zone ID being replaced in a pending resize. */
    public static final Map<UUID, Integer>  PENDING_RESIZE_ID = new HashMap<>();

    /**
     * Outline display while a resize is pending: stores the X,Z of the two
     * remaining corners of the zone.
     * key = player UUID, value = [[clickedX, oppositeZ], [oppositeX, clickedZ]]
     * Populated when a resize starts; cleared when the new zone is written.
     */
    public static final Map<UUID, int[][]> RESIZE_GHOST_XZ = new HashMap<>();

    public ZoneMarkerItem(Properties props) { super(props); }

    /**
     * Server-side handler. Every rejected click after the first-click stage still returns SUCCESS,
     * so a failed claim does not fall through to other use handling.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        net.minecraft.world.level.Level level = ctx.m_43725_();

        // Only the server handles zone claims
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        // Overworld only
        if (!level.m_46472_().equals(net.minecraft.world.level.Level.f_46428_)) {
            Player p = ctx.m_43723_();
            if (p != null) p.m_5661_(
                Component.m_237113_(ChatFormatting.RED + "Zone Marker only works in the Overworld."), true);
            return InteractionResult.FAIL;
        }

        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.FAIL;

        if (!MilitaryBaseConfig.ZONES_ENABLED.get()) {
            player.m_5661_(
                Component.m_237113_(ChatFormatting.RED + "The zone protection system is currently disabled on this server."), true);
            return InteractionResult.FAIL;
        }

        UUID uuid = player.m_20148_();
        ServerLevel sl = (ServerLevel) level;
        ZoneSavedData data = ZoneSavedData.getOrCreate(sl);

        // One-time initialisation for this player
        ZoneSavedData.PlayerProfile profile = data.getOrCreateProfile(uuid);
        // Runs once per profile. The gift is clamped to the bank capacity, so a starting amount
        // set above capacity never overfills the bank. setDirty is called so the flag and the bank
        // get saved.
        if (!profile.initialized) {
            profile.initialized = true;
            int gift = Math.min(MilitaryBaseConfig.STARTING_BLOCKS.get(),
                                MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get());
            profile.blockBank = gift;
            data.m_77762_();
            player.m_5661_(
                Component.m_237113_(ChatFormatting.GREEN + "Zone protection unlocked! You received "
                    + gift + " starting blocks in your bank."), false);
        }

        BlockPos clicked = ctx.m_8083_();

        // -----------------------------------------------------------------------
        // Resize detection: clicking a corner column of one of the player's own
        // zones starts a resize, anchored at the diagonally opposite corner.
        // -----------------------------------------------------------------------
        if (!PENDING_POS1.containsKey(uuid)) {
            for (ProtectedZone zone : data.getZonesByOwner(uuid)) {
                BlockPos opposite = oppositeCorner(zone, clicked);
                // The first owned zone whose corner column matches wins. Zones owned by others can
                // never be resized this way.
                if (opposite != null) {
                    PENDING_RESIZE_ID.put(uuid, zone.id);
                    PENDING_POS1.put(uuid, opposite);
                    int cx = clicked.m_123341_();
                    int cz = clicked.m_123343_();
                    int ox = opposite.m_123341_();
                    int oz = opposite.m_123343_();
                    // The two remaining corners for the outline: the clicked X with the opposite
                    // Z, and the opposite X with the clicked Z. For example, clicking (0,0)
                    // opposite (9,9) stores {{0,9},{9,0}}.
                    RESIZE_GHOST_XZ.put(uuid, new int[][]{{cx, oz}, {ox, cz}});
                    player.m_5661_(
                        Component.m_237113_(ChatFormatting.YELLOW + "Zone #" + zone.id
                            + " ready to resize. Pick a new corner — or put the Zone Marker away to cancel."), false);
                    return InteractionResult.SUCCESS;
                }
            }
        }

        // -----------------------------------------------------------------------
        // Corner picker / resize handler — writes AFTER every check passes
        // -----------------------------------------------------------------------

        if (!PENDING_POS1.containsKey(uuid)) {
            // ---- First corner clicked ----
            // Block if inside any existing protected zone (regardless of owner)
            if (data.getAnyZoneAt(clicked) != null) {
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "You can't start a zone inside an existing protected area."), false);
                return InteractionResult.SUCCESS;
            }
            PENDING_POS1.put(uuid, clicked);
            player.m_5661_(
                Component.m_237113_(ChatFormatting.YELLOW + "First corner set at ("
                    + clicked.m_123341_() + ", " + clicked.m_123343_()
                    + "). Right-click the second corner to claim the zone."), false);

        } else {
            // ---- Second corner clicked ----
            BlockPos pos1     = PENDING_POS1.get(uuid);
            // The pending entries stay in place after any guard fails, so the player can click
            // again without reselecting the first corner.
            BlockPos pos2     = clicked;
            Integer  resizeId = PENDING_RESIZE_ID.get(uuid); // non-null when replacing a zone

            // Guard: same X and Z as the first corner
            if (pos1.m_123341_() == pos2.m_123341_() && pos1.m_123343_() == pos2.m_123343_()) {
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "Both corners have the same X,Z — pick a different second corner."), false);
                return InteractionResult.SUCCESS;
            }

            // Guard: minimum total area
            int footprint = footprint(pos1, pos2);
            int minSize   = MilitaryBaseConfig.MIN_ZONE_SIZE.get();
            if (footprint < minSize) {
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "Zone too small! Minimum area is "
                        + minSize + " blocks (yours: " + footprint + ")."), false);
                return InteractionResult.SUCCESS;
            }

            // Guard: minimum width along X and Z
            int xWidth = Math.abs(pos2.m_123341_() - pos1.m_123341_()) + 1;
            int zWidth = Math.abs(pos2.m_123343_() - pos1.m_123343_()) + 1;
            int minWidth = MilitaryBaseConfig.MIN_ZONE_WIDTH.get();
            if (xWidth < minWidth || zWidth < minWidth) {
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "Zone too narrow! Minimum width is "
                        + minWidth + " blocks in each direction (yours: " + xWidth + "×" + zWidth + ")."), false);
                return InteractionResult.SUCCESS;
            }

            // Guard: enough blocks (old zone volume is refunded during a replacement)
            ProtectedZone oldZone     = null;
            // The resize target is looked up again by id among the player's zones. If it no longer
            // exists, oldZone stays null and no refund is counted.
            if (resizeId != null) {
                for (ProtectedZone z : data.getZonesByOwner(uuid)) {
                    if (z.id == resizeId) { oldZone = z; break; }
                }
            }
            int oldVolume      = (oldZone != null) ? oldZone.volume() : 0;
            int effectiveBank  = profile.blockBank + oldVolume;
            int claimed        = data.getTotalClaimed(uuid);
            // The zone being replaced does not count toward the cumulative limit. With 300 claimed
            // and an old zone of 100, a new zone is checked as 200 plus its footprint.
            int effectiveClaimed = claimed - oldVolume; // total minus the zone being replaced
            int maxSize = MilitaryBaseConfig.MAX_ZONE_SIZE.get();
            int maxZones = MilitaryBaseConfig.MAX_ZONES_PER_PLAYER.get();
            List<ProtectedZone> ownedZones = data.getZonesByOwner(uuid);

            // Guard: prevent exceeding the maximum number of zones owned at one time.
            // Resizes replace an existing zone, so they do not increase the count; a resize whose
            // zone is gone adds a new one and is counted.
            if (oldZone == null && ownedZones.size() >= maxZones) {
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "You already own the maximum number of zones ("
                        + maxZones + "). Delete one to create a new zone."), false);
                return InteractionResult.SUCCESS;
            }
            if (footprint > effectiveBank) {
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "Not enough blocks in your bank! Need "
                        + footprint + " but you only have " + effectiveBank
                        + (oldVolume > 0 ? " (including " + oldVolume + " refunded from old zone)" : "") + "."), false);
                return InteractionResult.SUCCESS;
            }

            // Guard: cumulative zone size limit
            if (effectiveClaimed + footprint > maxSize) {
                // Can be negative or zero when other zones already meet or exceed maxSize.
                int remaining = maxSize - effectiveClaimed;
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "Zone too large! You can still claim "
                        + remaining + " blocks (limit: " + maxSize + ")."), false);
                return InteractionResult.SUCCESS;
            }

            // Overworld vertical extents
            int worldMinY = sl.m_141937_();
            // The zone is inclusive, so the top is one below the height limit.
            int worldMaxY = sl.m_151558_() - 1;

            // Build zone corners at full Overworld height
            BlockPos zonePos1 = new BlockPos(pos1.m_123341_(), worldMinY, pos1.m_123343_());
            BlockPos zonePos2 = new BlockPos(pos2.m_123341_(), worldMaxY, pos2.m_123343_());

            // Overlap guard — check against all zones in the dimension
            ProtectedZone overlap = (resizeId != null)
                ? data.findAnyOverlapExcluding(zonePos1, zonePos2, resizeId)
                : data.findAnyOverlap(zonePos1, zonePos2);
            if (overlap != null) {
                player.m_5661_(
                    Component.m_237113_(ChatFormatting.RED + "Zone would overlap an existing protected area!"), false);
                return InteractionResult.SUCCESS;
            }

            // --- All checks passed: write the zone ---
            if (oldZone != null) {
                data.removeZone(resizeId);
                // Refund old zone's blocks into the bank
                int cap = MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get();
                profile.blockBank = Math.min(profile.blockBank + oldVolume, cap);
            }
            // All three maps are cleared together so no leftover resize id or outline carries over
            // into the player's next claim.
            PENDING_POS1.remove(uuid);
            PENDING_RESIZE_ID.remove(uuid);
            RESIZE_GHOST_XZ.remove(uuid);

            ProtectedZone zone = data.addZone(uuid, zonePos1, zonePos2);

            String verb = (oldZone != null) ? "Zone #" + resizeId + " resized to" : "Zone #" + zone.id + " created!";
            player.m_5661_(
                Component.m_237113_(ChatFormatting.GREEN + verb + " " + footprint
                    + " blocks. Bank: " + profile.blockBank + "/"
                    + MilitaryBaseConfig.BLOCK_BANK_CAPACITY.get()), false);
        }

        return InteractionResult.SUCCESS;
    }

    /** X × Z area covered by two corners, inclusive. */
    private static int footprint(BlockPos a, BlockPos b) {
        // Inclusive on both axes. Corners (0,0) and (2,3) give 3 × 4 = 12.
        return (Math.abs(b.m_123341_() - a.m_123341_()) + 1)
             * (Math.abs(b.m_123343_() - a.m_123343_()) + 1);
    }

    /**
     * Returns the corner diagonally opposite to the clicked position when it
     * lies on a corner column of the zone, otherwise null.
     * Y is taken from the clicked position.
     */
    static BlockPos oppositeCorner(com.lorvodex.zone.ProtectedZone zone, BlockPos clicked) {
        int x = clicked.m_123341_(), z = clicked.m_123343_();
        boolean atMinX = (x == zone.minX), atMaxX = (x == zone.maxX);
        boolean atMinZ = (z == zone.minZ), atMaxZ = (z == zone.maxZ);
        // A position must sit on a min or max X edge and on a min or max Z edge at the same time;
        // any Y matches. In a one-block-wide zone, atMinX takes precedence.
        if (!(atMinX || atMaxX) || !(atMinZ || atMaxZ)) return null;
        int oppX = atMinX ? zone.maxX : zone.minX;
        int oppZ = atMinZ ? zone.maxZ : zone.minZ;
        return new BlockPos(oppX, clicked.m_123342_(), oppZ);
    }
}
