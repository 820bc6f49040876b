/*
 * Builds the screen for a level-three bodyguard. Eight guard slots, backed by a SimpleContainer,
 * sit above the player's 27 main slots and 9 hotbar slots. The server passes in the entity's
 * inventory through Provider, while the client builds an empty container and reads the entity id
 * from the buffer. The weapon slot accepts a gun when its id path contains any fragment from
 * ALLOWED_GUN_SUBSTRINGS. Ammo slots accept only ammo that fits the gun already placed, and armor
 * slots accept only the matching equipment piece. m_7648_ moves stacks between the first eight
 * menu slots and the player slots.
 */
package com.lorvodex.menu;

import com.lorvodex.entity.BodyguardEntity;
import com.mojang.datafixers.util.Pair;

import java.util.List;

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

public class BodyguardLvl3Menu extends AbstractContainerMenu {

    /**
     * These entries are fragments matched inside the lowercased id path, not whole names. "ak_47"
     * also admits a path such as "ak_47_tactical", and "m_4" admits any path containing that text,
     * for example "m_4a1".
     */
    private static final List<String> ALLOWED_GUN_SUBSTRINGS = List.of(
            "qbz_95",
            "m_4",
            "hk_416",
            "qbz_191",
            "sks",
            "ak_47",
            "ak_12",
            "mk_14"
    );

    /**
     * Lowercases the path, then returns true at the first fragment it contains; if nothing
     * matches, the result is false. For example, the path "HK_416_D" becomes "hk_416_d", which
     * contains "hk_416".
     */
    private static boolean isAllowedGun(ResourceLocation gunId) {
        String path = gunId.m_135815_().toLowerCase();
        for (String sub : ALLOWED_GUN_SUBSTRINGS) {
            if (path.contains(sub)) return true;
        }
        return false;
    }

    /**
     * Holds the stacks shown in the eight guard slots. AmmoSlot also reads the weapon slot from it
     * to decide what ammo fits.
     */
    private final SimpleContainer bodyguardInventory;

    /**
     * Assigned only by the buffer constructor; otherwise it stays -1.
     */
    public int entityId = -1;

    /**
     * Player grid: row r, column c is drawn at (8 + 18c, 120 + 18r). Row 1, column 3 gives (62,
     * 138), and the hotbar sits lower at y 178.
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

    private static final int GUARD_SLOTS = 8; // 0=weapon,1=ammo,2-5=armor,6-7=ammo

    // CLIENT constructor (entity id z bufferu)
    public BodyguardLvl3Menu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // Every BodyguardEntity slot index used below must be smaller than GUARD_SLOTS, because
        // the guard slots point into this empty container by those indices.
        this(containerId, playerInv, new SimpleContainer(GUARD_SLOTS));
        // Read after the slots are built. The opener must have written this single int as extra
        // data.
        this.entityId = buf.readInt();
    }

    // SERVER/CLIENT constructor
    public BodyguardLvl3Menu(int containerId, Inventory playerInv, SimpleContainer bodyguardInv) {
        // The type comes from a registry object, so this constructor can run only after the menu
        // registry has been filled.
        super(ModMenuTypes.BODYGUARD_LVL3_MENU.get(), containerId);
        this.bodyguardInventory = bodyguardInv;

        // Paired with the m_5785_ call in m_6877_. It happens before any slot is added.
        bodyguardInv.m_5856_(playerInv.f_35978_);

        // vWeapon + vAmmo (vpravo)
        this.m_38897_(new WeaponSlot(bodyguardInv, BodyguardEntity.SLOT_WEAPON, 152, 18));
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO, 152, 36));

        // Armor (field[2..5])
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_HELMET, 8, 18, EquipmentSlot.HEAD, ICON_HELMET));
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_CHEST, 8, 36, EquipmentSlot.CHEST, ICON_CHESTPLATE));
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_LEGS, 8, 54, EquipmentSlot.LEGS, ICON_LEGGINGS));
        this.m_38897_(new ArmorSlot(bodyguardInv, BodyguardEntity.SLOT_BOOTS, 8, 72, EquipmentSlot.FEET, ICON_BOOTS));

        // Další ammo (pravý sloupec)
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO_2, 152, 54));
        this.m_38897_(new AmmoSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO_3, 152, 72));

        // inventář hráče
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main rows map to player indices 9 to 35. For example, row 2, column 0 gives 0 +
                // 18 + 9 = 27, drawn at (8, 156).
                this.m_38897_(new Slot(playerInv, column + row * 9 + 9,
                        PLAYER_INV_X + column * SLOT_SIZE,
                        PLAYER_INV_Y + row * SLOT_SIZE));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar slots use player indices 0 to 8 at y 178.
            this.m_38897_(new Slot(playerInv, column,
                    PLAYER_INV_X + column * SLOT_SIZE,
                    HOTBAR_Y));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Validity comes only from the container's m_6542_ check for this player.
        return bodyguardInventory.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();

            // From a guard slot, the target range is GUARD_SLOTS to the end with true; from a
            // player slot, the target is menu indices 0 to 7 with false.
            if (index < GUARD_SLOTS) {
                if (!this.m_38903_(stack, GUARD_SLOTS, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                if (!this.m_38903_(stack, 0, GUARD_SLOTS, false)) return ItemStack.f_41583_;
            }

            // An emptied stack is replaced through m_5852_, while a partly moved one only gets
            // m_6654_.
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }

        return result;
    }

    @Override
    public void m_6877_(Player player) {
        // Closing runs the base logic, then hands the player to the container's m_5785_.
        super.m_6877_(player);
        bodyguardInventory.m_5785_(player);
    }

    /* ===================== SLOTY ===================== */

    private class WeaponSlot extends Slot {
        WeaponSlot(SimpleContainer container, int index, int x, int y) { super(container, index, x, y); }

        /**
         * Empty stacks and items without a gun id from BodyguardEntity are refused before the
         * substring check runs.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            if (stack.m_41619_()) return false;

            ResourceLocation gunId = BodyguardEntity.getGunIdFromStack(stack);
            if (gunId == null) return false;

            return BodyguardLvl3Menu.isAllowedGun(gunId);
        }
    }

    /**
     * Must be an inner class, since the filter looks at the enclosing menu's weapon slot.
     */
    private class AmmoSlot extends Slot {
        AmmoSlot(SimpleContainer container, int index, int x, int y) { super(container, index, x, y); }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Refuses empty stacks, items without an ammo id, and any ammo while the weapon slot
            // is empty. A gun with no required ammo accepts any recognised ammo; otherwise the
            // ammo id must equal the one the gun requires.
            if (stack.m_41619_()) return false;

            ResourceLocation stackAmmoId = BodyguardEntity.getAmmoIdFromStack(stack);
            if (stackAmmoId == null) return false;

            ItemStack weapon = bodyguardInventory.m_8020_(BodyguardEntity.SLOT_WEAPON);
            if (weapon.m_41619_()) return false;

            ResourceLocation required = BodyguardEntity.getRequiredAmmoForGun(weapon);
            if (required == null) return true;

            return required.equals(stackAmmoId);
        }
    }

    /**
     * Shared by the four armor slots. With a null requiredSlot it would accept anything, and with
     * a null icon it shows no background.
     */
    private static final class ArmorSlot extends Slot {
        @Nullable private final EquipmentSlot requiredSlot;
        @Nullable private final ResourceLocation iconLoc;

        ArmorSlot(SimpleContainer container, int index, int x, int y,
                  @Nullable EquipmentSlot requiredSlot,
                  @Nullable ResourceLocation iconLoc) {
            super(container, index, x, y);
            this.requiredSlot = requiredSlot;
            this.iconLoc = iconLoc;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // A missing requirement returns true before the empty check runs.
            if (requiredSlot == null) return true;
            if (stack.m_41619_()) return false;
            // Accepts only stacks for which LivingEntity.m_147233_ reports the same equipment slot
            // as requiredSlot.
            return LivingEntity.m_147233_(stack) == requiredSlot;
        }

        @Nullable
        @OnlyIn(Dist.CLIENT)
        @Override
        public Pair<ResourceLocation, ResourceLocation> m_7543_() {
            if (iconLoc == null) return null;
            return Pair.of(TextureAtlas.f_118259_, iconLoc);
        }
    }

    /* ===================== PROVIDER ===================== */

    public static class Provider implements MenuProvider {
        /**
         * Its inventory is read anew in m_7208_ for each menu that is built.
         */
        private final BodyguardEntity bodyguard;

        public Provider(BodyguardEntity bodyguard) {
            this.bodyguard = bodyguard;
        }

        @Override
        public Component m_5446_() {
            // Plain literal title, not a translation key.
            return Component.m_237113_("Bodyguard lvl3");
        }

        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory playerInv, Player player) {
            // Server path: entityId keeps -1 here.
            return new BodyguardLvl3Menu(id, playerInv, bodyguard.getInventory());
        }
    }
}
