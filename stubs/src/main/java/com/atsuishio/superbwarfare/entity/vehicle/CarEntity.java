// Stand-in for a Superb Warfare vehicle: an entity players and mobs ride, with a number of seats.
package com.atsuishio.superbwarfare.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CarEntity extends Entity {
    public CarEntity(EntityType<? extends CarEntity> type, Level level) { super(type, level); }

    public int getMaxPassengers() { return 4; }

    @Override
    protected boolean canAddPassenger(Entity passenger) { return m_20197_().size() < getMaxPassengers(); }
}
