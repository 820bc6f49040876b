// Stand-in for Minecraft's AbstractContainerScreen: a menu's screen, background then labels, centred.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176, f_97727_ = 166;
    /** titleLabelX, titleLabelY */
    protected int f_97728_ = 8, f_97729_ = 6;
    /** inventoryLabelY */
    protected int f_97731_ = f_97727_ - 94;
    /** menu */
    protected final T f_97732_;
    /** leftPos, topPos */
    protected int f_97735_, f_97736_;
    /** playerInventoryTitle */
    protected final Component f_169604_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        // The title is always the literal "Inventory" and the inventory argument is ignored,
        // unlike Minecraft, which uses the player inventory's display name.
        this.f_169604_ = Component.m_237113_("Inventory");
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Slots and the carried item are never drawn here, unlike Minecraft, which draws them
        // around the labels.
        g.translate(f_97735_, f_97736_);
        m_280003_(g, mouseX, mouseY);
        g.translate(-f_97735_, -f_97736_);
    }

    /** renderBg (hook) */
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** renderLabels (hook): the title and the player inventory's title */
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        g.m_280614_(f_96547_, f_169604_, 8, f_97731_, 0x404040, false);
    }

    /** renderTooltip: the name of the item in the slot under the mouse */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            int sx = f_97735_ + slot.x, sy = f_97736_ + slot.y;
            if (slot.m_6657_() && mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16)
                g.m_280614_(f_96547_, slot.m_7993_().getHoverName(), mouseX + 12, mouseY - 12, 0xFFFFFF, true);
        }
    }
}
