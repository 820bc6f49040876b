// Stand-in for Minecraft's DamageSource: the damage type, what hit, and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    /** getEntity: who caused it */
    public Entity m_7639_() { return causing; }

    /** getDirectEntity: what hit */
    public Entity m_7640_() { return direct; }

    /** getMsgId */
    public String m_19385_() {
        String path = type.m_135782_().m_135815_();
        // Other types return the id path (in_fire), not Minecraft's msgId (inFire).
        return path.equals("mob_attack") ? "mob" : path.equals("player_attack") ? "player" : path;
    }

    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag) { return tag.contains(type); }

    /** is(key) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); }

    public ResourceKey<DamageType> type() { return type; }
}
