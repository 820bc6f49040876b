// Stand-in for Minecraft's SwordItem: a melee weapon whose main-hand modifiers add attack damage and attack speed.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends Item {
    private final double damage;
    private final double speed;

    /**
     * Takes the final damage and speed bonus directly, while Minecraft's SwordItem takes a Tier
     * and adds its damage bonus.
     */
    public SwordItem(double damage, double speed, Properties properties) {
        super(properties);
        this.damage = damage;
        this.speed = speed;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) return ImmutableMultimap.of();
        return ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier("Weapon modifier", damage, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier("Weapon modifier", speed, AttributeModifier.Operation.ADDITION));
    }
}
