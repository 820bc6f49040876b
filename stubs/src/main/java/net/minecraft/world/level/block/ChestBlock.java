// Stand-in for Minecraft's ChestBlock: places a chest block entity, which is a Container.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class ChestBlock extends Block {
    public ChestBlock(String name) { super(name); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos) { return new ChestBlockEntity(pos); }
}
