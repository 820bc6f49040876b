// Stand-in for Minecraft's Abilities: whether the player builds instantly (creative mode).
package net.minecraft.world.entity.player;

/**
 * Only instabuild; vanilla also tracks flying and invulnerability.
 */
public class Abilities {
    /** instabuild */
    public boolean f_35937_;
}
