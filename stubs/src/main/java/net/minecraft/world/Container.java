// Stand-in for Minecraft's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getItem */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** getContainerSize */
    int m_6643_();

    /** startOpen */
    default void m_5856_(Player player) {}

    /** stopOpen */
    default void m_5785_(Player player) {}

    /** stillValid */
    default boolean m_6542_(Player player) { return true; }

    /**
     * Does nothing by default; abstract in Minecraft's Container.
     */
    default void setChanged() {}
}
