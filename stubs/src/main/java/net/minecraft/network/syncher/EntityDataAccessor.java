// Stand-in for Minecraft's EntityDataAccessor: the id of one synced value of an entity class.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    final int id;
    final EntityDataSerializer<T> serializer;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; this.serializer = serializer; }
}
