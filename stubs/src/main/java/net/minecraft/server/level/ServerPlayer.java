// Stand-in for Minecraft's ServerPlayer: a connected player; what the server sends it is kept, and its actions are the host's.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public static EntityType<ServerPlayer> TYPE;

    /** A message the player got: chat or action bar. */
    public record Message(boolean actionBar, Component text) {
        @Override public String toString() { return (actionBar ? "[action bar] " : "") + text.getString(); }
    }

    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final List<Message> messages = new ArrayList<>();
    private final MinecraftServer server;
    private int opLevel;
    public AbstractContainerMenu containerMenu;
    /** The extra data and title sent with the last opened menu, for the client side. */
    public net.minecraft.network.FriendlyByteBuf openedMenuData;
    public Component openedMenuTitle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(TYPE, level, profile);
        this.server = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public void setOpLevel(int level) { opLevel = level; }

    /** hasPermissions: the player's op level */
    @Override
    public boolean m_20310_(int level) { return opLevel >= level; }

    @Override
    public void m_5661_(Component message, boolean actionBar) { messages.add(new Message(actionBar, message)); }

    @Override
    public void m_213846_(Component message) { messages.add(new Message(false, message)); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, m_284548_(), this, opLevel);
    }

    /** The player types a line in chat; a line starting with / runs as a command. */
    public void chat(String line) {
        if (line.startsWith("/")) server.getCommands().performPrefixedCommand(createCommandSourceStack(), line);
    }

    /** Saves the player: position, health and inventory. */
    @Override
    public void m_7380_(CompoundTag tag) {
        CompoundTag inv = new CompoundTag();
        Inventory inventory = getInventory();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (!inventory.m_8020_(i).m_41619_()) inv.m_128365_("Slot" + i, inventory.m_8020_(i).m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Inventory", inv);
        tag.putFloat("Health", m_21223_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        CompoundTag inv = tag.m_128469_("Inventory");
        for (String key : inv.m_128431_())
            getInventory().m_6836_(Integer.parseInt(key.substring(4)), ItemStack.m_41712_(inv.m_128469_(key)));
        if (tag.m_128441_("Health")) setHealth(tag.getFloat("Health"));
    }

    /** The player right-clicks a block with the main hand: RightClickBlock, then (not cancelled) the held item's useOn. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.InteractionHand hand = net.minecraft.world.InteractionHand.MAIN_HAND;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(this, hand, pos)))
            return net.minecraft.world.InteractionResult.FAIL;
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return net.minecraft.world.InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new net.minecraft.world.item.context.UseOnContext(this, hand, pos));
    }

    /** The player breaks a block: BreakEvent; not cancelled, the block becomes air. Returns whether it broke. */
    public boolean breakBlock(net.minecraft.core.BlockPos pos) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.level.BlockEvent.BreakEvent(m_9236_(), pos, this))) return false;
        m_9236_().setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.m_49966_());
        return true;
    }

    /** The player hits an entity with its attack damage. */
    public boolean attack(net.minecraft.world.entity.Entity target) {
        return target.m_6469_(m_269291_().playerAttack(this),
                (float) m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_));
    }

    /** The player changes dimension: it leaves its level and is added to the other, at the same position. */
    public void changeDimension(ServerLevel to) {
        m_9236_().removeEntity(this);
        to.m_7967_(this);
    }
}
