// Stand-in for Minecraft's UseOnContext: who right-clicked which block with which hand.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;

    public UseOnContext(Player player, InteractionHand hand, BlockPos pos) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
    }

    /** getPlayer */
    public Player m_43723_() { return player; }

    /** getLevel */
    public Level m_43725_() { return player.m_9236_(); }

    /** getClickedPos */
    public BlockPos m_8083_() { return pos; }

    public InteractionHand getHand() { return hand; }

    /**
     * Reads the held stack anew on each call, while Minecraft's context keeps the stack it was
     * made with.
     */
    public ItemStack getItemInHand() { return player.m_21120_(hand); }
}
