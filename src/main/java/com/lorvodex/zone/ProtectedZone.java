/*
 * Models one player's claim as an axis-aligned box with a fixed owner and a mutable set of trusted
 * players. Containment, overlap and area checks read only the X and Z bounds and treat them as
 * inclusive. Y is kept only for the corners and for saving. A zone is written to a CompoundTag
 * with save and rebuilt by load. load uses the private constructor, so the stored bounds are taken
 * exactly as written.
 */
package com.lorvodex.zone;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A rectangular X-Z block-protection zone.
 *
 * Y is stored but is ignored by the containment and overlap checks.
 */
public class ProtectedZone {

    /**
     * Assigned by the owning store. Both constructors copy it unchanged.
     */
    public final int id;
    public final UUID ownerUUID;

    public final int minX;
    public final int minY;   // not used for containment checks
    public final int minZ;
    public final int maxX;
    public final int maxY;   // not used for containment checks
    public final int maxZ;

    /**
     * Uses a HashSet, so trusting the same player twice keeps a single entry and untrusting an
     * absent player does nothing.
     */
    private final Set<UUID> trustedPlayers = new HashSet<>();

    /**
     * The corners may be given in any order and each axis is sorted into min and max. For example,
     * (10,64,-5) and (2,70,3) give minX 2, maxX 10, minY 64, maxY 70, minZ -5, maxZ 3.
     */
    public ProtectedZone(int id, UUID ownerUUID, BlockPos pos1, BlockPos pos2) {
        this.id        = id;
        this.ownerUUID = ownerUUID;
        this.minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
        this.minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        this.minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
        this.maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
        this.maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
        this.maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
    }

    /**
     * Used only by load. It takes the bounds as stored, without reordering them.
     */
    private ProtectedZone(int id, UUID ownerUUID,
                          int minX, int minY, int minZ,
                          int maxX, int maxY, int maxZ) {
        this.id        = id;
        this.ownerUUID = ownerUUID;
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    // ── Trust ─────────────────────────────────────────────────────────────────

    public void trust(UUID trustee)     { trustedPlayers.add(trustee); }
    public void untrust(UUID trustee)   { trustedPlayers.remove(trustee); }
    public boolean isTrusted(UUID pid)  { return trustedPlayers.contains(pid); }
    /**
     * Returns a read-only view, so callers see later trust changes but must use trust and untrust
     * to make them.
     */
    public Set<UUID> getTrustedPlayers() { return Collections.unmodifiableSet(trustedPlayers); }

    // ── Geometry (X-Z only) ───────────────────────────────────────────────────

    /** Block is considered "inside" the zone if its X-Z falls within the bounds. */
    public boolean contains(BlockPos pos) {
        // Both ends are inclusive. A zone from X 2 to 10 contains X 2 and X 10, and the Y value of
        // pos has no effect.
        return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
            && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
    }

    public boolean overlaps(ProtectedZone other) {
        // Inclusive on both axes, so zones that only share an edge still overlap. One ending at
        // maxX 10 and another starting at minX 10 count as overlapping.
        return minX <= other.maxX && maxX >= other.minX
            && minZ <= other.maxZ && maxZ >= other.minZ;
    }

    /** Area in X-Z blocks (used for quota accounting). */
    public int volume() {
        // Adds 1 because the bounds are inclusive. X 2..10 and Z -5..3 give 9 × 9 = 81, and a
        // single-block zone gives 1.
        return (maxX - minX + 1) * (maxZ - minZ + 1);
    }

    /** Corner with minimum X, Y and Z. */
    public BlockPos corner1() { return new BlockPos(minX, minY, minZ); }
    /** Corner with maximum X, Y and Z. */
    public BlockPos corner2() { return new BlockPos(maxX, maxY, maxZ); }

    // ── Persistence ───────────────────────────────────────────────────────────

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("Id",      id);
        t.m_128362_("Owner",  ownerUUID);
        t.m_128405_("MinX", minX); t.m_128405_("MinY", minY); t.m_128405_("MinZ", minZ);
        t.m_128405_("MaxX", maxX); t.m_128405_("MaxY", maxY); t.m_128405_("MaxZ", maxZ);
        ListTag trusted = new ListTag();
        // Trusted players are stored as their UUID strings.
        for (UUID u : trustedPlayers) trusted.add(StringTag.m_129297_(u.toString()));
        t.m_128365_("Trusted", trusted);
        return t;
    }

    public static ProtectedZone load(CompoundTag t) {
        ProtectedZone z = new ProtectedZone(
            t.m_128451_("Id"), t.m_128342_("Owner"),
            t.m_128451_("MinX"), t.m_128451_("MinY"), t.m_128451_("MinZ"),
            t.m_128451_("MaxX"), t.m_128451_("MaxY"), t.m_128451_("MaxZ")
        );
        // A tag without the Trusted list loads with nobody trusted.
        if (t.m_128441_("Trusted")) {
            for (Tag tag : t.m_128437_("Trusted", 8)) {
                // An entry that is not a valid UUID is skipped, so one bad string does not stop
                // the rest of the zone from loading.
                try { z.trustedPlayers.add(UUID.fromString(tag.m_7916_())); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        return z;
    }
}
