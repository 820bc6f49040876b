// Stand-in for Minecraft's Mob: goal and target selectors, target, navigation, look control, drop chances.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    /** hand drop chances */
    protected final float[] f_21347_ = {0.085F, 0.085F};
    /** armour drop chances */
    protected final float[] f_21348_ = {0.085F, 0.085F, 0.085F, 0.085F};

    private LivingEntity target;
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** registerGoals */
    protected void m_8099_() {}

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return AttributeSupplier.builder()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.7)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22277_, 16.0);
    }

    /** finalizeSpawn */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData spawnData, CompoundTag tag) {
        // The group data comes back untouched, where the game also adds a random follow-range
        // bonus and rolls left-handedness here.
        return spawnData;
    }

    /** The game's right-click on a mob: runs mobInteract. */
    public InteractionResult interact(Player player, InteractionHand hand) { return m_6071_(player, hand); }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** checkDespawn: in peaceful, mobs that despawn there go; others go when no player is within 128 blocks. */
    public void m_6043_() {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL && m_8028_()) {
            m_146870_();
            return;
        }
        if (m_21532_()) return;
        Player p = m_9236_().m_45930_(this, -1.0);
        // Only the far rule is kept: unlike the game, there is no random despawn of idle mobs
        // between 32 and 128 blocks.
        if (p != null && p.m_20270_(this) > 128) m_146870_();
    }

    /** shouldDespawnInPeaceful */
    protected boolean m_8028_() { return false; }

    /** canBeLeashed */
    public boolean m_6573_(Player player) { return true; }

    /** getTarget */
    public LivingEntity m_5448_() { return target; }

    /** setTarget */
    public void m_6710_(LivingEntity target) { this.target = target; }

    /** getLookControl */
    public LookControl m_21563_() { return lookControl; }

    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }

    /** isPersistenceRequired */
    public boolean m_21532_() { return persistenceRequired; }

    /** setCanPickUpLoot */
    public void m_21553_(boolean can) { canPickUpLoot = can; }

    public boolean canPickUpLoot() { return canPickUpLoot; }

    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) {
        if (slot.getType() == EquipmentSlot.Type.HAND) f_21347_[slot.getIndex()] = chance;
        else f_21348_[slot.getIndex()] = chance;
    }

    /** Runs the target selector, the goal selector, then one navigation step. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || !m_6084_()) return;
        f_21346_.tick();
        f_21345_.tick();
        // Unlike the game, no move, look or jump control tick follows the navigation step.
        navigation.tick();
    }

    /** dropCustomDeathLoot: each equipment piece drops when its drop chance beats a roll. */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean killedByPlayer) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = slot.getType() == EquipmentSlot.Type.HAND ? f_21347_[slot.getIndex()] : f_21348_[slot.getIndex()];
            // killedByPlayer and looting are ignored, whereas the game drops a piece with a chance
            // of 1 or less only on a player kill.
            if (!stack.m_41619_() && f_19796_.m_188501_() < chance) {
                m_19983_(stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
    }
}
