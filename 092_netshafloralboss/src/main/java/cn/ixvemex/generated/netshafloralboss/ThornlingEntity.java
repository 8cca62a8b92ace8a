/*
 * A small thorn monster whose melee attack is a timed two-step swing, and whose choice of targets
 * runs through one shared enemy check. When the attack hook fires, it only starts a synced 24-tick
 * counter and halts movement. The tick method then deals the real hit on age 13, but only if the
 * target is still close, visible and hostile. The enemy check filters targeting, target setting,
 * hit validity and the target goal. Its answer depends on whether persistent data binds the minion
 * to a boss by UUID, marks it friendly, or neither. A bound minion removes itself once its boss is
 * no longer found alive and in hidden combat.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

public final class ThornlingEntity extends Monster
{
    /**
     * Synced to clients with the entity data; 0 means idle, and 1 to 23 count the ticks of a
     * running swing.
     */
    private static final EntityDataAccessor<Integer> ATTACK_AGE=
            SynchedEntityData.m_135353_(ThornlingEntity.class,EntityDataSerializers.f_135028_);
    /**
     * Held only on the server and never saved; it keeps the target from the swing's start until
     * the hit tick.
     */
    private Entity attackTarget;
    static final String COMBAT_OWNER="NetshaMinionCombatOwner";

    private boolean combatBound()
    {
        return getPersistentData().m_128403_(COMBAT_OWNER);
    }

    /**
     * Besides storing the boss's UUID, this zeroes the experience reward, so bound minions give no
     * experience.
     */
    void bindCombat(NetshaEntity boss)
    {
        getPersistentData().m_128362_(COMBAT_OWNER,boss.m_20148_());
        f_21364_=0;
    }

    /**
     * Resolves only on the server. It returns null when unbound, when the UUID finds no entity, or
     * when the boss is dead or out of hidden combat; the tick method treats null as grounds for
     * removal.
     */
    private NetshaEntity combatOwner()
    {
        if(!combatBound()||!(m_9236_() instanceof ServerLevel level)) return null;
        Entity entity=level.m_8791_(getPersistentData().m_128342_(COMBAT_OWNER));
        return entity instanceof NetshaEntity boss&&boss.m_6084_()&&boss.hiddenCombat()
                ?boss:null;
    }

    /**
     * A bound minion defers wholly to its boss, so with no boss nothing counts as an enemy.
     * Unbound, players freed by FinalDeparture are never enemies. A friendly minion only fights
     * monsters that are neither friendly companions nor NightmareEntity. Every unbound case must
     * also pass WarFactions.enemy.
     */
    private boolean enemy(LivingEntity target)
    {
        if(combatBound())
        {
            NetshaEntity boss=combatOwner();
            return boss!=null&&boss.combatEnemy(target);
        }
        if(target instanceof ServerPlayer player&&FinalDeparture.freeFromBinding(player))
            return false;
        return(!friendly()||(target instanceof Monster&&!WarFactions.friendlyCompanion(target)
                &&!(target instanceof NightmareEntity)))&&WarFactions.enemy(this,target);
    }

    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source,
                                     float amount)
    {
        // A bound minion refuses damage from any attacker its boss does not count as an enemy,
        // returning false before anything is applied.
        if(combatBound()&&source.m_7639_() instanceof LivingEntity attacker&&!enemy(attacker))
            return false;
        return super.m_6469_(source,amount);
    }

    public boolean friendly()
    {
        return getPersistentData().m_128471_("NetshaFriendlyMinion");
    }

    public void makeFriendly()
    {
        getPersistentData().m_128379_("NetshaFriendlyMinion",true);
        f_21364_=0;
    }

    @Override public void m_6710_(LivingEntity target)
    {
        // Any target that fails the enemy check becomes null, so goals cannot lock onto allies,
        // while null still clears the target.
        super.m_6710_(target==null||enemy(target)?target:null);
    }

    @Override protected void m_6668_(net.minecraft.world.damagesource.DamageSource source)
    {
        // Friendly and bound minions drop no death loot.
        if(!friendly()&&!combatBound()) super.m_6668_(source);
    }

    @Override public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        // The constructor sets 8 experience again on load, and the friendly and bound flags live
        // in persistent data, so the zero is restored here.
        if(friendly()||combatBound()) f_21364_=0;
    }

    @Override protected void m_8097_()
    {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK_AGE,0);
    }

    public int attackAge()
    {
        return f_19804_.m_135370_(ATTACK_AGE);
    }

    @Override public boolean m_7327_(Entity target)
    {
        // A swing starts only on the server and only when idle, so repeated calls from the melee
        // goal during a swing are ignored. Returning false signals that no damage was dealt yet.
        if(!m_9236_().f_46443_&&attackAge()==0)
        {
            attackTarget=target;
            f_19804_.m_135381_(ATTACK_AGE,1);
            m_21573_().m_26573_();
        }
        return false;
    }

    @Override public void m_8119_()
    {
        // This check runs before the parent tick, so an orphaned minion does nothing more this
        // tick.
        if(!m_9236_().f_46443_&&combatBound()&&combatOwner()==null)
        {
            m_146870_();
            return;
        }
        super.m_8119_();
        // While frozen, the counter does not advance.
        if(m_9236_().f_46443_||NightmareEvents.frozen(this)||attackAge()==0) return;
        // Dying mid-swing resets the counter and drops the stored target.
        if(!m_6084_())
        {
            f_19804_.m_135381_(ATTACK_AGE,0);
            attackTarget=null;
            return;
        }
        m_21573_().m_26573_();
        int age=attackAge()+1;
        f_19804_.m_135381_(ATTACK_AGE,age);
        // If a swing starts at age 1, the hit comes 12 ticks later at age 13. It needs the same
        // level, an enemy, a distance under 2 blocks and line of sight. The call goes to the
        // parent method, bypassing the override above.
        if(age==13&&attackTarget instanceof LivingEntity target&&target.m_9236_()==m_9236_()
                &&enemy(target)&&m_20270_(target)<2.0F&&m_142582_(target))
            super.m_7327_(target);
        // At age 24 the swing ends and the counter returns to 0, so the next attack call can start
        // a new one.
        if(age>=24)
        {
            f_19804_.m_135381_(ATTACK_AGE,0);
            attackTarget=null;
        }
    }

    @Override public boolean m_7307_(Entity other)
    {
        return WarFactions.allies(this,other)||super.m_7307_(other);
    }

    @Override public net.minecraft.world.entity.MobType m_6336_()
    {
        return ThornSpecies.TYPE;
    }

    @Override public boolean m_6779_(LivingEntity other)
    {
        return enemy(other)&&super.m_6779_(other);
    }

    @Override public boolean m_7301_(MobEffectInstance effect)
    {
        return!ThornSpecies.immuneTo(effect.m_19544_())&&super.m_7301_(effect);
    }

    public ThornlingEntity(EntityType<? extends Monster>type,Level level)
    {
        super(type,level);
        // Plain thornlings give 8 experience; befriending or binding clears this.
        f_21364_=8;
    }

    public static AttributeSupplier.Builder attributes()
    {
        // 24 health, 6 attack damage, 0.28 movement speed and a 20-block follow range.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_,24D)
                .m_22268_(Attributes.f_22281_,6D)
                .m_22268_(Attributes.f_22279_,.28D)
                .m_22268_(Attributes.f_22277_,20D);
    }

    @Override protected void m_8099_()
    {
        f_21345_.m_25352_(0,new FloatGoal(this));
        f_21345_.m_25352_(2,new MeleeAttackGoal(this,1.15D,true));
        f_21345_.m_25352_(5,new RandomStrollGoal(this,.8D));
        f_21345_.m_25352_(6,new LookAtPlayerGoal(this,Player.class,8F));
        f_21345_.m_25352_(7,new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1,new HurtByTargetGoal(this));
        // Checks for a new target at a random interval of about 1 in 10 ticks, needs line of
        // sight, and accepts only candidates that pass the enemy check.
        f_21346_.m_25352_(2,new NearestAttackableTargetGoal<>(this,LivingEntity.class,10,
                true,false,this::enemy));
    }
}
