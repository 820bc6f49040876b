// Stand-in for Minecraft's SynchedEntityData: values kept on the entity and seen alike by server and client.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: ids go on from the ids of the superclasses. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_IDS.getOrDefault(owner, 0);
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (NEXT_IDS.containsKey(c)) { id = Math.max(id, NEXT_IDS.get(c)); break; }
        }
        NEXT_IDS.put(owner, id + 1);
        // Ids start at 20 and have no cap; Minecraft numbers from 0 and throws above 254.
        return new EntityDataAccessor<>(id + 20, serializer);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id)) throw new IllegalArgumentException("Duplicate id value for " + key.id);
        values.put(key.id, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id)) throw new IllegalArgumentException("Unknown data id " + key.id + " on " + entity);
        return (T) values.get(key.id);
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        // No entity callback, unlike Minecraft's onSyncedDataUpdated on a change.
        values.put(key.id, value);
    }
}
