// Stand-in for Minecraft's SpawnEggItem: used on a block, spawns its entity type above it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type;

    public SpawnEggItem(EntityType<? extends Mob> type, int primaryColor, int secondaryColor, Properties properties) {
        super(properties);
        this.type = type;
    }

    /** getType */
    public EntityType<?> m_43228_(CompoundTag tag) { return type; }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        if (!(ctx.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.getItemInHand();
        BlockPos pos = ctx.m_8083_();
        // The tag is ignored here, while Minecraft's getType reads an EntityTag id from it to pick
        // another type.
        Entity e = m_43228_(stack.m_41783_()).m_20615_(level);
        if (e == null) return InteractionResult.FAIL;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, ctx.m_43723_().m_146908_(), 0);
        if (e instanceof Mob mob) mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.SPAWN_EGG, null, null);
        level.m_7967_(e);
        if (!ctx.m_43723_().m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
