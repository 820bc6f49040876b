/*
 * Builds the container logic for a bodyguard's equipment screen. Eight guard slots backed by one
 * SimpleContainer are added first, then 27 main-inventory slots and 9 hotbar slots, so menu
 * indices 0-7 belong to the guard and 8-43 to the player. On the server, Provider builds the menu
 * directly on the bodyguard's inventory; on the client, the network constructor builds an empty
 * eight-slot container and reads the entity id from the buffer. The slot subclasses hold the
 * placement rules, and ammo acceptance depends on whatever currently sits in the weapon slot.
 */
package com.lorvodex.menu;

import com.lorvodex.entity.BodyguardEntity;
import com.mojang.datafixers.util.Pair;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI for the Level-1 Bodyguard entity: armor slots on the left, weapon and
 * ammo slots on the right. Only the guns listed in ALLOWED_GUNS can be equipped.
 */
public class BodyguardLvl1Menu extends AbstractContainerMenu {

    /**
     * WeaponSlot checks these names against the string taken from the gun's ResourceLocation, so
     * the namespace plays no part and any unlisted gun is refused.
     */
    private static final Set<String> ALLOWED_GUNS = Set.of(
            "glock_17", "glock_18", "mp_443", "m_1911", "trachelium"
    );

    private final SimpleContainer bodyguardInventory;
    /**
     * Stays -1 on the server-side path; only the network constructor overwrites it, with the int
     * read from the buffer.
     */
    public int entityId = -1;

    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 120;
    private static final int HOTBAR_Y = PLAYER_INV_Y + 58; // 178
    private static final int SLOT_SIZE = 18;

    private static final ResourceLocation ICON_HELMET = new ResourceLocation("minecraft", "item/empty_armor_slot_helmet");
    private static final ResourceLocation ICON_CHESTPLATE = new ResourceLocation("minecraft", "item/empty_armor_slot_chestplate");
    private static final ResourceLocation ICON_LEGGINGS = new ResourceLocation("minecraft", "item/empty_armor_slot_leggings");
    private static final ResourceLocation ICON_BOOTS = new ResourceLocation("minecraft", "item/empty_armor_slot_boots");

    /** Slot indices: 0=Weapon, 1=Weapon ammo, 2=Helmet, 3=Chest, 4=Legs, 5=Boots, 6-7=Extra ammo. */
    private static final int GUARD_SLOTS = 8;

    /** Client-side constructor from network (entity ID). */
    public BodyguardLvl1Menu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Reads exactly one int, so the data written when the menu is opened must match this
        // layout.
        this(containerId, playerInv, new SimpleContainer(GUARD_SLOTS));
        this.entityId = buf.readInt();
    }

    /** Server-side constructor with explicit container. */
    public BodyguardLvl1Menu(int containerId, Inventory playerInv, SimpleContainer bodyguardInv) {
        super(ModMenuTypes.BODYGUARD_LVL1_MENU.get(), containerId);
        this.bodyguardInventory = bodyguardInv;

        // Notifies the container that this player opened it; m_6877_ sends the matching close
        // notification.
        bodyguardInv.m_5856_(playerInv.f_35978_);

        // Slot 0: Weapon (right side, top)
        this.m_38897_(new WeaponSlot(bodyguardInv, BodyguardEntity.SLOT_WEAPON, 152, 18));
        // Slot 1: Weapon ammo (right side, below weapon)
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO, 152, 36));

        // Slot 2: Helmet
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_HELMET, 8, 18, EquipmentSlot.HEAD, ICON_HELMET));
        // Slot 3: Chestplate
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_CHEST, 8, 36, EquipmentSlot.CHEST, ICON_CHESTPLATE));
        // Slot 4: Leggings
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_LEGS, 8, 54, EquipmentSlot.LEGS, ICON_LEGGINGS));
        // Slot 5: Boots
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_BOOTS, 8, 72, EquipmentSlot.FEET, ICON_BOOTS));

        // Slots 6-7: Extra ammo (right side, below weapon ammo)
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO_2, 152, 54));
        // All eight guard slots must be added before any player slot, because m_7648_ treats menu
        // indices below GUARD_SLOTS as guard slots.
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO_3, 152, 72));

        // Player main inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory uses player container indices 9-35, laid out in three rows of
                // 18-pixel cells; for example, row 1, col 2 gives index 20 at (44, 138).
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, PLAYER_INV_X + col * SLOT_SIZE, PLAYER_INV_Y + row * SLOT_SIZE));
            }
        }
        // Player hotbar
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 use the same x positions on their own row at y 178.
            this.m_38897_(new Slot(playerInv, col, PLAYER_INV_X + col * SLOT_SIZE, HOTBAR_Y));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Whether the screen may stay open is decided entirely by the bodyguard's container.
        return this.bodyguardInventory.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            // Guard stacks move into the player block, indices 8 to the end, filled from the last
            // slot backwards; player stacks move into indices 0-7, where each slot's m_5857_
            // filter limits what can land.
            if (index < GUARD_SLOTS) {
                if (!this.m_38903_(stack, GUARD_SLOTS, this.f_38839_.size(), true)) {
                    // Returning empty signals that nothing could be moved.
                    return ItemStack.f_41583_;
                }
            } else {
                if (!this.m_38903_(stack, 0, GUARD_SLOTS, false)) {
                    return ItemStack.f_41583_;
                }
            }
            // The merge changed the slot's stack in place, so an emptied stack is cleared from the
            // slot; otherwise the slot is marked changed so that the remainder is updated.
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Pairs with the open notification sent in the constructor.
        this.bodyguardInventory.m_5785_(player);
    }

    /** Weapon slot — only allows the five permitted Bodyguard guns. */
    private class WeaponSlot extends Slot {
        WeaponSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            if (stack.m_41619_()) return false;
            // A non-empty stack that BodyguardEntity cannot map to a gun id is refused.
            ResourceLocation gunId = BodyguardEntity.getGunIdFromStack(stack);
            if (gunId == null) return false;
            return ALLOWED_GUNS.contains(gunId.m_135815_());
        }
    }

    /** Ammunition slot — only accepts the correct ammo type for the equipped weapon. */
    private class AmmoSlot extends Slot {
        AmmoSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            if (stack.m_41619_()) return false;
            ResourceLocation stackAmmoId = BodyguardEntity.getAmmoIdFromStack(stack);
            if (stackAmmoId == null) return false;
            ItemStack weapon = bodyguardInventory.m_8020_(BodyguardEntity.SLOT_WEAPON);
            // A weapon must be equipped first: while the weapon slot is empty, every ammo stack is
            // refused, in the extra ammo slots too.
            if (weapon.m_41619_()) return false;
            ResourceLocation required = BodyguardEntity.getRequiredAmmoForGun(weapon);
            // A gun with no required ammo id accepts any stack that has an ammo id; otherwise the
            // two ids must be equal.
            if (required == null) return true;
            return required.equals(stackAmmoId);
        }
    }

    /** Armor slot with optional empty-slot icon for the GUI. */
    private static final class ArmorSlot extends Slot {
        @Nullable private final EquipmentSlot requiredSlot;
        @Nullable private final ResourceLocation iconLoc;

        ArmorSlot(SimpleContainer container, int index, int x, int y,
                  @Nullable EquipmentSlot requiredSlot, @Nullable ResourceLocation iconLoc) {
            super(container, index, x, y);
            this.requiredSlot = requiredSlot;
            this.iconLoc = iconLoc;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // With no required equipment slot, every stack passes, empty ones included; otherwise
            // the item's own equipment slot must match, so boots cannot go into the helmet slot.
            if (this.requiredSlot == null) return true;
            if (stack.m_41619_()) return false;
            return LivingEntity.m_147233_(stack) == this.requiredSlot;
        }

        @Nullable
        @OnlyIn(Dist.CLIENT)
        public Pair<ResourceLocation, ResourceLocation> m_7543_() {
            // A slot without an icon draws no empty-slot texture.
            if (this.iconLoc == null) return null;
            return Pair.of(TextureAtlas.f_118259_, this.iconLoc);
        }
    }

    /** Provider for the menu — opens it on the bodyguard's inventory. */
    public static class Provider implements MenuProvider {
        private final BodyguardEntity bodyguard;

        public Provider(BodyguardEntity bodyguard) {
            this.bodyguard = bodyguard;
        }

        @Override
        public Component m_5446_() {
            return Component.m_237113_("Bodyguard lvl1");
        }

        @Override
        public AbstractContainerMenu m_7208_(int windowId, Inventory playerInv, Player player) {
            // Each open builds a new menu over the bodyguard's live inventory, so changes made in
            // the screen go straight into that container.
            return new BodyguardLvl1Menu(windowId, playerInv, this.bodyguard.getInventory());
        }
    }
}
