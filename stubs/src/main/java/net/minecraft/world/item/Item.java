// Stand-in for Minecraft's Item: stack size, durability, and the hooks the game calls on use.
package net.minecraft.world.item;

import java.util.List;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps only stack size and durability from Properties. Every right-click hook passes and isFoil
 * is always false, whereas in Minecraft use returns an InteractionResultHolder and isFoil is true
 * for enchanted stacks.
 */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    @Override
    public Item asItem() { return this; }

    public int getMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** useOn: right-click on a block */
    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; }

    /** Right-click in the air. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** interactLivingEntity */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    /** isFoil */
    public boolean m_5812_(ItemStack stack) { return false; }

    /** The attribute modifiers the item gives in a slot. */
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    /**
     * Gives the full registry id with its namespace, while Minecraft's Item.toString gives only
     * the path.
     */
    @Override public String toString() { return String.valueOf(ForgeRegistries.ITEMS.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        /** stacksTo */
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
