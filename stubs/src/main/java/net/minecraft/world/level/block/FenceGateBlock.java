// Stand-in for Minecraft's FenceGateBlock: only its class, which zone protection checks.
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {
    public FenceGateBlock(String name) { super(name); }
}
