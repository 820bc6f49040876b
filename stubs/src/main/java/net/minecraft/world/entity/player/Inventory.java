// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public static final int ARMOR_START = 36;
    public static final int OFFHAND = 40;

    /** player */
    public final Player f_35978_;
    public int selected;

    public Inventory(Player player) {
        super(41);
        this.f_35978_ = player;
    }
}
