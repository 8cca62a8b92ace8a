/*
 * Spawns a hostile thorn monster whose melee hit lands partway through a timed swing rather than
 * at once. A hit request only stores the target and starts the synced ATTACK_AGE counter. Each
 * server tick then advances that counter, deals the inherited hit on tick 13 if the target still
 * qualifies, and resets the counter at 24. A boolean in persistent data marks a thornling as
 * friendly, which narrows its targets and removes its drops and reward. WarFactions decides who
 * counts as ally or enemy.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ThornlingEntity extends Monster {
    /**
     * Attack progress shared with clients: 0 means idle and 1 to 24 is the swing in progress.
     * ThornlingRenderer reads it to pick and time the attack animation.
     */
    private static final EntityDataAccessor<Integer> ATTACK_AGE = SynchedEntityData.m_135353_(ThornlingEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Held only on the server and not saved; it is cleared whenever the counter resets.
     */
    private Entity attackTarget;

    /**
     * An absent key reads as false, so a thornling is hostile until makeFriendly runs; the flag
     * lives in persistent data, so it is kept with the entity.
     */
    public boolean friendly() { return getPersistentData().m_128471_("NetshaFriendlyMinion"); }

    public void makeFriendly() {
        getPersistentData().m_128379_("NetshaFriendlyMinion", true);
        // Removes the reward of 8 that the constructor sets.
        f_21364_ = 0;
    }

    @Override
    public void m_6710_(LivingEntity target) {
        // When friendly, a non-monster, a friendly companion or a NightmareEntity is replaced with
        // null, so only other hostile monsters become targets; a hostile thornling passes every
        // target through.
        super.m_6710_(friendly() && target != null && (!(target instanceof Monster) || WarFactions.friendlyCompanion(target) || target instanceof NightmareEntity) ? null : target);
    }

    @Override
    protected void m_6668_(DamageSource source) { if (!friendly()) super.m_6668_(source); }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The constructor sets 8 again on load, so the reward is zeroed once more after the saved
        // flag is read back.
        if (friendly()) f_21364_ = 0;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK_AGE, 0);
    }

    public int attackAge() { return f_19804_.m_135370_(ATTACK_AGE); }

    @Override
    public boolean m_7327_(Entity target) {
        // Calls while a swing is running are ignored, and false is always returned, so no damage
        // happens here.
        if (!m_9236_().f_46443_ && attackAge() == 0) {
            attackTarget = target;
            f_19804_.m_135381_(ATTACK_AGE, 1);
            m_21573_().m_26573_();
        }
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || NightmareEvents.frozen(this) || attackAge() == 0) return;
        // A swing that is cut short by death is reset so it cannot land later.
        if (!m_6084_()) {
            f_19804_.m_135381_(ATTACK_AGE, 0);
            attackTarget = null;
            return;
        }
        // Stopping navigation each tick keeps the thornling in place for the whole swing.
        m_21573_().m_26573_();
        int age = attackAge() + 1;
        f_19804_.m_135381_(ATTACK_AGE, age);
        // The strike lands on tick 13 of the 24-tick attack animation.
        if (age == 13 && attackTarget instanceof LivingEntity target && target.m_9236_() == m_9236_() && WarFactions.enemy(this, target) && m_20270_(target) < 2.0F && m_142582_(target)) {
            // This is the only place damage is dealt; if by tick 13 the target has changed level,
            // moved 2 or more blocks away, lost line of sight or stopped being an enemy, the swing
            // misses.
            super.m_7327_(target);
        }
        if (age >= 24) {
            // Clearing at 24 lets the next hit request start a new swing.
            f_19804_.m_135381_(ATTACK_AGE, 0);
            attackTarget = null;
        }
    }

    @Override public boolean m_7307_(Entity entity) { return WarFactions.allies(this, entity) || super.m_7307_(entity); }
    @Override public MobType m_6336_() { return ThornSpecies.TYPE; }
    /**
     * Friendly thornlings first apply the same monster-only filter as target setting; every case
     * still needs WarFactions.enemy and the inherited check.
     */
    @Override public boolean m_6779_(LivingEntity other) { return (!friendly() || other instanceof Monster && !WarFactions.friendlyCompanion(other) && !(other instanceof NightmareEntity)) && WarFactions.enemy(this, other) && super.m_6779_(other); }
    @Override public boolean m_7301_(MobEffectInstance effect) { return !ThornSpecies.immuneTo(effect.m_19544_()) && super.m_7301_(effect); }

    public ThornlingEntity(EntityType<? extends Monster> type, Level level) { super(type, level); f_21364_ = 8; }
    public static AttributeSupplier.Builder attributes() { return net.minecraft.world.entity.monster.Monster.m_33035_().m_22268_(Attributes.f_22276_, 24.0D).m_22268_(Attributes.f_22281_, 6.0D).m_22268_(Attributes.f_22279_, 0.28D).m_22268_(Attributes.f_22277_, 20.0D); }
    @Override protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this)); f_21345_.m_25352_(2,new MeleeAttackGoal(this,1.15,true)); f_21345_.m_25352_(5,new RandomStrollGoal(this,.8));
        // The target goal for attackers has priority 1, ahead of the nearest-enemy search, which
        // WarFactions.enemy filters.
        f_21345_.m_25352_(6,new LookAtPlayerGoal(this,Player.class,8F)); f_21345_.m_25352_(7,new RandomLookAroundGoal(this)); f_21346_.m_25352_(1,new HurtByTargetGoal(this)); f_21346_.m_25352_(2,new NearestAttackableTargetGoal<>(this,LivingEntity.class,10,true,false,e -> WarFactions.enemy(this,e)));
    }
}
