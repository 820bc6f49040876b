// Stand-in for Minecraft's AbstractContainerMenu: the slots of an open menu, and moving stacks between them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> type;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.type = type;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return type; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack: shift-click */
    public abstract ItemStack m_7648_(Player player, int index);

    /** removed: the menu closed */
    public void m_6877_(Player player) {}

    /**
     * The player puts a stack into a slot: refused unless the slot's mayPlace allows it; an empty
     * slot takes it, a slot holding the same item takes what fits. True when anything went in.
     */
    public boolean place(int index, ItemStack stack) {
        Slot slot = f_38839_.get(index);
        if (stack.m_41619_() || !slot.m_5857_(stack)) return false;
        ItemStack in = slot.m_7993_();
        if (in.m_41619_()) {
            slot.m_5852_(stack.copyWithCount(Math.min(slot.getMaxStackSize(stack), stack.m_41613_())));
            return true;
        }
        int n = Math.min(slot.getMaxStackSize(in) - in.m_41613_(), stack.m_41613_());
        if (!ItemStack.m_41656_(stack, in) || n <= 0) return false;
        in.grow(n);
        slot.m_6654_();
        return true;
    }

    /**
     * moveItemStackTo: merges the stack into matching stacks of slots [from, to), then into empty
     * slots that accept it; the stack shrinks by what moved. True when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < to - from && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? to - 1 - k : from + k);
                ItemStack in = slot.m_7993_();
                if (pass == 0 && !in.m_41619_() && ItemStack.m_41656_(stack, in)) {
                    int room = slot.getMaxStackSize(in) - in.m_41613_();
                    int n = Math.min(room, stack.m_41613_());
                    if (n > 0) {
                        in.grow(n);
                        stack.m_41774_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && in.m_41619_() && slot.m_5857_(stack)) {
                    // Keeps filling empty slots; vanilla stops after the first one it fills.
                    int n = Math.min(slot.getMaxStackSize(stack), stack.m_41613_());
                    slot.m_5852_(stack.copyWithCount(n));
                    stack.m_41774_(n);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
