// Stand-in for Minecraft's ArmorItem: a piece of armour for one slot, giving armour points.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }

        public EquipmentSlot getSlot() { return slot; }
    }

    private final Type type;
    private final int defense;

    /**
     * Takes the armour points directly, while Minecraft's ArmorItem takes an ArmorMaterial that
     * also sets durability, toughness and knockback resistance.
     */
    public ArmorItem(Type type, int defense, Properties properties) {
        super(properties);
        this.type = type;
        this.defense = defense;
    }

    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        if (slot != type.getSlot()) return ImmutableMultimap.of();
        return ImmutableMultimap.of(Attributes.f_22284_, new AttributeModifier("Armor modifier", defense, AttributeModifier.Operation.ADDITION));
    }
}
