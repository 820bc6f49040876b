// Stand-in for Minecraft's ClientboundBlockUpdatePacket: tells a client which block stands at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) implements Packet<Object> {
    /** The block that really stands there. */
    public ClientboundBlockUpdatePacket(Level level, BlockPos pos) { this(pos, level.m_8055_(pos)); }

    @Override public String toString() { return "block " + pos + " " + state; }
}
