// Stand-in for Minecraft's ItemStack: an item, a count, a tag (damage is kept in it), save and load.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.AIR || count <= 0; }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** setCount */
    public void m_41764_(int count) { this.count = count; }

    /** shrink */
    public void m_41774_(int n) { count -= n; }

    public void grow(int n) { count += n; }

    public int getMaxStackSize() { return m_41720_().getMaxStackSize(); }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.copy();
        return c;
    }

    public ItemStack copyWithCount(int n) {
        ItemStack c = m_41777_();
        if (!c.m_41619_()) c.count = n;
        return c;
    }

    /** getTag */
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_())));
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    /** of: reads what save wrote */
    public static ItemStack m_41712_(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) s.tag = in.m_128469_("tag").copy();
        return s;
    }

    /** isSameItemSameTags: same item and tag, count ignored */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.item == b.item && Objects.equals(a.tag, b.tag);
    }

    /** matches: same item, tag and count */
    public static boolean m_150942_(ItemStack a, ItemStack b) { return m_41656_(a, b) && a.m_41613_() == b.m_41613_(); }

    /** isDamageableItem */
    public boolean m_41763_() { return !m_41619_() && item.getMaxDamage() > 0; }

    /** getMaxDamage */
    public int m_41776_() { return m_41720_().getMaxDamage(); }

    public int getDamageValue() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** setDamageValue */
    public void m_41721_(int damage) { getOrCreateTag().m_128405_("Damage", Math.max(0, damage)); }

    /** hurtAndBreak: the stack takes damage and breaks (calling onBreak) when worn out. */
    public <T extends LivingEntity> void m_41622_(int amount, T holder, Consumer<T> onBreak) {
        // Every call adds the full amount here, with no client-side or creative-mode check and no
        // Unbreaking roll as in Minecraft.
        if (!m_41763_()) return;
        m_41721_(getDamageValue() + amount);
        if (getDamageValue() >= m_41776_()) {
            onBreak.accept(holder);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** getAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // Always the item's defaults, while Minecraft uses a stack's own AttributeModifiers tag in
        // their place when it has one.
        return m_41720_().getDefaultAttributeModifiers(slot);
    }

    /**
     * A custom display name in the tag is ignored, unlike Minecraft, which shows it in place of
     * the item's name.
     */
    public Component getHoverName() { return Component.m_237115_(m_41720_().getDescriptionId()); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
