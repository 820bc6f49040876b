package com.lorvodex;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

/**
 * Crafting condition backing the {@code lorvodex:crafting_enabled}
 * recipe condition. It reads {@link MilitaryBaseConfig#SPAWN_EGG_CRAFTING_ENABLED}
 * to decide whether recipes using it can be crafted.
 */
public final class BodyguardCraftingCondition implements ICondition {

    /**
     * Must match the condition type named in recipe JSON; the serializer reports the same ID so
     * reading and writing agree.
     */
    public static final ResourceLocation ID =
            new ResourceLocation("lorvodex", "crafting_enabled");

    /**
     * The condition carries no data, so one shared instance serves every recipe that uses it.
     */
    public static final BodyguardCraftingCondition INSTANCE = new BodyguardCraftingCondition();

    private BodyguardCraftingCondition() {}

    @Override
    public ResourceLocation getID() {
        return ID;
    }

    @Override
    public boolean test(IContext context) {
        try {
            // Evaluated when recipes are tested, so a config change is reflected without
            // recreating the condition.
            return MilitaryBaseConfig.SPAWN_EGG_CRAFTING_ENABLED.get();
        } catch (Exception ignored) {
            // Config not readable yet — treat crafting as enabled.
            return true;
        }
    }

    /** Serializer — the condition has no data, so write/read are trivial. */
    public static final class Serializer implements IConditionSerializer<BodyguardCraftingCondition> {

        @Override
        public void write(JsonObject json, BodyguardCraftingCondition value) { }

        @Override
        public BodyguardCraftingCondition read(JsonObject json) {
            // Any JSON body yields the same shared instance; extra fields are ignored.
            return INSTANCE;
        }

        @Override
        public ResourceLocation getID() {
            return ID;
        }
    }
}
