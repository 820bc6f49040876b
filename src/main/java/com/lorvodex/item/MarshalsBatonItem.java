/*
 * A creative-only item that links a soldier to a commander in two right-clicks, with the server
 * doing all of the work. The first click on an unlinked soldier stores its UUID and simple class
 * name in the player's persistent data. The second click, on a commander, reads them back and
 * checks the faction from the stored class name. It then counts followers within 256 blocks to
 * pick a slot from 0 to 3, finds the soldier by UUID, assigns it and teleports it to that slot.
 * The selection lives on the player, not on the item stack, and only a missing soldier or a link
 * attempt clears it.
 */
package com.lorvodex.item;

import com.lorvodex.entity.DesertCommanderEntity;
import com.lorvodex.entity.FollowLeaderGoal;
import com.lorvodex.entity.SoldierEntity;
import com.lorvodex.entity.SwatCommanderEntity;
import com.lorvodex.entity.SwatSoldierEntity;
import com.lorvodex.entity.WinterCommanderEntity;
import com.lorvodex.entity.WinterSoldierEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Marshal's Baton — creative-only item used to assign a soldier to a commander
 * as a follower (up to 4 per commander).
 *
 * HOW TO USE (Creative mode only):
 *   Step 1 — Right-click any soldier to select it as the follower.
 *   Step 2 — Right-click the commander that should lead them.
 *            The soldier is linked and teleported to the commander's slot.
 *
 * Rules:
 *  • Only commander↔soldier of the SAME faction can be linked (desert / winter / SWAT).
 *  • Maximum 4 soldiers per commander.
 *  • A soldier that already follows someone cannot be selected.
 *  • The selection NBT is cleared once a link is attempted or the soldier can't be found.
 */
public class MarshalsBatonItem extends Item {

    /**
     * These keys live in the player's persistent data tag. The type key holds
     * getClass().getSimpleName(), and isFactionMatch and countFollowers switch on that exact
     * string. A subclass of a soldier class therefore stores a different name, fails the faction
     * check and counts as 0.
     */
    private static final String NBT_SOLDIER_UUID = "BatonSoldierUUID";
    private static final String NBT_SOLDIER_TYPE = "BatonSoldierType";

    public MarshalsBatonItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Four fixed lines are added; they use neither the stack nor the level, which may be null.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                         List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Links a soldier to a commander as a follower.")
               .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Step 1: Right-click a soldier to select them.")
               .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Step 2: Right-click their commander to link.")
               .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Max 4 soldiers per commander. Creative only.")
               .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * The commander check runs before the soldier check, so an entity matching both is treated as
     * a commander.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player,
                                  LivingEntity target, InteractionHand hand) {
        Level level = player.m_9236_();
        // Client-side calls stop here with no state change; the ServerLevel cast below relies on
        // this early return.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // ── Creative-only gate ────────────────────────────────────────────────
        if (!player.m_150110_().f_35937_) {
            // Non-creative players get a message and FAIL, and no selection state is read or
            // changed.
            msg(player, "Marshal's Baton only works in Creative mode.", ChatFormatting.RED);
            return InteractionResult.FAIL;
        }

        // ── Step 2: right-clicked a commander while a soldier is selected ─────
        if (isCommander(target)) {
            CompoundTag data = player.getPersistentData();
            // Only the UUID key is tested; the type key is assumed present because Step 1 always
            // writes both together.
            if (!data.m_128441_(NBT_SOLDIER_UUID)) {
                msg(player, "Select a soldier first, then right-click their commander.",
                    ChatFormatting.YELLOW);
                return InteractionResult.FAIL;
            }
            return linkToCommander(player, target, data, (ServerLevel) level);
        }

        // ── Step 1: right-clicked a soldier → remember it for Step 2 ─────────
        if (isSoldier(target)) {
            // A soldier that already has a leader cannot be selected; assignLeader is still
            // consulted later in case this changes before Step 2.
            UUID existingLeader = getSoldierLeaderUUID(target);
            if (existingLeader != null) {
                msg(player, "This soldier already follows a commander.", ChatFormatting.RED);
                return InteractionResult.FAIL;
            }
            CompoundTag data = player.getPersistentData();
            // Selecting a second soldier overwrites both keys, so only the most recent selection
            // is linked.
            data.m_128362_(NBT_SOLDIER_UUID, target.m_20148_());
            data.m_128359_(NBT_SOLDIER_TYPE, target.getClass().getSimpleName());
            msg(player, "Soldier selected. Now right-click their commander.",
                ChatFormatting.GREEN);
            return InteractionResult.SUCCESS;
        }

        // Entities that are neither commanders nor soldiers are not consumed, so other interaction
        // handling can still run.
        return InteractionResult.PASS;
    }

    // ── Core link logic ───────────────────────────────────────────────────────

    private InteractionResult linkToCommander(Player player, LivingEntity commander,
                                               CompoundTag data, ServerLevel serverLevel) {
        // A faction mismatch or a full commander returns without clearing these keys, so the
        // player can then click a different commander with the same selection.
        UUID   soldierUUID  = data.m_128342_(NBT_SOLDIER_UUID);
        String soldierType  = data.m_128461_(NBT_SOLDIER_TYPE);

        // Faction check — soldier type must match the commander type
        if (!isFactionMatch(soldierType, commander)) {
            msg(player, "Incompatible faction -- soldiers can only follow their own commander.",
                ChatFormatting.RED);
            return InteractionResult.FAIL;
        }

        // Slot count check
        int slot = countFollowers(commander, soldierType, serverLevel);
        // Followers farther than 256 blocks from the commander's box are not counted. With
        // followers in slots 0 and 2, the count is 2, slot 2 is held, and the loop moves on to
        // slot 3; (slot + 1) % 4 wraps 3 back to 0.
        if (slot >= 4) {
            msg(player, "Commander already has 4 soldiers -- maximum reached.", ChatFormatting.RED);
            return InteractionResult.FAIL;
        }
        // A follower that died or left frees its slot while a later one keeps its own, so the
        // count can name a held slot; the next free one is taken instead.
        while (slotTaken(commander, slot, serverLevel)) slot = (slot + 1) % 4;

        // Find and validate the soldier entity
        Entity soldierEntity = serverLevel.m_8791_(soldierUUID);
        // m_8791_ returned nothing for the stored UUID. The selection is cleared so the next
        // commander click asks for a new soldier.
        if (soldierEntity == null) {
            clearSelection(player);
            msg(player, "Could not find the selected soldier -- is it still loaded?",
                ChatFormatting.RED);
            return InteractionResult.FAIL;
        }

        // The selection is cleared whatever assignLeader returns, so a failed link also requires a
        // fresh Step 1.
        boolean ok = assignSoldierToLeader(soldierEntity, commander.m_20148_(), slot);
        clearSelection(player);

        if (ok) {
            // Move soldier immediately to its slot position
            teleportToSlot(soldierEntity, commander, slot);
            msg(player, "Soldier linked to commander!", ChatFormatting.GREEN);
        } else {
            msg(player, "Could not link -- soldier may already have a leader.", ChatFormatting.RED);
        }
        // Once the soldier is found, SUCCESS is returned whether or not the link took; the chat
        // message tells the two outcomes apart.
        return InteractionResult.SUCCESS;
    }

    /** Moves the newly-assigned soldier to its slot position around the commander. */
    private static void teleportToSlot(Entity soldier, LivingEntity commander, int slot) {
        // The yaw becomes two unit vectors on the XZ plane. For yaw 0, forward is (0, 1) and the
        // right vector is (1, 0). For yaw 90, forward is (-1, 0) and the right vector is (0, 1).
        // FollowLeaderGoal turns these and the slot into the target X and Z, and the commander's
        // m_20186_ value is used as the height.
        double yawRad = Math.toRadians(commander.m_146908_());
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);
        double rightX =  Math.cos(yawRad);
        double rightZ =  Math.sin(yawRad);

        double tx = FollowLeaderGoal.computeSlotX(
                commander, slot, fwdX, rightX);
        double tz = FollowLeaderGoal.computeSlotZ(
                commander, slot, fwdZ, rightZ);

        soldier.m_6021_(tx, commander.m_20186_(), tz);
    }

    // ── Type checks ───────────────────────────────────────────────────────────

    private static boolean isCommander(LivingEntity e) {
        // Subclasses of the three commander classes also match.
        return e instanceof DesertCommanderEntity
            || e instanceof WinterCommanderEntity
            || e instanceof SwatCommanderEntity;
    }

    private static boolean isSoldier(LivingEntity e) {
        return e instanceof SoldierEntity
            || e instanceof WinterSoldierEntity
            || e instanceof SwatSoldierEntity;
    }

    /**
     * Returning null for non-soldiers matters to slotTaken, where cid.equals(null) is false, so no
     * other entity ever holds a slot.
     */
    @Nullable
    private static UUID getSoldierLeaderUUID(LivingEntity e) {
        if (e instanceof SoldierEntity s)       return s.getLeaderUUID();
        if (e instanceof WinterSoldierEntity s) return s.getLeaderUUID();
        if (e instanceof SwatSoldierEntity s)   return s.getLeaderUUID();
        return null;
    }

    /**
     * -1 can never equal a slot from 0 to 3, so non-soldiers never match in slotTaken.
     */
    private static int getFollowerSlot(LivingEntity e) {
        if (e instanceof SoldierEntity s)       return s.getFollowerSlot();
        if (e instanceof WinterSoldierEntity s) return s.getFollowerSlot();
        if (e instanceof SwatSoldierEntity s)   return s.getFollowerSlot();
        return -1;
    }

    /**
     * Every living entity in the 256-expanded box is checked, whatever its faction, for this
     * leader and this slot. A slot held by a follower outside the box reads as free.
     */
    private static boolean slotTaken(LivingEntity commander, int slot, ServerLevel level) {
        UUID cid = commander.m_20148_();
        return !level.m_6443_(LivingEntity.class, commander.m_20191_().m_82400_(256.0),
            e -> cid.equals(getSoldierLeaderUUID(e)) && getFollowerSlot(e) == slot).isEmpty();
    }

    /**
     * Any stored name other than the three literal simple names yields false, so the link is
     * refused.
     */
    private static boolean isFactionMatch(String soldierType, LivingEntity commander) {
        return switch (soldierType) {
            case "SoldierEntity"      -> commander instanceof DesertCommanderEntity;
            case "WinterSoldierEntity" -> commander instanceof WinterCommanderEntity;
            case "SwatSoldierEntity"  -> commander instanceof SwatCommanderEntity;
            default -> false;
        };
    }

    /**
     * Only entities of the selected soldier's class are counted, while slotTaken looks at any
     * soldier class.
     */
    private static int countFollowers(LivingEntity commander, String soldierType,
                                       ServerLevel level) {
        UUID cid = commander.m_20148_();
        AABB area = commander.m_20191_().m_82400_(256.0);
        return switch (soldierType) {
            case "SoldierEntity" ->
                level.m_6443_(SoldierEntity.class, area,
                    s -> cid.equals(s.getLeaderUUID())).size();
            case "WinterSoldierEntity" ->
                level.m_6443_(WinterSoldierEntity.class, area,
                    s -> cid.equals(s.getLeaderUUID())).size();
            case "SwatSoldierEntity" ->
                level.m_6443_(SwatSoldierEntity.class, area,
                    s -> cid.equals(s.getLeaderUUID())).size();
            default -> 0;
        };
    }

    /**
     * Any entity outside the three soldier classes returns false, which shows up as the "could not
     * link" message.
     */
    private static boolean assignSoldierToLeader(Entity e, UUID leaderUUID, int slot) {
        if (e instanceof SoldierEntity s)       return s.assignLeader(leaderUUID, slot);
        if (e instanceof WinterSoldierEntity s) return s.assignLeader(leaderUUID, slot);
        if (e instanceof SwatSoldierEntity s)   return s.assignLeader(leaderUUID, slot);
        return false;
    }

    /**
     * Both keys are removed, so the presence check in Step 2 fails until another soldier is
     * selected.
     */
    private static void clearSelection(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(NBT_SOLDIER_UUID);
        data.m_128473_(NBT_SOLDIER_TYPE);
    }

    /**
     * The text is wrapped as a literal component in the given color and passed to the player's
     * m_5661_ with false.
     */
    private static void msg(Player player, String text, ChatFormatting color) {
        player.m_5661_(Component.m_237113_(text).m_130940_(color), false);
    }
}
