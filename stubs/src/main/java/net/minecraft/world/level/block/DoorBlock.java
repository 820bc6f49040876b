// Stand-in for Minecraft's DoorBlock: only its class, which zone protection checks.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public DoorBlock(String name) { super(name); }
}
