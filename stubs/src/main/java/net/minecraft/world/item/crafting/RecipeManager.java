// Stand-in for Minecraft's RecipeManager: the crafting recipes of data/<ns>/recipes, kept when their conditions pass.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    /** A recipe: the items it takes (one each, a key or pattern cell per item) and what it gives. */
    public record Recipe(List<Item> ingredients, ItemStack result) {}

    private final Map<ResourceLocation, Recipe> recipes = new LinkedHashMap<>();

    /** (Re)loads every recipe file; one with "conditions" stays only if each condition passes. */
    public void reload() {
        recipes.clear();
        for (Map.Entry<ResourceLocation, JsonObject> e : ResourceManager.listJson("data", "recipes").entrySet()) {
            JsonObject json = e.getValue();
            if (json.has("conditions") && !CraftingHelper.processConditions(json.getAsJsonArray("conditions"), ICondition.IContext.EMPTY))
                continue;
            List<Item> ingredients = new ArrayList<>();
            if (json.has("ingredients")) {
                for (JsonElement i : json.getAsJsonArray("ingredients")) ingredients.add(item(i.getAsJsonObject()));
            } else {
                // A shaped recipe is flattened to one item per non-space pattern cell, so its
                // layout is ignored, unlike Minecraft, which matches the grid shape.
                JsonObject key = json.getAsJsonObject("key");
                for (JsonElement row : json.getAsJsonArray("pattern"))
                    for (char c : row.getAsString().toCharArray())
                        if (c != ' ') ingredients.add(item(key.getAsJsonObject(String.valueOf(c))));
            }
            JsonObject result = json.getAsJsonObject("result");
            int count = result.has("count") ? result.get("count").getAsInt() : 1;
            recipes.put(e.getKey(), new Recipe(ingredients, new ItemStack(item(result), count)));
        }
    }

    private static Item item(JsonObject o) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(o.get("item").getAsString()));
        if (item == null) throw new IllegalStateException("Unknown item in recipe: " + o);
        return item;
    }

    public Map<ResourceLocation, Recipe> getRecipes() { return recipes; }

    /** Crafts a recipe from the player's inventory: takes the ingredients, gives the result. False if any is missing. */
    public boolean craft(Player player, ResourceLocation id) {
        // Minecraft's RecipeManager has no such method, since crafting there goes through a
        // crafting grid; this one takes items straight from anywhere in the inventory.
        Recipe r = recipes.get(id);
        Inventory inv = player.getInventory();
        if (r == null) return false;
        List<ItemStack> taken = new ArrayList<>();
        for (Item need : r.ingredients()) {
            ItemStack found = null;
            for (int i = 0; i < inv.m_6643_() && found == null; i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_41720_() == need && s.m_41613_() > taken.stream().filter(t -> t == s).count()) found = s;
            }
            if (found == null) return false;
            taken.add(found);
        }
        taken.forEach(s -> s.m_41774_(1));
        for (int i = 0; i < Inventory.ARMOR_START; i++) {
            if (inv.m_8020_(i).m_41619_()) {
                inv.m_6836_(i, r.result().m_41777_());
                return true;
            }
        }
        player.m_19983_(r.result().m_41777_());
        return true;
    }
}
