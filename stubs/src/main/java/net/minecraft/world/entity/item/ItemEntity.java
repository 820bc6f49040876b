// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static EntityType<ItemEntity> TYPE;

    private ItemStack stack = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() { return stack; }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128365_("Item", stack.m_41739_(new CompoundTag())); }

    /**
     * Reads only the stack; Minecraft also discards the entity when the stack read is empty.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { stack = ItemStack.m_41712_(tag.m_128469_("Item")); }
}
