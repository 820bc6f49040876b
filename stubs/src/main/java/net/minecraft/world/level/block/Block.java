// Stand-in for Minecraft's Block: a kind of block, with its one default state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name) { this.name = name; }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    /** The block entity placed with this block, or null. */
    public BlockEntity newBlockEntity(BlockPos pos) { return null; }

    public String getName() { return name; }

    @Override public String toString() { return "minecraft:" + name; }
}
