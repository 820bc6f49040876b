// Stand-in for Minecraft's Player: a named living entity with an inventory, abilities and messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    protected Player(EntityType<? extends Player> type, Level level, GameProfile profile) {
        super(type, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1);
    }

    public GameProfile getGameProfile() { return profile; }

    public Inventory getInventory() { return inventory; }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    /** displayClientMessage: chat, or the action bar when actionBar is true */
    public abstract void m_5661_(Component message, boolean actionBar);

    /** sendSystemMessage */
    public abstract void m_213846_(Component message);

    /** The player's equipment lives in the inventory: the hands are the selected slot and the off hand. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return inventory.m_8020_(invIndex(slot)); }

    /**
     * Sets the stack with no equip sound, unlike vanilla.
     */
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { inventory.m_6836_(invIndex(slot), stack); }

    private int invIndex(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.selected : Inventory.OFFHAND;
            case ARMOR -> Inventory.ARMOR_START + slot.getIndex();
        };
    }
}
