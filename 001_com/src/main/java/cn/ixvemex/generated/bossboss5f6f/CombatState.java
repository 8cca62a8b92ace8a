/*
 * Runs a boss's five timed attacks on the server, keeping each cast's state in one CompoundTag in
 * the boss's persistent data under CAST. On each living tick it keeps node slimes in place,
 * advances the running cast by its age through a per-kind handler, or, once the READY tick has
 * passed, starts the next kind in a rotating sequence against the boss's target. Handlers read and
 * change geometry points and flags in that tag, and sync sends its string form to tracking clients
 * whenever visible state changes. Kind 5 spawns up to three slime nodes that players break by
 * hitting them; each break clears a bit in the cast's mask and weakens or interrupts the nova.
 * cancel removes the nodes and the tag, and every cancellation pushes READY 60 ticks ahead.
 */
package cn.ixvemex.generated.bossboss5f6f;

import com.brisarel.ConvergenceEntity;
import com.brisarel.ModMobEffects;
import com.brisarel.PiercingDamage;
import com.brisarel.Riftstring;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "convergence_transition")
public final class CombatState {
    /**
     * CAST holds the running cast's tag on the boss; NODE marks a node slime and holds its own
     * data, and eligible uses it to keep nodes out of every attack.
     */
    public static final String CAST = "ConvergenceCombat";
    public static final String NODE = "ConvergenceStarNode";
    /**
     * World tick before which no new cast may start.
     */
    private static final String READY = "ConvergenceCombatReady";
    /**
     * Counter that is raised once per cast and picks the next kind by modulo.
     */
    private static final String SEQUENCE = "ConvergenceCombatSequence";
    /**
     * 100 ticks, which is five seconds at the normal 20 ticks per second.
     */
    public static final int HEAL_BLOCK_TICKS = 100;

    public static CompoundTag cast(Entity boss) { return boss.getPersistentData().m_128469_(CAST); }
    /**
     * A vector is stored as three doubles whose keys add X, Y and Z to the given key, so "Tip"
     * uses TipX, TipY and TipZ; both overloads must be given the same key.
     */
    public static Vec3 point(CompoundTag t, String key) { return new Vec3(t.m_128459_(key+"X"),t.m_128459_(key+"Y"),t.m_128459_(key+"Z")); }
    public static void point(CompoundTag t, String key, Vec3 v) { t.m_128347_(key+"X",v.f_82479_); t.m_128347_(key+"Y",v.f_82480_); t.m_128347_(key+"Z",v.f_82481_); }
    /**
     * Excludes the boss itself, dead entities, spectators, creative players, the boss's allies,
     * other bosses and node slimes.
     */
    public static boolean eligible(Mob boss, LivingEntity e) { return e != boss && e.m_6084_() && !e.m_5833_() && !(e instanceof Player p && p.m_7500_()) && !boss.m_7307_(e) && !TransitionState.isBoss(e) && !e.getPersistentData().m_128441_(NODE); }
    /**
     * Ticks since the cast's Start, so the tick on which a cast begins has age 0.
     */
    public static int age(Entity boss) { return (int)(boss.m_9236_().m_46467_() - cast(boss).m_128454_("Start")); }
    /**
     * True only while 0 <= age < CombatMath.duration for the stored Kind, and only when the boss's
     * data holds a CAST tag.
     */
    public static boolean active(Entity boss) { if(boss == null || !boss.getPersistentData().m_128441_(CAST))return false; int age=age(boss); return age>=0 && age < CombatMath.duration(cast(boss).m_128451_("Kind")); }
    /**
     * Stops navigation and zeroes motion on each tick of an active cast, so the boss stands still
     * while it casts.
     */
    public static boolean hold(Mob boss) { if(!active(boss))return false; boss.m_21573_().m_26573_(); boss.m_20256_(Vec3.f_82478_); return true; }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Client copies are ignored; node slimes take the maintainNode path and never reach the
        // boss logic.
        LivingEntity e = event.getEntity(); if(e.m_9236_().f_46443_)return; if(e.getPersistentData().m_128441_(NODE)){maintainNode(e);return;}
        if(!(e instanceof Mob boss) || !TransitionState.isBoss(boss))return;
        CompoundTag data=boss.getPersistentData(); long now=boss.m_9236_().m_46467_();
        // A dead boss, or one in transition or dying, loses its cast and cannot start another for
        // 60 ticks.
        if(!boss.m_6084_()||TransitionState.active(boss)||TransitionState.dying(boss)){cancel(boss);data.m_128356_(READY,now+60L);return;}
        // A running cast is dropped when it has expired or when Last is more than 2 ticks old, for
        // example after the boss stopped ticking; otherwise Last is refreshed and the handler for
        // Kind runs. The return keeps a new cast from starting on the same tick.
        if(data.m_128441_(CAST)){CompoundTag t=cast(boss);int age=age(boss);if(age<0||age>=CombatMath.duration(t.m_128451_("Kind"))||now-t.m_128454_("Last")>2L){cancel(boss);data.m_128356_(READY,now+60L);return;}t.m_128356_("Last",now);hold(boss);switch(t.m_128451_("Kind")){case 1->spear(boss,t,age);case 2->ring(boss,t,age);case 3->slash(boss,t,age);case 4->shadow(boss,t,age);case 5->nova(boss,t,age);}return;}
        // The first tick that sees a boss only sets a 60-tick delay, so a boss never casts on its
        // first tick.
        if(!data.m_128441_(READY)){data.m_128356_(READY,now+60L);return;}
        // A new cast needs the cooldown to be over, an eligible target within 24 blocks (576 = 24
        // squared) and line of sight.
        LivingEntity target=boss.m_5448_(); if(now<data.m_128454_(READY)||target == null||!eligible(boss,target)||boss.m_20280_(target)>576.0D||!boss.m_142582_(target))return;
        // Phase comes from the boss's public method "tense", called by reflection; any failure
        // aborts with an exception. Phase 0 cycles kinds 1 to 4 and phase 1 or more adds kind 5:
        // with sequence 7, phase 1 gives 1 + 7 mod 5 = 3 and phase 0 gives 1 + 7 mod 4 = 4.
        int phase; try{phase=(Integer)boss.getClass().getMethod("tense").invoke(boss);}catch(ReflectiveOperationException ex){throw new IllegalStateException("无法读取收束战斗阶段",ex);} int sequence=data.m_128451_(SEQUENCE); int count=phase>=1?5:4; int kind=1+Math.floorMod(sequence,count); data.m_128405_(SEQUENCE,sequence+1);
        // The aim point sits at 55% of the target's height. Center is the target's feet for the
        // ring and the boss's position otherwise. Hand is raised 0.72 of the boss's height and
        // moved 0.55 sideways along (-z, x), the horizontal normal of facing. Angle is atan2(z, x)
        // of the direction, and the yaw uses atan2(-x, z), which is the yaw convention; body and
        // head yaw are copied from it.
        CompoundTag t=new CompoundTag();t.m_128405_("Kind",kind);t.m_128405_("Phase",phase);t.m_128356_("Start",now);t.m_128356_("Last",now);Vec3 origin=boss.m_20182_(),aim=target.m_20182_().m_82520_(0,target.m_20206_()*.55,0);point(t,"Origin",origin);point(t,"Center",kind==2?target.m_20182_():origin);Vec3 facing=aim.m_82546_(origin).m_82542_(1,0,1).m_82541_();Vec3 hand=origin.m_82520_(0,boss.m_20206_()*.72,0).m_82549_(new Vec3(-facing.f_82481_,0,facing.f_82479_).m_82490_(.55));Vec3 direction=aim.m_82546_(hand).m_82541_();point(t,"Hand",hand);point(t,"Dir",direction);point(t,"Tip",hand);t.m_128347_("Angle",Math.atan2(direction.f_82481_,direction.f_82479_));t.m_128362_("Target",target.m_20148_());boss.m_146922_((float)Math.toDegrees(Math.atan2(-direction.f_82479_,direction.f_82481_)));boss.f_20883_=boss.m_146908_();boss.f_20885_=boss.m_146908_();
        // The next cast may start 50 ticks after this one's full duration. sync runs after
        // spawnNodes, so clients also receive the node mask and positions.
        data.m_128365_(CAST,t);data.m_128356_(READY,now+CombatMath.duration(kind)+50L);if(kind==5)spawnNodes(boss,t);sync(boss);boss.m_9236_().m_5594_(null,boss.m_20183_(),SoundEvents.f_11867_,SoundSource.HOSTILE,1.5F,.65F);
    }

    /**
     * Between ages 24 and 44 the spear tip moves each tick from the stored Tip to Hand plus Dir
     * times spearDistance(age + 1), and the first block along that step cuts it short. Only the
     * nearest eligible victim on the step is struck, with its box grown by 0.16, and a box that
     * already holds the start counts as a hit there. A block, a victim or age 44 sets Stopped and
     * Impact, and the return on later ticks keeps the spear from striking twice.
     */
    private static void spear(Mob boss, CompoundTag t, int age) {
        if(age==24)boss.m_9236_().m_5594_(null,boss.m_20183_(),SoundEvents.f_12520_,SoundSource.HOSTILE,1.7F,.6F); if(age<24||age>44||t.m_128471_("Stopped"))return; Vec3 from=point(t,"Tip"),to=point(t,"Hand").m_82549_(point(t,"Dir").m_82490_(CombatMath.spearDistance(age+1))); BlockHitResult block=boss.m_9236_().m_45547_(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,boss)); boolean stop=block.m_6662_()!=HitResult.Type.MISS; if(stop)to=block.m_82450_(); LivingEntity hit=null;Vec3 hitPoint=to;double nearest=from.m_82557_(to)+1.0E-8D; for(LivingEntity victim:boss.m_9236_().m_6443_(LivingEntity.class,new AABB(from,to).m_82400_(.4D),e->eligible(boss,e))){AABB box=victim.m_20191_().m_82400_(.16D);Optional<Vec3> intersection=box.m_82390_(from)?Optional.of(from):box.m_82371_(from,to);if(intersection.isPresent()&&from.m_82557_(intersection.get())<nearest){hit=victim;hitPoint=intersection.get();nearest=from.m_82557_(hitPoint);}}if(hit!=null){to=hitPoint;stop=true;boolean pierced=false;if(boss.m_9236_() instanceof ServerLevel sl)pierced=PiercingDamage.pierce(Riftstring.source(sl,boss),hit,24.0F * ConvergenceEntity.debuffDamageMultiplier(hit),"收束·黑矛",PiercingDamage.levelFor(boss,hit));applyHealBlock(hit);if(pierced&&hit.m_6084_())BlackSpearState.pin(hit);}point(t,"Tip",to); if(stop||age==44){t.m_128379_("Stopped",true);t.m_128405_("Impact",age);sync(boss);boss.m_9236_().m_6263_(null,to.f_82479_,to.f_82480_,to.f_82481_,SoundEvents.f_12514_,SoundSource.HOSTILE,1.4F,.6F);} }

    /**
     * Pulses on ages 30, 40 and so on up to 90, seven in all, against victims within 2.5 blocks
     * vertically. CombatMath.ringHit decides each hit from the horizontal distance, the victim's
     * angle around Center, the cast Angle and the age. A final burst of radius 2.8 lands at age
     * 115.
     */
    private static void ring(Mob boss, CompoundTag t, int age) { Vec3 c=point(t,"Center"); if(age>=30&&age<100&&age%10==0) for(LivingEntity victim:targets(boss,c,11)){Vec3 d=victim.m_20182_().m_82546_(c);if(Math.abs(d.f_82480_)<2.5&&CombatMath.ringHit(Math.sqrt(d.f_82479_*d.f_82479_+d.f_82481_*d.f_82481_),Math.atan2(d.f_82481_,d.f_82479_),t.m_128459_("Angle"),age))damage(boss,victim,6);} if(age==115)burst(boss,c,2.8D,14); }

    /**
     * Swings only at ages 25 and 45; from phase 1 on there are two 12-block lines at Angle plus
     * and minus 0.38 rad. The first swing is 0.65 wide for 10 damage and the second is 1.0 wide
     * for 12.
     */
    private static void slash(Mob boss, CompoundTag t, int age) { if(age!=25&&age!=45)return; Vec3 c=point(t,"Origin"); double angle=t.m_128459_("Angle"); int lines=t.m_128451_("Phase")>=1?2:1; for(int i=0;i<lines;i++){double a=angle+(lines==2?(i==0?-.38D:.38D):0);lineDamage(boss,c,new Vec3(Math.cos(a),0,Math.sin(a)),12,age==25?.65D:1.0D,age==25?10:12);} boss.m_9236_().m_5594_(null,boss.m_20183_(),age==25?SoundEvents.f_12317_:SoundEvents.f_11983_,SoundSource.HOSTILE,1.7F,.6F); }

    /**
     * For the first 12 ticks the boss backs off 0.14 blocks per tick against Dir, at most 1.68
     * blocks. At age 16 it tries eight points 4 blocks from a target within 32 blocks (1024 = 32
     * squared), starting 90 degrees past Angle, and moves to the first grounded point within 16
     * blocks that moveSafe accepts, then aims Dir at the target. Age 40 bursts at Origin, where
     * the cast began. From age 44 to 49 it dashes 1.1 blocks per tick, and a tick deals line
     * damage only after a step succeeds.
     */
    private static void shadow(Mob boss, CompoundTag t, int age) { if(age<12){Vec3 d=point(t,"Dir"),back=new Vec3(-d.f_82479_,0,-d.f_82481_).m_82541_().m_82490_(.14D);moveSafe(boss,boss.m_20182_().m_82549_(back));} if(age==16){Entity target=((ServerLevel)boss.m_9236_()).m_8791_(t.m_128342_("Target"));if(target!=null&&target.m_6084_()&&target.m_20280_(boss)<=1024){double angle=t.m_128459_("Angle")+Math.PI/2;for(int i=0;i<8;i++){double a=angle+i*Math.PI/4;Vec3 candidate=target.m_20182_().m_82520_(Math.cos(a)*4,0,Math.sin(a)*4);Vec3 ground=ground(boss,candidate);if(ground!=null&&ground.m_82557_(boss.m_20182_())<=256&&moveSafe(boss,ground))break;}Vec3 d=target.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1,0,1).m_82541_();point(t,"Dir",d);boss.m_146922_((float)Math.toDegrees(Math.atan2(-d.f_82479_,d.f_82481_)));boss.f_20883_=boss.m_146908_();boss.f_20885_=boss.m_146908_();}point(t,"Center",boss.m_20182_());sync(boss);} if(age==40)burst(boss,point(t,"Origin"),3.0D,10); if(age>=44&&age<50){Vec3 from=boss.m_20182_(),dir=point(t,"Dir"),to=from.m_82549_(dir.m_82490_(1.1D));if(moveSafe(boss,to))lineDamage(boss,from,dir,1.8D,.85D,12);} }

    /**
     * Returns null when the chunk is not loaded or when no collider lies between 3 blocks above
     * and 4 below the candidate; otherwise returns the hit point raised by 0.02.
     */
    private static Vec3 ground(Mob boss, Vec3 candidate) { if(!boss.m_9236_().m_46805_(BlockPos.m_274446_(candidate)))return null; BlockHitResult hit=boss.m_9236_().m_45547_(new ClipContext(candidate.m_82520_(0,3,0),candidate.m_82520_(0,-4,0),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,boss));return hit.m_6662_()==HitResult.Type.MISS?null:hit.m_82450_().m_82520_(0,.02D,0); }

    /**
     * Moves the boss's box to the destination and refuses the move when the chunk is not loaded,
     * the box crosses the world border, hits blocks or entities, or holds liquid. It also refuses
     * when a block lies on the straight path one block above the feet. It teleports only after all
     * checks pass and reports whether it moved.
     */
    private static boolean moveSafe(Mob boss, Vec3 to) { AABB box=boss.m_20191_().m_82383_(to.m_82546_(boss.m_20182_())); if(!boss.m_9236_().m_46805_(BlockPos.m_274446_(to))||!boss.m_9236_().m_6857_().m_61935_(box)||!boss.m_9236_().m_45756_(boss,box)||boss.m_9236_().m_46855_(box))return false; BlockHitResult hit=boss.m_9236_().m_45547_(new ClipContext(boss.m_20182_().m_82520_(0,1,0),to.m_82520_(0,1,0),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,boss));if(hit.m_6662_()!=HitResult.Type.MISS)return false;boss.m_6021_(to.f_82479_,to.f_82480_,to.f_82481_);return true; }

    /**
     * Three slots lie 120 degrees apart, 5 blocks from Center, starting at Angle. A slot is
     * skipped when it has no ground or the slime's box collides. A bit is set in Mask only when
     * the level adds the node, so Mask marks the nodes that exist. Until is Start + 141, one tick
     * after the nova goes off at age 140. Sharing Start lets maintainNode and attackNode tell
     * stale nodes from current ones.
     */
    private static void spawnNodes(Mob boss, CompoundTag t) { int mask=0; Vec3 center=point(t,"Center"); for(int i=0;i<3;i++){double a=t.m_128459_("Angle")+i*Math.PI*2/3;Vec3 location=ground(boss,center.m_82520_(Math.cos(a)*5,0,Math.sin(a)*5)); if(location==null)continue; Slime node=new Slime(EntityType.f_20526_,boss.m_9236_());node.m_7839_(2,true);node.m_21557_(true);node.m_20242_(true);node.m_6842_(true);node.m_20225_(true);node.m_6034_(location.f_82479_,location.f_82480_+.15D,location.f_82481_);if(!boss.m_9236_().m_45756_(node,node.m_20191_()))continue;CompoundTag data=new CompoundTag();data.m_128362_("Owner",boss.m_20148_());data.m_128405_("Index",i);data.m_128405_("Hits",2);data.m_128356_("Start",t.m_128454_("Start"));data.m_128356_("Until",t.m_128454_("Start")+141);node.getPersistentData().m_128365_(NODE,data);node.m_6593_(Component.m_237113_("星核节点 · 2"));node.m_20340_(true);if(boss.m_9236_().m_7967_(node)){t.m_128362_("Node"+i,node.m_20148_());point(t,"Node"+i,node.m_20182_());mask|=1<<i;}} t.m_128405_("Mask",mask); }

    /**
     * Bits are dropped for nodes whose UUID no longer finds an entity. If no node is left before
     * age 140, including when none spawned, the cast is marked Interrupted at age Break and does
     * nothing more. At age 140 the burst grows with the surviving nodes: two nodes give 8 + 2*5 =
     * 18 damage at novaRadius(mask).
     */
    private static void nova(Mob boss, CompoundTag t, int age) { if(t.m_128471_("Interrupted")||age>140)return; int mask=t.m_128451_("Mask");for(int i=0;i<3;i++)if((mask&(1<<i))!=0&&((ServerLevel)boss.m_9236_()).m_8791_(t.m_128342_("Node"+i))==null)mask&=~(1<<i);if(mask!=t.m_128451_("Mask")){t.m_128405_("Mask",mask);sync(boss);}if(mask==0&&age<140){t.m_128379_("Interrupted",true);t.m_128405_("Break",age);sync(boss);boss.m_9236_().m_5594_(null,boss.m_20183_(),SoundEvents.f_11983_,SoundSource.HOSTILE,2.0F,.6F);}else if(age==140){burst(boss,point(t,"Center"),CombatMath.novaRadius(mask),8+maskCount(mask)*5);removeNodes(boss,t);} }

    private static int maskCount(int mask){ return Integer.bitCount(mask); }

    /**
     * A node is discarded when its owner is gone, dead, not casting or in transition, when the
     * owner's cast has a different Start, or when Until is reached. Otherwise it is held still at
     * the anchor stored in the cast under Node plus its Index.
     */
    private static void maintainNode(LivingEntity node) { CompoundTag t=node.getPersistentData().m_128469_(NODE); ServerLevel level=(ServerLevel)node.m_9236_(); Entity owner=level.m_8791_(t.m_128342_("Owner")); if(!(owner instanceof Mob boss)||!boss.m_6084_()||!active(boss)||TransitionState.active(boss)||cast(boss).m_128454_("Start")!=t.m_128454_("Start")||level.m_46467_()>=t.m_128454_("Until")){node.m_146870_();return;}node.m_20256_(Vec3.f_82478_);Vec3 anchor=point(cast(boss),"Node"+t.m_128451_("Index"));node.m_6034_(anchor.f_82479_,anchor.f_82480_,anchor.f_82481_); }

    /**
     * Damage dealt by a node is cancelled, and every attack on a node is cancelled, so a node's
     * health never drops; only hits count. Only a server-side, non-spectator player dealing a
     * positive amount counts a hit, and NextHit spaces hits at least 6 ticks apart. The first hit
     * lowers Hits to 1 and renames the node. The second clears its bit in the owner's cast only
     * when Start still matches, then removes the node.
     */
    @SubscribeEvent
    public static void attackNode(LivingAttackEvent event){Entity attacker=event.getSource().m_7639_();if(attacker!=null&&attacker.getPersistentData().m_128441_(NODE)){event.setCanceled(true);return;}LivingEntity node=event.getEntity();if(!node.getPersistentData().m_128441_(NODE))return;event.setCanceled(true);if(node.m_9236_().f_46443_||!(event.getSource().m_7639_() instanceof Player player)||player.m_5833_()||event.getAmount()<=0)return;CompoundTag t=node.getPersistentData().m_128469_(NODE);long now=node.m_9236_().m_46467_();if(now<t.m_128454_("NextHit"))return;t.m_128356_("NextHit",now+6);int hits=t.m_128451_("Hits")-1;t.m_128405_("Hits",hits);node.m_9236_().m_5594_(null,node.m_20183_(),SoundEvents.f_144242_,SoundSource.HOSTILE,1.3F,1.3F);if(hits>0){node.m_6593_(Component.m_237113_("星核节点 · "+hits));return;}Entity owner=((ServerLevel)node.m_9236_()).m_8791_(t.m_128342_("Owner"));if(owner instanceof Mob boss&&active(boss)&&cast(boss).m_128454_("Start")==t.m_128454_("Start")){CompoundTag c=cast(boss);c.m_128405_("Mask",c.m_128451_("Mask")&~(1<<t.m_128451_("Index")));sync(boss);}node.m_146870_();}

    /**
     * The box reaches radius blocks sideways but only 3 blocks up and down; callers add their own
     * shape tests.
     */
    private static List<LivingEntity> targets(Mob boss, Vec3 c, double radius){return boss.m_9236_().m_6443_(LivingEntity.class,new AABB(c,c).m_82377_(radius,3,radius),e->eligible(boss,e));}

    /**
     * Healing is blocked even when the boss cannot see the victim, but damage needs line of sight;
     * on a server level the Riftstring source is used, and otherwise a plain mob attack.
     */
    private static void damage(Mob boss, LivingEntity victim, float damage){damage*=ConvergenceEntity.debuffDamageMultiplier(victim);applyHealBlock(victim);if(boss.m_142582_(victim))if(boss.m_9236_() instanceof ServerLevel sl)victim.m_6469_(Riftstring.source(sl,boss),damage);else victim.m_6469_(boss.m_269291_().m_269333_(boss),damage);}

    /**
     * Skips the effect when it is not registered or on the client; amplifier 0, not ambient.
     */
    static void applyHealBlock(LivingEntity victim){MobEffect blocked=ModMobEffects.healingBlocked();if(blocked!=null&&!victim.m_9236_().f_46443_)victim.m_7292_(new MobEffectInstance(blocked,HEAL_BLOCK_TICKS,0,false,true));}

    /**
     * A sphere test inside the box, then a clear ray from 0.6 above the center to 0.6 above the
     * victim; the sound plays even when nobody is hit.
     */
    private static void burst(Mob boss, Vec3 center, double radius, float damage){for(LivingEntity victim:targets(boss,center,radius))if(victim.m_20182_().m_82557_(center)<=radius*radius){BlockHitResult hit=boss.m_9236_().m_45547_(new ClipContext(center.m_82520_(0,.6,0),victim.m_20182_().m_82520_(0,.6,0),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,boss));if(hit.m_6662_()==HitResult.Type.MISS)damage(boss,victim,damage);}boss.m_9236_().m_6263_(null,center.f_82479_,center.f_82480_,center.f_82481_,SoundEvents.f_11913_,SoundSource.HOSTILE,2.0F,.7F);}

    /**
     * The line starts one block up and ends at the first block. Every victim whose widened box
     * holds the start or crosses the segment is hit, not only the nearest.
     */
    private static void lineDamage(Mob boss, Vec3 from, Vec3 dir, double length, double width, float damage){Vec3 start=from.m_82520_(0,1,0),end=start.m_82549_(dir.m_82490_(length));BlockHitResult block=boss.m_9236_().m_45547_(new ClipContext(start,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,boss));if(block.m_6662_()!=HitResult.Type.MISS)end=block.m_82450_();for(LivingEntity victim:boss.m_9236_().m_6443_(LivingEntity.class,new AABB(start,end).m_82400_(width),e->eligible(boss,e))){AABB box=victim.m_20191_().m_82400_(width);if(box.m_82390_(start)||box.m_82371_(start,end).isPresent())damage(boss,victim,damage);}}

    /**
     * Only slots that hold a stored UUID are looked up.
     */
    private static void removeNodes(Mob boss, CompoundTag t){for(int i=0;i<3;i++)if(t.m_128403_("Node"+i)){Entity e=((ServerLevel)boss.m_9236_()).m_8791_(t.m_128342_("Node"+i));if(e!=null)e.m_146870_();}}
    /**
     * Nodes are removed before the tag, because their UUIDs are kept in it.
     */
    public static void cancel(Mob boss){if(!boss.getPersistentData().m_128441_(CAST))return;removeNodes(boss,cast(boss));boss.getPersistentData().m_128473_(CAST);sync(boss);}
    /**
     * Packet with entity id, UUID, current game time and the cast tag in string form.
     */
    private static TransitionNetwork.Combat snapshot(Mob boss){return new TransitionNetwork.Combat(boss.m_19879_(),boss.m_20148_(),boss.m_9236_().m_46467_(),cast(boss).m_6426_());}
    /**
     * Sent to every player tracking the boss; callers sync after any change that clients draw.
     */
    public static void sync(Mob boss){TransitionNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(()->boss),snapshot(boss));}
    /**
     * A player who starts tracking a boss gets the current cast, but only while one is active.
     */
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event){if(event.getTarget() instanceof Mob boss&&TransitionState.isBoss(boss)&&active(boss)&&event.getEntity() instanceof ServerPlayer player)TransitionNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->player),snapshot(boss));}
}
