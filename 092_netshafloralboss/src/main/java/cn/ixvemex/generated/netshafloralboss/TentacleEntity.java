/*
 * A boss-owned tentacle that hangs beside its parent. Its position is recomputed every server
 * update from the parent's facing, its slot and a slow sway. A synced age grows its reach over 30
 * ticks. Once grown, it picks between a close strike (action 1) and a thorn shot (action 2), each
 * with a timed hit and a cooldown. The parent is told about health changes and death by slot
 * number. The tentacle removes itself whenever the parent no longer qualifies.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TentacleEntity extends Monster {
    /**
     * Synced values are the parent's entity id (-1 when unattached), the slot, the growth age, the
     * current action and the ticks spent in it.
     */
    private static final EntityDataAccessor<Integer> PARENT = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_), SLOT = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_), AGE = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_), ACTION = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_), ACTION_AGE = SynchedEntityData.m_135353_(TentacleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The host is a cache of the parent, and the victim is held only for the running action.
     */
    private NetshaEntity host; private int cooldown = 35; private LivingEntity victim;
    public TentacleEntity(EntityType<? extends Monster> type,Level level){super(type,level);m_21530_();m_20242_(true);f_19794_=true;f_21364_=0;}
    public static AttributeSupplier.Builder attributes(){ return Monster.m_33035_().m_22268_(Attributes.f_22276_,70).m_22268_(Attributes.f_22279_,0).m_22268_(Attributes.f_22284_,8).m_22268_(Attributes.f_22278_,1); }
    @Override protected void m_8097_(){super.m_8097_();f_19804_.m_135372_(PARENT,-1);f_19804_.m_135372_(SLOT,0);f_19804_.m_135372_(AGE,0);f_19804_.m_135372_(ACTION,0);f_19804_.m_135372_(ACTION_AGE,0);}
    /**
     * Growth is (age + partial) / 30, capped at 1. For example, age 15 with partial 0.5 gives
     * about 0.52.
     */
    public int slot(){return f_19804_.m_135370_(SLOT);} public int action(){return f_19804_.m_135370_(ACTION);} public int actionAge(){return f_19804_.m_135370_(ACTION_AGE);} public float growth(float partial){return Math.min(1,(f_19804_.m_135370_(AGE)+partial)/30);}
    /**
     * When the cached host is missing or removed, the parent is found through the synced id. The
     * client side depends on that lookup.
     */
    public NetshaEntity parent(){ if(host!=null&&!host.m_213877_())return host; return m_9236_().m_6815_(f_19804_.m_135370_(PARENT)) instanceof NetshaEntity boss ? boss : null; }
    /**
     * The cooldown staggers by slot. For example, slot 5 gives 35 + (65 mod 60) = 40 ticks.
     * follow() places the tentacle at once.
     */
    public void attach(NetshaEntity boss,int slot,float health){host=boss;f_19804_.m_135381_(PARENT,boss.m_19879_());f_19804_.m_135381_(SLOT,slot);m_21153_(health);cooldown=35+Math.floorMod(slot*13,60);follow();m_146867_();}
    public Vec3 anchor(NetshaEntity boss){return anchor(boss,facing(boss));}
    // Extra tentacles of the awakened boss are spread around its body by the golden angle.
    public Vec3 anchor(NetshaEntity boss,float yaw){ if(boss.awakened()&&slot()>=4){double theta=Math.toRadians(yaw+slot()*137.50776);return boss.m_20182_().m_82520_(Math.cos(theta)*.45,1.35+Math.floorMod(slot(),5)*.18,Math.sin(theta)*.45);} double angle=Math.toRadians(180-yaw); double x=slot()%2==0?-.42:.42,z=.20; return boss.m_20182_().m_82520_(x*Math.cos(angle)+z*Math.sin(angle),slot()<2?1.5:2.0,-x*Math.sin(angle)+z*Math.cos(angle)); }
    /**
     * While the boss performs an action, the tentacles turn with its cast yaw instead of its body.
     */
    public static float facing(NetshaEntity boss){return boss.action()==0?boss.f_20883_:boss.castYaw();}
    /**
     * Even slots fan to positive angles and odd slots to negative ones. Slots 0 and 1 spread 65
     * degrees and the rest 130.
     */
    public Vec3 outward(NetshaEntity boss){double theta=Math.toRadians(facing(boss)+(boss.awakened()&&slot()>=4?slot()*137.50776:(slot()%2==0?1:-1)*(slot()<2?65:130)));return new Vec3(-Math.sin(theta),0,Math.cos(theta));}
    public Vec3 tip(){return m_20182_().m_82520_(0,m_20206_()*.5,0);}
    /**
     * The target point is the anchor plus the outward direction times (4.2 + pulse), with a side
     * sway and a vertical bob. All three are scaled by growth. The strike pulse peaks at 0.65 at
     * action age 12. The slot × 23 offset keeps tentacles out of step. The point is the tentacle's
     * middle, so half its height is subtracted.
     */
    private void follow(){NetshaEntity owner=parent();if(owner==null)return;double age=m_9236_().m_46467_()+slot()*23,scale=growth(0);Vec3 dir=outward(owner),side=new Vec3(-dir.f_82481_,0,dir.f_82479_);double pulse=action()==1?Math.sin(Math.PI*Math.min(1,actionAge()/24.0))*.65:0;Vec3 point=anchor(owner).m_82549_(dir.m_82490_((4.20+pulse)*scale)).m_82549_(side.m_82490_(Math.sin(age*.043)*.30*scale)).m_82520_(0,(.45+Math.sin(age*.062)*.65)*scale,0);m_6034_(point.f_82479_,point.f_82480_-m_20206_()*.5,point.f_82481_);m_20256_(Vec3.f_82478_);}
    /**
     * Tentacles are never enemies of each other, even when the parent would count them as such.
     */
    public boolean combatEnemy(LivingEntity other){NetshaEntity owner=parent();return owner!=null&&owner.combatEnemy(other)&&!(other instanceof TentacleEntity);}
    @Override protected void m_8099_(){}
    /**
     * Velocity, pushes and fall damage are cancelled, so only follow() moves it. It is allied with
     * its parent, every tentacle, and whatever the parent is allied with.
     */
    @Override public MobType m_6336_(){return ThornSpecies.TYPE;} @Override public boolean m_6094_(){return false;} @Override public void m_5997_(double x,double y,double z){} @Override public void m_7023_(Vec3 movement){m_20256_(Vec3.f_82478_);} @Override public boolean m_142535_(float distance,float multiplier,DamageSource source){return false;} @Override public boolean m_7307_(Entity other){NetshaEntity owner=parent();return other==owner||other instanceof TentacleEntity||(owner!=null&&owner.m_7307_(other));}
    /**
     * Health is reported before the freeze check, so the parent stays informed while frozen. A
     * strike lands at age 14 only within 1.5 blocks of reach. A shot fires from the tip at age 20.
     * Either ends at 24 or 32 ticks even if the victim is lost. New actions need a visible enemy
     * within 24 blocks of the tip. Under 3 blocks picks a strike.
     */
    @Override public void m_8119_(){super.m_8119_();if(m_9236_().f_46443_)return;NetshaEntity owner=parent();if(owner==null||!owner.m_6084_()||!owner.twisted()||owner.friendly()||!owner.active()){m_146870_();return;}if(!m_6084_())return;owner.recordTentacleHealth(slot(),m_21223_());if(NightmareEvents.frozen(this)||NightmareEvents.frozen(owner))return;f_19804_.m_135381_(AGE,Math.min(30,f_19804_.m_135370_(AGE)+1));follow();if(growth(0)<1)return;if(cooldown>0)cooldown--;if(action()!=0){int age=actionAge()+1;f_19804_.m_135381_(ACTION_AGE,age);if(victim!=null&&combatEnemy(victim)&&m_142582_(victim)){if(action()==1&&age==14&&m_20191_().m_82400_(1.5).m_82381_(victim.m_20191_())){if(victim.m_6469_(m_269291_().m_269333_(owner),owner.awakened()?30.0F:16.0F)){victim.m_147240_(.45,m_20185_()-victim.m_20185_(),m_20189_()-victim.m_20189_());ThornEffect.infect(victim,owner,80);}m_5496_(SoundEvents.f_144206_,.8F,.65F);} if(action()==2&&age==20){Vec3 from=tip();ThornProjectile.fire(owner,from,victim.m_146892_().m_82546_(from),false);m_5496_(SoundEvents.f_12417_,.8F,.65F);}}if(age>=(action()==1?24:32)){f_19804_.m_135381_(ACTION,0);f_19804_.m_135381_(ACTION_AGE,0);victim=null;}return;}LivingEntity target=owner.m_5448_();if(target==null||!combatEnemy(target)||!m_142582_(target)||cooldown>0)return;double distance=tip().m_82554_(target.m_146892_());if(distance>24)return;victim=target;f_19804_.m_135381_(ACTION,distance<3?1:2);f_19804_.m_135381_(ACTION_AGE,0);cooldown=(owner.awakened()?(distance<3?32:55):distance<3?48:85);}
    /**
     * Damage from the parent or from tentacles is ignored, as is all damage while parentless. The
     * parent learns the new health after every accepted hit.
     */
    @Override public boolean m_6469_(DamageSource source,float amount){NetshaEntity owner=parent();if(owner==null||source.m_7639_()==owner||source.m_7639_() instanceof TentacleEntity)return false;boolean result=super.m_6469_(source,amount);owner.recordTentacleHealth(slot(),m_21223_());return result;}
    @Override public void m_6667_(DamageSource source){NetshaEntity owner=parent();if(owner!=null)owner.onTentacleKilled(slot());super.m_6667_(source);}
    /**
     * The death counter removes the body on the server after 12 updates.
     */
    @Override protected void m_6153_(){if(++f_20919_>=12&&!m_9236_().f_46443_)m_146870_();}
    /**
     * Loaded tentacles remove themselves, so none survive a reload.
     */
    @Override public void m_7380_(CompoundTag tag){super.m_7380_(tag);} @Override public void m_7378_(CompoundTag tag){super.m_7378_(tag);m_146870_();}
}
