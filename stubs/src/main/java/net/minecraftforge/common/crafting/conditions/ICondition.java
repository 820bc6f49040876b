// Stand-in for Forge's ICondition: a condition a data file's "conditions" entry names.
package net.minecraftforge.common.crafting.conditions;

import net.minecraft.resources.ResourceLocation;

public interface ICondition {
    ResourceLocation getID();

    boolean test(IContext context);

    /** What a condition may look at while data loads. */
    interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
