// Stand-in for Minecraft's ChestBlockEntity: a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Only the 27 slots are kept here; Minecraft's chest also has a loot table, custom name and lid
 * state.
 */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos) { super(pos); }

    public ItemStack m_8020_(int slot) { return items.m_8020_(slot); }

    public void m_6836_(int slot, ItemStack stack) { items.m_6836_(slot, stack); }

    public int m_6643_() { return items.m_6643_(); }
}
