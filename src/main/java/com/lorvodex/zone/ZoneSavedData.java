/*
 * Keeps every protection zone and every player's block bank in one SavedData object shared across
 * levels. Zones sit in a list in insertion order. Each lookup scans it and returns the first
 * match, so when several zones contain a position, the earliest-added one wins. Methods that
 * change zones or trust call m_7762_ afterwards, and m_7176_ and load turn the zone list, the next
 * id and the profile map to and from NBT. Overlap checks build a throwaway candidate zone with id
 * 0 and compare it against the stored ones.
 */
package com.lorvodex.zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists all player protection zones and block banks.
 */
public class ZoneSavedData extends SavedData {

    /**
     * Name the data is stored under in getOrCreate.
     */
    private static final String DATA_NAME = "lorvodex_zones";

    // ── Player profile (block bank + earning tracker) ──────────────────────

    public static class PlayerProfile {
        /** Block credits available for zone creation. */
        public int     blockBank       = 0;
        /** Whether this profile has been initialized. */
        public boolean initialized     = false;
        /** Accumulated active ticks. */
        public int     activeTicks     = 0;
    }

    /**
     * Profiles are keyed by player UUID and created on first request with a bank of 0.
     */
    private final Map<UUID, PlayerProfile> profiles  = new HashMap<>();
    private final List<ProtectedZone>      zones     = new ArrayList<>();
    /**
     * Starts at 1 and only grows, so ids freed by removeZone are never reused, and the id 0 given
     * to candidate zones never matches a zone handed out here.
     */
    private int nextId = 1;

    // ── Profile API ────────────────────────────────────────────────────────

    public PlayerProfile getOrCreateProfile(UUID uuid) {
        // Unlike the zone mutators, creating a profile here does not call m_77762_.
        return profiles.computeIfAbsent(uuid, u -> new PlayerProfile());
    }

    // ── Zone API ──────────────────────────────────────────────────────────

    /** Add a new zone and deduct its volume from the owner's bank (not below zero). */
    public ProtectedZone addZone(UUID owner, BlockPos pos1, BlockPos pos2) {
        // Post-increment: the zone takes the current nextId, and the counter moves to the next
        // value.
        ProtectedZone z = new ProtectedZone(nextId++, owner, pos1, pos2);
        zones.add(z);
        // Deduct from bank
        PlayerProfile p = getOrCreateProfile(owner);
        // The bank is clamped at zero rather than checked. A bank of 50 and a zone volume of 81
        // leave 0, not -31.
        p.blockBank = Math.max(0, p.blockBank - z.volume());
        m_77762_();
        return z;
    }

    public ProtectedZone removeZone(int id) {
        // Removes only the first zone with a matching id and returns it, or returns null if none
        // matches. The owner's blockBank is left unchanged.
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).id == id) {
                ProtectedZone z = zones.remove(i);
                m_77762_();
                return z;
            }
        }
        return null;
    }

    /**
     * Read-only view of the live list, so it reflects later additions and removals.
     */
    public List<ProtectedZone> getAllZones() { return Collections.unmodifiableList(zones); }

    public List<ProtectedZone> getZonesByOwner(UUID uuid) {
        // Builds a new list on each call, so changing the result does not touch the stored zones.
        List<ProtectedZone> result = new ArrayList<>();
        for (ProtectedZone z : zones) if (z.ownerUUID.equals(uuid)) result.add(z);
        return result;
    }

    /** Total blocks currently claimed (sum of zone volumes) for a player. */
    public int getTotalClaimed(UUID uuid) {
        // Two zones of 81 and 4 blocks give 85. Overlapping zones of the same owner are each
        // counted in full.
        return getZonesByOwner(uuid).stream().mapToInt(ProtectedZone::volume).sum();
    }

    // ── Protection queries ─────────────────────────────────────────────────

    /**
     * Returns the first zone that owns pos and does NOT allow the given player.
     * Returns null if pos is unprotected for that player.
     */
    public ProtectedZone getProtectingZone(BlockPos pos, UUID playerUUID) {
        for (ProtectedZone z : zones) {
            // Owner or trusted status is checked per zone, so a player can be blocked by someone
            // else's zone covering the same spot as one of their own.
            if (!z.ownerUUID.equals(playerUUID) && !z.isTrusted(playerUUID) && z.contains(pos))
                return z;
        }
        return null;
    }

    /** True if any zone covers this position (regardless of who owns it). */
    public boolean isProtected(BlockPos pos) {
        // Ignores ownership and trust, so even the owner's own position counts as protected.
        for (ProtectedZone z : zones) if (z.contains(pos)) return true;
        return false;
    }

    public ProtectedZone getZoneAt(BlockPos pos, UUID ownerUUID) {
        // Returns only a zone of the given owner, the first in list order.
        for (ProtectedZone z : zones)
            if (z.ownerUUID.equals(ownerUUID) && z.contains(pos)) return z;
        return null;
    }

    public ProtectedZone getAnyZoneAt(BlockPos pos) {
        for (ProtectedZone z : zones) if (z.contains(pos)) return z;
        return null;
    }

    /** Returns a conflicting zone owned by a different player, or null. */
    public ProtectedZone findOverlap(UUID ownerUUID, BlockPos pos1, BlockPos pos2) {
        // The candidate is never stored, so id 0 matters only as a placeholder. Zones of the same
        // owner are skipped, so a player may overlap their own claims.
        ProtectedZone candidate = new ProtectedZone(0, ownerUUID, pos1, pos2);
        for (ProtectedZone z : zones)
            if (!z.ownerUUID.equals(ownerUUID) && z.overlaps(candidate)) return z;
        return null;
    }

    /** Returns any conflicting zone (any owner), or null. */
    public ProtectedZone findAnyOverlap(BlockPos pos1, BlockPos pos2) {
        // A null owner is fine here because overlaps reads only the bounds.
        ProtectedZone candidate = new ProtectedZone(0, null, pos1, pos2);
        for (ProtectedZone z : zones)
            if (z.overlaps(candidate)) return z;
        return null;
    }

    /**
     * Like findAnyOverlap but skips the zone with the given ID.
     */
    public ProtectedZone findAnyOverlapExcluding(BlockPos pos1, BlockPos pos2, int excludeId) {
        ProtectedZone candidate = new ProtectedZone(0, null, pos1, pos2);
        // Skipping excludeId lets a stored zone's new bounds be tested without matching itself.
        for (ProtectedZone z : zones)
            if (z.id != excludeId && z.overlaps(candidate)) return z;
        return null;
    }

    // ── Trust API ──────────────────────────────────────────────────────────

    public boolean trustPlayer(int zoneId, UUID trustee) {
        // Changes only the first zone with the id and returns false when no zone has it.
        for (ProtectedZone z : zones) {
            if (z.id == zoneId) { z.trust(trustee); m_77762_(); return true; }
        }
        return false;
    }

    public boolean untrustPlayer(int zoneId, UUID trustee) {
        // Returns true whenever the zone exists, even if the trustee was not trusted.
        for (ProtectedZone z : zones) {
            if (z.id == zoneId) { z.untrust(trustee); m_77762_(); return true; }
        }
        return false;
    }

    // ── Persistence ───────────────────────────────────────────────────────

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Saving the counter keeps ids given out after a reload from repeating ones already in the
        // zone list.
        tag.m_128405_("NextId", nextId);

        ListTag zoneList = new ListTag();
        for (ProtectedZone z : zones) zoneList.add(z.save());
        tag.m_128365_("Zones", zoneList);

        CompoundTag profilesTag = new CompoundTag();
        // Each profile goes under its UUID string, which load parses back.
        profiles.forEach((uuid, p) -> {
            CompoundTag pt = new CompoundTag();
            pt.m_128405_("Bank",        p.blockBank);
            pt.m_128379_("Init",        p.initialized);
            pt.m_128405_("ActiveTicks", p.activeTicks);
            profilesTag.m_128365_(uuid.toString(), pt);
        });
        tag.m_128365_("Profiles", profilesTag);
        return tag;
    }

    private static ZoneSavedData load(CompoundTag tag) {
        ZoneSavedData d = new ZoneSavedData();
        // Any stored value below 1 becomes 1, so a new id never falls below 1.
        d.nextId = Math.max(1, tag.m_128451_("NextId"));

        if (tag.m_128441_("Zones")) {
            // Each entry is cast to CompoundTag and rebuilt through ProtectedZone.load in saved
            // order, which keeps the first-match order of lookups.
            for (Tag t : tag.m_128437_("Zones", 10))
                d.zones.add(ProtectedZone.load((CompoundTag) t));
        }

        if (tag.m_128441_("Profiles")) {
            CompoundTag profilesTag = tag.m_128469_("Profiles");
            for (String key : profilesTag.m_128431_()) {
                // A key that is not a valid UUID is skipped without stopping the rest of the
                // profiles from loading.
                try {
                    UUID uuid = UUID.fromString(key);
                    CompoundTag pt = profilesTag.m_128469_(key);
                    PlayerProfile p = new PlayerProfile();
                    p.blockBank    = pt.m_128451_("Bank");
                    p.initialized  = pt.m_128471_("Init");
                    p.activeTicks  = pt.m_128451_("ActiveTicks");
                    d.profiles.put(uuid, p);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return d;
    }

    // ── Factory ────────────────────────────────────────────────────────────

    public static ZoneSavedData getOrCreate(ServerLevel anyLevel) {
        // Resolves the level through m_7654_().m_129783_() before reading storage, so callers on
        // any level get the same instance.
        ServerLevel overworld = anyLevel.m_7654_().m_129783_();
        // Passes load for stored data and the no-argument constructor for a fresh instance, both
        // under DATA_NAME.
        return overworld.m_8895_().m_164861_(
                ZoneSavedData::load, ZoneSavedData::new, DATA_NAME);
    }
}
