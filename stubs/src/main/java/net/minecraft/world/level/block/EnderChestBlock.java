// Stand-in for Minecraft's EnderChestBlock: only its class, which zone protection checks.
package net.minecraft.world.level.block;

public class EnderChestBlock extends Block {
    public EnderChestBlock(String name) { super(name); }
}
