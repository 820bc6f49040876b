// Stand-in for Minecraft's CreativeModeTab: a title, an icon and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        /** accept */
        void m_246326_(ItemLike item);
    }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return title; }

    /** The items the tab lists, in the order its generator gives them. */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> out = new ArrayList<>();
        // The generator runs anew on each call and is always given hasPermissions false, whereas
        // Minecraft builds a tab's items once through buildContents with the viewer's real
        // parameters.
        generator.accept(new ItemDisplayParameters(false), item -> out.add(new ItemStack(item)));
        return out;
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};

        /** title */
        public Builder m_257941_(Component title) { this.title = title; return this; }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }

        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, generator); }
    }
}
