// Stand-in for Minecraft's Blocks: the blocks the mod names and the host can place, by name.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    /**
     * Only these eleven blocks exist here, keyed by bare name, while Minecraft registers every
     * block under a namespaced id in its block registry.
     */
    public static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = register(new Block("air"));
    public static final Block STONE = register(new Block("stone"));
    public static final Block DIRT = register(new Block("dirt"));
    /** GLOWSTONE */
    public static final Block f_50141_ = register(new Block("glowstone"));
    /** REDSTONE_BLOCK */
    public static final Block f_50330_ = register(new Block("redstone_block"));
    /** EMERALD_BLOCK */
    public static final Block f_50268_ = register(new Block("emerald_block"));
    public static final Block CHEST = register(new ChestBlock("chest"));
    public static final Block ENDER_CHEST = register(new EnderChestBlock("ender_chest"));
    public static final Block OAK_DOOR = register(new DoorBlock("oak_door"));
    public static final Block OAK_TRAPDOOR = register(new TrapDoorBlock("oak_trapdoor"));
    public static final Block OAK_FENCE_GATE = register(new FenceGateBlock("oak_fence_gate"));

    private static Block register(Block block) {
        BY_NAME.put(block.getName(), block);
        return block;
    }

    private Blocks() {}
}
