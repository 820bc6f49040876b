// Stand-in for Minecraft's Slot: one slot of a container, shown at a place in a menu.
package net.minecraft.world.inventory;

import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public final int x, y;
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) { return true; }

    /** getNoItemIcon */
    public Pair<ResourceLocation, ResourceLocation> m_7543_() { return null; }

    /** hasItem */
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    /** getItem */
    public ItemStack m_7993_() { return container.m_8020_(slot); }

    /** set */
    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() { container.setChanged(); }

    /**
     * Fixed 64 here; Minecraft caps by the container's own maximum stack size instead.
     */
    public int getMaxStackSize(ItemStack stack) { return Math.min(64, stack.getMaxStackSize()); }
}
