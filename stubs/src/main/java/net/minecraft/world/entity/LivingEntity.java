// Stand-in for Minecraft's LivingEntity: health, attributes, equipment, hurt and death with Forge's events.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    /**
     * Only base values are kept, so armour or held items never change what getAttributeValue
     * returns, unlike the game's attribute map with its modifiers.
     */
    private final AttributeSupplier attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    /** The tick count at which lastHurtByMob was set. */
    public int lastHurtByMobTimestamp;
    /** Damage taken last, for the host to report. */
    public float lastDamageTaken;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.get(type);
        this.health = m_21233_();
    }

    /** getHealth */
    public float m_21223_() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(m_21233_(), health)); }

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /** heal */
    public void m_5634_(float amount) { if (health > 0) setHealth(health + amount); }

    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return attributes.getValue(attribute); }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    /** getOffhandItem */
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    /** getEquipmentSlotForItem: an armour piece's slot, else MAINHAND */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem a ? a.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    /** broadcastBreakEvent: the item in that slot broke (seen by clients as particles only). */
    public void m_21166_(EquipmentSlot slot) {}

    /** getLastHurtByMob */
    public LivingEntity m_21188_() { return lastHurtByMob; }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    /** getLastHurtMob */
    public LivingEntity m_21214_() { return lastHurtMob; }

    /** hasLineOfSight: the flat world hides nothing within one level. */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_(); }

    /** hurt: LivingAttackEvent, then LivingHurtEvent, then the health drops; death at zero. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || dead || health <= 0) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        lastDamageTaken = amount;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
            attacker.lastHurtMob = this;
        }
        // Health drops by the whole event amount: unlike the game, armour, absorption and the hurt
        // cooldown are not applied and no LivingDamageEvent is posted.
        health = Math.max(0, health - amount);
        if (health <= 0) m_6667_(source);
        return true;
    }

    /** die: equipment and custom loot drop. */
    public void m_6667_(DamageSource source) {
        if (dead) return;
        dead = true;
        health = 0;
        m_5907_();
        // No LivingDeathEvent is posted first, unlike Forge, so listeners cannot cancel a death,
        // and looting is always 0.
        m_7472_(source, 0, source.m_7639_() instanceof Player);
    }

    public boolean isDead() { return dead; }

    /** dropEquipment */
    protected void m_5907_() {}

    /** dropCustomDeathLoot */
    protected void m_7472_(DamageSource source, int looting, boolean killedByPlayer) {}

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.putFloat("Health", health);
        // Equipment goes under one compound keyed by slot name, unlike the game's ArmorItems and
        // HandItems lists.
        CompoundTag eq = new CompoundTag();
        for (Map.Entry<EquipmentSlot, ItemStack> e : equipment.entrySet()) {
            if (!e.getValue().m_41619_()) eq.m_128365_(e.getKey().name(), e.getValue().m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Equipment", eq);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.getFloat("Health");
        CompoundTag eq = tag.m_128469_("Equipment");
        for (String key : eq.m_128431_()) equipment.put(EquipmentSlot.valueOf(key), ItemStack.m_41712_(eq.m_128469_(key)));
    }
}
