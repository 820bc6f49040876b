/*
 * Builds the base bodyguard screen, with six guard slots above the player's inventory. The weapon
 * and ammo slots have no filter, while the four armor slots accept only matching equipment and
 * show empty-armor icons. The server passes the entity's inventory through Provider; the client
 * rebuilds the menu with an empty six-slot container and reads the entity id from the buffer. The
 * literal 6 in m_7648_ separates the guard slots from the 36 player slots.
 */
package com.lorvodex.menu;

import com.lorvodex.entity.BodyguardEntity;
import com.mojang.datafixers.util.Pair;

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

public class BodyguardMenu extends AbstractContainerMenu {

    /**
     * Backs the six guard slots. It is the entity's inventory on the server and a fresh container
     * on the client.
     */
    private final SimpleContainer bodyguardInventory;

    /**
     * Stays -1 unless the buffer constructor assigns it.
     */
    public int entityId = -1;

    /**
     * Player grid: row r, column c is drawn at (8 + 18c, 84 + 18r). For example, row 2, column 0
     * gives (8, 120), and the hotbar is at y 142.
     */
    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 84;
    private static final int HOTBAR_Y     = 142;
    private static final int SLOT_SIZE    = 18;

    private static final ResourceLocation ICON_HELMET =
            new ResourceLocation("minecraft", "item/empty_armor_slot_helmet");
    private static final ResourceLocation ICON_CHESTPLATE =
            new ResourceLocation("minecraft", "item/empty_armor_slot_chestplate");
    private static final ResourceLocation ICON_LEGGINGS =
            new ResourceLocation("minecraft", "item/empty_armor_slot_leggings");
    private static final ResourceLocation ICON_BOOTS =
            new ResourceLocation("minecraft", "item/empty_armor_slot_boots");

    // CLIENT constructor (entity id z bufferu)
    public BodyguardMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // 6 slotů: weapon, ammo, helmet, chest, legs, boots
        this(containerId, playerInv, new SimpleContainer(6));
        // Read after all slots exist; the opener must write this single int as extra data.
        this.entityId = buf.readInt();
    }

    // SERVER/CLIENT constructor
    public BodyguardMenu(int containerId, Inventory playerInv, SimpleContainer bodyguardInv) {
        // The menu type is taken from the registry object, so registration must have happened
        // first.
        super(ModMenuTypes.BODYGUARD_MENU.get(), containerId);
        this.bodyguardInventory = bodyguardInv;

        // Paired with m_5785_ in m_6877_. It happens before any slot is added.
        bodyguardInv.m_5856_(playerInv.f_35978_);

        // weapon + ammo (bez whitelistu)
        this.m_38897_(new EquipSlot(bodyguardInv, BodyguardEntity.SLOT_WEAPON, 152, 8, null, null));
        this.m_38897_(new EquipSlot(bodyguardInv, BodyguardEntity.SLOT_AMMO, 152, 26, null, null));

        // armor (slots 2..5)
        this.m_38897_(new EquipSlot(bodyguardInv, BodyguardEntity.SLOT_HELMET,  8,  8, EquipmentSlot.HEAD,  ICON_HELMET));
        this.m_38897_(new EquipSlot(bodyguardInv, BodyguardEntity.SLOT_CHEST,   8, 26, EquipmentSlot.CHEST, ICON_CHESTPLATE));
        this.m_38897_(new EquipSlot(bodyguardInv, BodyguardEntity.SLOT_LEGS,    8, 44, EquipmentSlot.LEGS,  ICON_LEGGINGS));
        this.m_38897_(new EquipSlot(bodyguardInv, BodyguardEntity.SLOT_BOOTS,   8, 62, EquipmentSlot.FEET,  ICON_BOOTS));

        // inventář hráče
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main rows map to player indices 9 to 35. For example, row 0, column 4 gives 13,
                // drawn at (80, 84).
                this.m_38897_(new Slot(playerInv, column + row * 9 + 9,
                        PLAYER_INV_X + column * SLOT_SIZE,
                        PLAYER_INV_Y + row * SLOT_SIZE));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar slots use player indices 0 to 8.
            this.m_38897_(new Slot(playerInv, column,
                    PLAYER_INV_X + column * SLOT_SIZE,
                    HOTBAR_Y));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Validity is decided by the container's m_6542_ alone.
        return bodyguardInventory.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        // Menu indices 0 to 5 are the guard slots and 6 to 41 the player slots. The literal 6 must
        // match the number of EquipSlots added.
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            result = slotStack.m_41777_();

            // A guard slot sends its stack to indices 6 through the end with true; a player slot
            // sends it to 0 to 5 with false. A failed move returns an empty stack.
            if (index < 6) {
                if (!this.m_38903_(slotStack, 6, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                if (!this.m_38903_(slotStack, 0, 6, false)) return ItemStack.f_41583_;
            }

            // A stack that was used up is replaced with empty through m_5852_; otherwise m_6654_
            // is called.
            if (slotStack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Base close logic runs first, then the container's m_5785_.
        bodyguardInventory.m_5785_(player);
    }

    /**
     * One slot type for all six guard slots: null requiredSlot and null icon make a free slot,
     * while non-null values make an armor slot.
     */
    private static final class EquipSlot extends Slot {
        @Nullable private final EquipmentSlot requiredSlot;
        @Nullable private final ResourceLocation iconLoc;

        EquipSlot(SimpleContainer container, int index, int x, int y,
                  @Nullable EquipmentSlot requiredSlot, @Nullable ResourceLocation iconLoc) {
            super(container, index, x, y);
            this.requiredSlot = requiredSlot;
            this.iconLoc = iconLoc;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // With no requirement, every stack is allowed, including an empty one, because this
            // check comes first.
            if (requiredSlot == null) return true;
            if (stack.m_41619_()) return false;
            // Non-empty stacks pass only when LivingEntity.m_147233_ reports the same equipment
            // slot as requiredSlot.
            return LivingEntity.m_147233_(stack) == requiredSlot;
        }

        @Nullable
        @OnlyIn(Dist.CLIENT)
        @Override
        public Pair<ResourceLocation, ResourceLocation> m_7543_() {
            // The weapon and ammo slots have a null icon, so they show no background; the armor
            // slots pair TextureAtlas.f_118259_ with their outline.
            if (iconLoc == null) return null;
            return Pair.of(TextureAtlas.f_118259_, iconLoc);
        }
    }

    public static class Provider implements MenuProvider {
        /**
         * Its inventory is read each time m_7208_ builds a menu.
         */
        private final BodyguardEntity bodyguard;

        public Provider(BodyguardEntity bodyguard) {
            this.bodyguard = bodyguard;
        }

        @Override
        public Component m_5446_() {
            // Literal title text, not a translation key.
            return Component.m_237113_("Bodyguard");
        }

        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory playerInv, Player player) {
            // Server path: entityId stays -1 on this instance.
            return new BodyguardMenu(id, playerInv, bodyguard.getInventory());
        }
    }
}
