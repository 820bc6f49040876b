// Stand-in for Minecraft's TrapDoorBlock: only its class, which zone protection checks.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String name) { super(name); }
}
