/*
 * Builds the chest-style screen for a level-two bodyguard. It stacks eight guard slots, backed by
 * a SimpleContainer, above the player's 27 main slots and 9 hotbar slots. On the server, Provider
 * passes in the entity's inventory; on the client, the FriendlyByteBuf constructor makes an empty
 * eight-slot container and reads the entity id. Each guard slot filters what it takes: the weapon
 * slot takes only the gun paths in ALLOWED_GUNS, the three ammo slots take ammo that fits the gun
 * now in the weapon slot, and the four armor slots take items whose equipment slot matches.
 * Shift-click handling in m_7648_ depends on the guard slots being added first.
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
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class BodyguardLvl2Menu extends AbstractContainerMenu {

    /**
     * Compared for exact equality with the gun id's path, in any namespace. A path of "mp_5" is
     * accepted, while "mp_5_custom" or "MP_5" is rejected.
     */
    private static final Set<String> ALLOWED_GUNS = Set.of(
            "mp_5",
            "vector"
    );

    /**
     * Read by the guard slots and by the ammo filter, which looks at the weapon slot in it. The
     * server passes the entity's inventory here; the client passes a fresh empty container.
     */
    private final SimpleContainer bodyguardInventory;
    /**
     * Stays -1 when the three-argument constructor is used; only the buffer constructor assigns
     * it.
     */
    public int entityId = -1;

    /**
     * Player grid placement: row r, column c is drawn at x = 8 + 18c, y = 120 + 18r. For example,
     * row 2, column 8 lands at (152, 156), and the hotbar row sits at y 178.
     */
    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 120;
    private static final int HOTBAR_Y     = 178;
    private static final int SLOT_SIZE    = 18;

    private static final ResourceLocation ICON_HELMET =
            new ResourceLocation("minecraft", "item/empty_armor_slot_helmet");
    private static final ResourceLocation ICON_CHESTPLATE =
            new ResourceLocation("minecraft", "item/empty_armor_slot_chestplate");
    private static final ResourceLocation ICON_LEGGINGS =
            new ResourceLocation("minecraft", "item/empty_armor_slot_leggings");
    private static final ResourceLocation ICON_BOOTS =
            new ResourceLocation("minecraft", "item/empty_armor_slot_boots");

    /**
     * m_7648_ treats menu indices below this value as guard slots and the rest as player slots. It
     * must therefore equal the number of guard slots the constructor adds before the player grid:
     * two for weapon and ammo, four for armor and two for extra ammo.
     */
    private static final int GUARD_SLOTS = 8;

    /**
     * Client path: the guard slots point into a new empty container. The entity id is read only
     * after every slot exists, so whoever opens the menu must write exactly this int into the
     * extra data.
     */
    public BodyguardLvl2Menu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, new SimpleContainer(GUARD_SLOTS));
        this.entityId = buf.readInt();
    }

    /**
     * The order in which slots are added fixes the menu indices: 0 weapon, 1 ammo, 2-5 armor, 6-7
     * extra ammo, 8-34 the three main player rows and 35-43 the hotbar.
     */
    public BodyguardLvl2Menu(int containerId, Inventory playerInv, SimpleContainer bodyguardInv) {
        super(ModMenuTypes.BODYGUARD_LVL2_MENU.get(), containerId);
        this.bodyguardInventory = bodyguardInv;

        // Passes the inventory's f_35978_ player to the container's m_5856_ before any slot is
        // added. The matching m_5785_ call is made in m_6877_ when the menu closes.
        bodyguardInv.m_5856_(playerInv.f_35978_);

        // ===== VWEAPON + VAMMO (vpravo) =====
        this.m_38897_(new WeaponSlot(bodyguardInv, BodyguardEntity.SLOT_WEAPON, 152, 18));
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO, 152, 36));

        // ===== PANCEŘ (field[2..5]) =====
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_HELMET, 8, 18, EquipmentSlot.HEAD,   ICON_HELMET));
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_CHEST,  8, 36, EquipmentSlot.CHEST,  ICON_CHESTPLATE));
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_LEGS,   8, 54, EquipmentSlot.LEGS,   ICON_LEGGINGS));
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_BOOTS,  8, 72, EquipmentSlot.FEET,   ICON_BOOTS));

        // ===== DALŠÍ VAMMO (pravý sloupec) =====
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO_2, 152, 54));
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO_3, 152, 72));

        // ===== INVENTÁŘ HRÁČE =====
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main rows use player inventory indices 9 to 35. For example, row 1, column 2
                // maps to 2 + 9 + 9 = 20 and is drawn at (44, 138).
                this.m_38897_(new Slot(playerInv, column + row * 9 + 9,
                        PLAYER_INV_X + column * SLOT_SIZE,
                        PLAYER_INV_Y + row * SLOT_SIZE));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar slots use player inventory indices 0 to 8 directly, in one row below the main
            // grid.
            this.m_38897_(new Slot(playerInv, column,
                    PLAYER_INV_X + column * SLOT_SIZE,
                    HOTBAR_Y));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Whether the menu stays open is decided entirely by the bodyguard container's m_6542_ for
        // this player.
        return bodyguardInventory.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack curStack = slot.m_7993_();
            result = curStack.m_41777_();
            // A guard slot (index 0 to 7) targets the range from GUARD_SLOTS to the end of the
            // list, which is the 36 player slots, with true. A player slot instead targets menu
            // indices 0 to 7, with false.
            if (index < GUARD_SLOTS) {
                if (!this.m_38903_(curStack, GUARD_SLOTS, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                if (!this.m_38903_(curStack, 0, GUARD_SLOTS, false)) {
                    return ItemStack.f_41583_;
                }
            }
            // The move changes the live stack. If that stack is used up, the slot is set to empty
            // through m_5852_; otherwise m_6654_ is called on the slot that still holds the rest.
            if (curStack.m_41619_()) {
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
        bodyguardInventory.m_5785_(player);
    }

    /* ===================== SLOTY ===================== */

    private class WeaponSlot extends Slot {
        WeaponSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        /**
         * Rejects empty stacks and items for which BodyguardEntity.getGunIdFromStack returns null;
         * any other item must have an id path listed in ALLOWED_GUNS.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            if (stack.m_41619_()) return false;
            ResourceLocation gunId = BodyguardEntity.getGunIdFromStack(stack);
            if (gunId == null) return false;
            return ALLOWED_GUNS.contains(gunId.m_135815_());
        }
    }

    /**
     * Declared as a non-static inner class because its filter reads the enclosing menu's
     * bodyguardInventory.
     */
    private class AmmoSlot extends Slot {
        AmmoSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        /**
         * The check uses whatever sits in the weapon slot at that moment. With a gun that requires
         * ammo X, a stack of ammo Y is refused and ammo X is taken. If the gun reports no required
         * ammo, any stack with a recognised ammo id is accepted.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            if (stack.m_41619_()) return false;

            ResourceLocation stackAmmoId = BodyguardEntity.getAmmoIdFromStack(stack);
            if (stackAmmoId == null) return false;

            // An empty weapon slot refuses all ammo, so the gun has to go in before any ammo.
            ItemStack weapon = bodyguardInventory.m_8020_(BodyguardEntity.SLOT_WEAPON);
            if (weapon.m_41619_()) return false;

            ResourceLocation required = BodyguardEntity.getRequiredAmmoForGun(weapon);
            if (required == null) return true;

            return required.equals(stackAmmoId);
        }
    }

    /**
     * Static because it reads no menu state. A null requiredSlot lets the slot accept any stack,
     * and a null icon leaves it without a background.
     */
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
            // The null check comes before the empty-stack check, so a slot with no requirement
            // accepts even an empty stack.
            if (requiredSlot == null) return true;
            if (stack.m_41619_()) return false;
            // Compares requiredSlot with the equipment slot that LivingEntity.m_147233_ reports
            // for the stack, so boots placed on the helmet slot are refused.
            return LivingEntity.m_147233_(stack) == requiredSlot;
        }

        @Nullable
        @OnlyIn(Dist.CLIENT)
        @Override
        public Pair<ResourceLocation, ResourceLocation> m_7543_() {
            // Client-only. It pairs TextureAtlas.f_118259_ with the vanilla empty-armor outline
            // for this slot, or returns null when no icon was given.
            if (iconLoc == null) return null;
            return Pair.of(TextureAtlas.f_118259_, iconLoc);
        }
    }

    /* ===================== PROVIDER ===================== */

    public static class Provider implements MenuProvider {
        /**
         * Captured when the provider is created; m_7208_ reads its inventory each time a menu is
         * built.
         */
        private final BodyguardEntity bodyguard;

        public Provider(BodyguardEntity bodyguard) {
            this.bodyguard = bodyguard;
        }

        @Override
        public Component m_5446_() {
            // Literal, untranslated title text.
            return Component.m_237113_("Bodyguard lvl2");
        }

        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory playerInv, Player player) {
            // Server path: the three-argument constructor leaves entityId at -1 in this instance.
            return new BodyguardLvl2Menu(id, playerInv, bodyguard.getInventory());
        }
    }
}
