// Stand-in for Minecraft's ServerPlayer: a connected player; what the server sends it is kept, and its actions are the host's.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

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
    public FriendlyByteBuf openedMenuData;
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
        // A line without / is dropped, unlike Minecraft, which broadcasts it as chat.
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
    public InteractionResult useItemOn(BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos))) return InteractionResult.FAIL;
        // The block's own use never runs, unlike Minecraft, which tries it before the item.
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(this, hand, pos));
    }

    /** The player right-clicks the air with the main-hand item. */
    public InteractionResult useItem() {
        return m_21205_().m_41619_() ? InteractionResult.PASS : m_21205_().m_41720_().use(m_9236_(), this, InteractionHand.MAIN_HAND);
    }

    /** The player right-clicks an entity: the held item's interactLivingEntity, then the mob's mobInteract. */
    public InteractionResult interact(Entity target) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (target instanceof LivingEntity living && !m_21205_().m_41619_()) {
            InteractionResult r = m_21205_().m_41720_().m_6880_(m_21205_(), this, living, hand);
            if (r.consumesAction()) return r;
        }
        return target instanceof Mob mob ? mob.interact(this, hand) : InteractionResult.PASS;
    }

    /** The player breaks a block: BreakEvent; not cancelled, the block becomes air. Returns whether it broke. */
    public boolean breakBlock(BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(m_9236_(), pos, this))) return false;
        // The block drops nothing, unlike Minecraft, where breaking in survival drops its loot.
        m_9236_().setBlock(pos, Blocks.AIR.m_49966_());
        return true;
    }

    /** The player hits an entity with its attack damage. */
    public boolean attack(Entity target) {
        // Bare attack-damage attribute: no cooldown scaling, crits or enchantment bonus as in
        // Minecraft.
        return target.m_6469_(m_269291_().playerAttack(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** The player closes the open menu: the menu's removed runs, and the client's screen closes. */
    public void closeContainer() {
        if (containerMenu == null) return;
        containerMenu.m_6877_(this);
        containerMenu = null;
        if (net.minecraftforge.fml.ModLoader.CLIENT) net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
    }

    /** The player changes dimension: it leaves its level and is added to the other, at the same position. */
    public void changeDimension(ServerLevel to) {
        m_9236_().removeEntity(this);
        to.m_7967_(this);
    }
}
