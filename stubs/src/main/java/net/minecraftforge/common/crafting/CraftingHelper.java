// Stand-in for Forge's CraftingHelper: the registered condition serializers, and testing a "conditions" array.
package net.minecraftforge.common.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

public final class CraftingHelper {
    private static final Map<ResourceLocation, IConditionSerializer<?>> CONDITIONS = new HashMap<>();

    private CraftingHelper() {}

    public static <T extends ICondition> IConditionSerializer<T> register(IConditionSerializer<T> serializer) {
        if (CONDITIONS.putIfAbsent(serializer.getID(), serializer) != null)
            throw new IllegalStateException("Duplicate recipe condition serializer: " + serializer.getID());
        return serializer;
    }

    public static IConditionSerializer<?> getConditionSerializer(ResourceLocation id) { return CONDITIONS.get(id); }

    /** True when every condition passes; a condition of an unknown type fails. */
    public static boolean processConditions(JsonArray conditions, ICondition.IContext context) {
        for (JsonElement e : conditions) {
            JsonObject o = e.getAsJsonObject();
            IConditionSerializer<?> s = CONDITIONS.get(new ResourceLocation(o.get("type").getAsString()));
            // An unknown condition type just makes the entry fail here; Forge throws a JSON syntax
            // error for it instead.
            if (s == null || !s.read(o).test(context)) return false;
        }
        return true;
    }
}
