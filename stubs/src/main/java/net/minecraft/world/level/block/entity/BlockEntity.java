// Stand-in for Minecraft's BlockEntity: data attached to a placed block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BlockEntity {
    private final BlockPos pos;

    public BlockEntity(BlockPos pos) { this.pos = pos; }
}
