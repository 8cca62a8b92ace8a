/*
 * A single entity type implements every boss hazard, chosen by a synced kind code. The boss calls
 * configure once after spawning to set owner, damage, kind, start delay, direction and the radius,
 * speed, reach and height taken from GolemConfig. On the server, tick advances a synced clock,
 * waits out the delay, then dispatches to a per-kind routine that moves the hazard by clipping its
 * path against blocks and strikes the owner's fighters, recording each struck UUID so a fighter is
 * hit once per hazard. Projectile kinds end in a burst state that freezes them and discards them
 * ten ticks later. On the client, tick only interpolates toward the network position and keeps a
 * short trail.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Projectiles, lines, columns, rings and grasp volumes emitted by the generated boss. */
public class GolemHazard extends Entity {
    /**
     * Kind codes stored in KIND; any value not matched in tick, WAVE included, falls to the
     * expanding ring branch.
     */
    public static final int FIRE=0, LASER=1, WAVE=2, GEYSER=3, BOULDER=4, RAIN=5, SOUL=6, GRASP=7;
    /**
     * Per-tick travel distance: ring growth for WAVE, fall speed for RAIN, otherwise the length of
     * the configured direction.
     */
    private static final EntityDataAccessor<Float> SPEED=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.FLOAT);
    /**
     * Grasp reach sets grasp lifetime: it bursts after ceil((reach + 5) / speed) ticks of travel.
     */
    private static final EntityDataAccessor<Float> REACH=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.FLOAT);
    /**
     * Clock value stamped when the hazard burst; -1 means it has not burst.
     */
    private static final EntityDataAccessor<Integer> BURST=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.INT);
    /**
     * Set when the initial direction points down, and passed to the soul gravity rule each tick.
     */
    private static final EntityDataAccessor<Boolean> RETURN=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.BOOLEAN);
    /**
     * Column height for geysers and rain, already shortened to any ceiling found in configure.
     */
    private static final EntityDataAccessor<Float> HEIGHT=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> KIND=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.INT);
    /**
     * Incremented once per server tick; age is clock minus delay, so negative ages mean still
     * waiting.
     */
    private static final EntityDataAccessor<Integer> CLOCK=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DELAY=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.INT);
    /**
     * DX, DY and DZ together hold the direction, which moving kinds also use as per-tick velocity
     * and rewrite on soul gravity, fire bounces and boulder falls.
     */
    private static final EntityDataAccessor<Float> DX=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DY=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DZ=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.FLOAT);
    /**
     * For GRASP this radius also sizes the hit box.
     */
    private static final EntityDataAccessor<Float> RADIUS=SynchedEntityData.defineId(GolemHazard.class,EntityDataSerializers.FLOAT);

    /**
     * UUIDs already struck; every damaging branch checks and fills it.
     */
    private final Set<UUID> hits=new HashSet<>();
    /**
     * Client-only, newest position first, capped at eight entries.
     */
    private final ArrayDeque<Vec3> trail=new ArrayDeque<>();
    public Iterable<Vec3> trail(){return trail;}
    /**
     * Not saved, so a reloaded hazard would have no owner; tick discards when owner is null.
     */
    private GolemBody owner;
    private float damage=1f;
    /**
     * Fire reflects off the first block it hits; the second block hit discards it.
     */
    private int bounces;
    private int sourceAttack;
    private Vec3 lerpTarget;
    private int lerpSteps;

    /**
     * Physics and gravity are off because every kind moves itself with setPos.
     */
    public GolemHazard(EntityType<? extends GolemHazard> type,Level level){super(type,level);noPhysics=true;setNoGravity(true);noCulling=true;}
    /**
     * BURST starts at -1 so a new hazard is not burst; the other defaults are overwritten by
     * configure on the server.
     */
    protected void defineSynchedData(SynchedEntityData.Builder b){b.define(SPEED,.72f);b.define(REACH,8.5f);b.define(BURST,-1);b.define(RETURN,false);b.define(KIND,FIRE);b.define(CLOCK,0);b.define(DELAY,12);b.define(DX,0f);b.define(DY,0f);b.define(DZ,0f);b.define(RADIUS,13f);b.define(HEIGHT,4.5f);}
    public int kind(){return entityData.get(KIND);}
    public int clock(){return entityData.get(CLOCK);} public int delay(){return entityData.get(DELAY);}
    public Vec3 direction(){return new Vec3(entityData.get(DX),entityData.get(DY),entityData.get(DZ));}
    public float maxRadius(){return entityData.get(RADIUS);} void soulReturn(boolean value){entityData.set(RETURN,value);}
    /**
     * Adds the partial tick for rendering, e.g. BURST 30, clock 33, a 0.5 gives 3.5.
     */
    public float columnHeight(){return entityData.get(HEIGHT);} public double burstAge(float a){return entityData.get(BURST)<0?-1:clock()-entityData.get(BURST)+a;}
    public double fallingHeight(float a){return GolemRules.rainHeight(columnHeight(),clock()-delay()+a,motionSpeed());}
    public float motionSpeed(){return entityData.get(SPEED);} public float graspReach(){return entityData.get(REACH);}
    /**
     * The null check covers calls made while the Entity superclass constructor runs, before
     * entityData exists.
     */
    @Override public EntityDimensions getDimensions(Pose pose){return entityData!=null&&kind()==GRASP?EntityDimensions.scalable(maxRadius()*2,maxRadius()*2):super.getDimensions(pose);}
    /**
     * A grasp box is a cube of side twice the radius centred on the position.
     */
    @Override protected AABB makeBoundingBox(){return entityData!=null&&kind()==GRASP?(new AABB(position(),position()).inflate(maxRadius())):super.makeBoundingBox();}
    /**
     * The client learns kind and radius after spawning, so the box is rebuilt when either arrives.
     */
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key){super.onSyncedDataUpdated(key);if(key.equals(RADIUS)||key.equals(KIND))setBoundingBox(makeBoundingBox());}
    /**
     * Client snaps instead of easing when the hazard is young or more than 8 blocks away (64
     * squared), clearing the trail so no streak is drawn; otherwise it eases over one or two
     * steps.
     */
    @Override public void lerpTo(double x,double y,double z,float yaw,float pitch,int steps){if(!level().isClientSide){super.lerpTo(x,y,z,yaw,pitch,steps);return;}lerpTarget=new Vec3(x,y,z);if(tickCount<2||position().distanceToSqr(lerpTarget)>64){setPos(lerpTarget);lerpSteps=0;trail.clear();}else lerpSteps=Math.max(1, Math.min(2, steps));setYRot(yaw);setXRot(pitch);}

    /**
     * Only the final shockwave radius branch is scaled by reachScale. For GEYSER and RAIN a ray up
     * to the configured height caps the column at the first ceiling, minus 0.85 for rain, never
     * below 0.10; e.g. rain height 12 with a ceiling 6 above gives 5.15.
     */
    void configure(GolemBody boss,int kind,Vec3 pos,Vec3 dir,int startDelay,float damage,int sourceAttack){this.owner=boss;this.damage=damage;this.sourceAttack=sourceAttack;setPos(pos);entityData.set(KIND,kind);entityData.set(DELAY,startDelay);setDirection(dir);entityData.set(RETURN,dir.y<0);entityData.set(RADIUS,(float)(kind==GRASP?GolemConfig.current.graspRadius():kind==RAIN?GolemConfig.current.rainRadius():kind==GEYSER?GolemConfig.current.geyserRadius():GolemConfig.current.shockwaveRadius()*boss.reachScale()));entityData.set(SPEED,(float)(kind==RAIN?GolemConfig.current.rainSpeed()*boss.projectileScale():kind==WAVE?GolemConfig.current.waveSpeed()*boss.projectileScale():dir.length()));entityData.set(REACH,(float)(GolemConfig.current.graspReach()*boss.reachScale()));setBoundingBox(makeBoundingBox());double fixedHeight=kind==RAIN?GolemConfig.current.rainHeight():GolemConfig.current.geyserHeight();if(kind==GEYSER||kind==RAIN){Vec3 start=pos.add(0,.05,0),end=pos.add(0,fixedHeight,0);var roof=level().clip(new ClipContext(start,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this));if(roof.getType()!=HitResult.Type.MISS)fixedHeight=Math.max(.10,roof.getLocation().y-pos.y-(kind==RAIN?0.85:0.0));}entityData.set(HEIGHT,(float)fixedHeight);}
    private void setDirection(Vec3 dir){entityData.set(DX,(float)dir.x);entityData.set(DY,(float)dir.y);entityData.set(DZ,(float)dir.z);}
    /**
     * Example: delay 12, clock 15, speed 0.72 gives 3 × 0.72 = 2.16, never above maxRadius.
     */
    public double waveRadius(float a){return Math.min(maxRadius(),Math.max(0,clock()-delay()+a)*motionSpeed());}

    /**
     * Client branch: ease toward the lerp target, and record trail points only for flying kinds
     * that are active and not burst.
     */
    @Override public void tick(){super.tick();if(level().isClientSide){if(lerpSteps>0&&lerpTarget!=null){setPos(position().lerp(lerpTarget,1.0/lerpSteps));lerpSteps--;}if((kind()==SOUL||kind()==GRASP||kind()==FIRE)&&clock()>=delay()&&burstAge(0)<0){trail.addFirst(position());while(trail.size()>8)trail.removeLast();}return;}
        // Moving kinds get velocity from the tick before they activate (clock + 1 >= delay) until
        // they burst; all others stay still.
        setDeltaMovement((kind()==FIRE||kind()==BOULDER||kind()==SOUL||kind()==GRASP)&&clock()+1>=delay()&&burstAge(0)<0?direction():Vec3.ZERO);
        // A hazard dies with its owner or when the owner has no fighters left.
        if(owner==null||owner.isRemoved()||!owner.isAlive()||owner.isNoAi()||owner.fighters().isEmpty()){discard();return;}
        // Burst hazards linger ten ticks, then disappear.
        entityData.set(CLOCK,clock()+1);if(burstAge(0)>=0){if(burstAge(0)>=10)discard();return;}int age=clock()-delay();if(age<0)return;
        if(kind()==RAIN)rainTick(age);
        else if(kind()==SOUL||kind()==GRASP)spiritTick(age);
        else if(kind()==FIRE)fireTick();
        else if(kind()==LASER){if(age==0)owner.hazardSound(SoundEvents.GUARDIAN_ATTACK,1.3f);if(age>=0&&age<7)hitLine(position(),position().add(direction()),.24);if(age>9)discard();}
        else if(kind()==GEYSER){if(age==0){owner.hazardSound(SoundEvents.FIRECHARGE_USE,.7f);owner.debris(position(),8);}if(age<14)for(LivingEntity fighter:owner.fighters())if(!hits.contains(fighter.getUUID())&&GolemRules.columnHits(fighter.getX()-getX(),fighter.getZ()-getZ(),fighter.getBbWidth(),fighter.getY(),fighter.getBoundingBox().maxY,getY(),maxRadius(),columnHeight())){Vec3 target=fighter.getBoundingBox().getCenter(),stem=position().add(0,Math.max(.10,target.y-getY()),0);Vec3 roofStart=position().add(0,.05,0);if(level().clip(new ClipContext(roofStart,stem,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this)).getType()==HitResult.Type.MISS){owner.strike(fighter,damage,position(),sourceAttack);hits.add(fighter.getUUID());}};if(age>=18)discard();}
        else if(kind()==BOULDER){if(age==0)owner.hazardSound(SoundEvents.DEEPSLATE_BREAK,.7f);boulderTick();if(age>=65)discard();}
        else{double r=waveRadius(0);for(LivingEntity fighter:owner.fighters())if(!hits.contains(fighter.getUUID())&&GolemRules.waveHits(Math.max(0,r-motionSpeed()),r,fighter.position().subtract(position()).horizontalDistance(),fighter.getY(),getY())){Vec3 a=position().add(0,.3,0),b=fighter.position().add(0,.3,0);if(level().clip(new ClipContext(a,b,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this)).getType()==HitResult.Type.MISS){owner.strike(fighter,damage,position(),sourceAttack);hits.add(fighter.getUUID());}}if(r>=maxRadius())discard();}
        // Lifetime cap of at least 200 ticks; e.g. radius 13, speed 0.72 gives ceil(18.06) + 20 =
        // 39, so 200 applies.
        if(age>Math.max(200,(int)Math.ceil(maxRadius()/Math.max(.05,motionSpeed()))+20))discard();}

    /**
     * Stamping BURST stops movement, damage and trail recording, since each checks burstAge.
     */
    private void burst(Vec3 at){setPos(at);setDeltaMovement(Vec3.ZERO);entityData.set(BURST,clock());}
    /**
     * Sweeps the slab from last tick's height to this tick's; it bursts where the fall meets a
     * block or reaches the ground height.
     */
    private void rainTick(int age){double oldHeight=GolemRules.rainHeight(columnHeight(),age-1,motionSpeed());double newHeight=fallingHeight(0);Vec3 start=position().add(0,oldHeight,0),target=position().add(0,newHeight,0);var hit=level().clip(new ClipContext(start,target,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this));if(hit.getType()!=HitResult.Type.MISS)target=hit.getLocation();hitLine(start,target,maxRadius());if(newHeight<=0||hit.getType()!=HitResult.Type.MISS){owner.debris(target,7);owner.hazardSound(SoundEvents.DEEPSLATE_BREAK,.55f);burst(target);}}
    /**
     * Soul velocity gains gravity and is clamped to ±1.4 vertically. Grasp tests its whole swept
     * box and bursts in place if blocked. hitLine may burst the hazard, so the position is not
     * advanced after that.
     */
    private void spiritTick(int age){Vec3 pos=position(),vel=direction();if(kind()==SOUL){vel=vel.add(0,GolemRules.soulGravity(age,entityData.get(RETURN)),0);vel=new Vec3(vel.x,Math.max(-1.4, Math.min(1.4, vel.y)),vel.z);setDirection(vel);}Vec3 end=pos.add(vel);if(kind()==GRASP&&!level().noCollision(this,new AABB(pos,pos).inflate(maxRadius()).expandTowards(vel))){burst(pos);return;}var hit=level().clip(new ClipContext(pos,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this));if(hit.getType()!=HitResult.Type.MISS)end=hit.getLocation();hitLine(pos,end,kind()==GRASP?maxRadius():.26);if(burstAge(0)>=0)return;setPos(end);if(hit.getType()!=HitResult.Type.MISS||age>=(kind()==GRASP?Math.ceil((graspReach()+5)/Math.max(.1,motionSpeed())):70))burst(end);}
    /**
     * Only an unburst grasp can be targeted, so a fighter can strike it.
     */
    @Override public boolean isPickable(){return kind()==GRASP&&burstAge(0)<0;} @Override public float getPickRadius(){return kind()==GRASP?0.1f:0f;}
    /**
     * A grasp breaks only on positive damage from an attacker the owner is allowed to hit.
     */
    @Override public boolean hurt(DamageSource source,float amount){if(level().isClientSide||kind()!=GRASP||burstAge(0)>=0||amount<=0)return false;if(owner!=null&&source.getEntity() instanceof LivingEntity attacker&&owner.canHit(attacker)){owner.debris(position(),8);owner.hazardSound(SoundEvents.AMETHYST_BLOCK_BREAK,.8f);burst(position());return true;}return false;}
    /**
     * hitLine can discard fire, hence the isRemoved check. Reflection is v − 2(v·n)n: (0.5, −0.3,
     * 0) hitting a floor with n (0, 1, 0) becomes (0.5, 0.3, 0), then moves 0.08 off the face.
     */
    private void fireTick(){Vec3 pos=position(),vel=direction(),end=pos.add(vel);var hit=level().clip(new ClipContext(pos,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this));if(hit.getType()!=HitResult.Type.MISS)end=hit.getLocation();hitLine(pos,end,.26);if(isRemoved())return;setPos(end);if(hit.getType()!=HitResult.Type.MISS){if(bounces++>=1){discard();return;}var side=hit.getDirection();Vec3 n=new Vec3(side.getStepX(),side.getStepY(),side.getStepZ());setDirection(vel.subtract(n.scale(2*vel.dot(n))));setPos(end.add(n.scale(.08)));}}
    /**
     * A box of half-size 0.43 swept along the velocity discards on any block. A probe 0.4 to 0.7
     * below decides falling (−0.055 per tick) or rolling, snapping to floor plus 0.51.
     */
    private void boulderTick(){Vec3 pos=position(),vel=direction(),end=pos.add(vel);AABB bounds=new AABB(pos.x-.43,pos.y-.43,pos.z-.43,pos.x+.43,pos.y+.43,pos.z+.43).expandTowards(vel);if(!level().noCollision(this,bounds)){owner.debris(pos,7);discard();return;}hitLine(pos,end,.43);setPos(end);Vec3 floorTop=end.add(0,-.4,0),floorBottom=floorTop.add(0,-.3,0);var floor=level().clip(new ClipContext(floorTop,floorBottom,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this));if(floor.getType()==HitResult.Type.MISS)setDirection(vel.add(0,-.055,0));else{setDirection(new Vec3(vel.x,0,vel.z));setPos(end.x,floor.getLocation().y+.51,end.z);}}
    /**
     * Rain, soul and grasp replace the box test with ShotGeometry.entry, counting a finite result
     * as a hit. Fire is discarded and soul or grasp bursts on its first new hit; grasp adds
     * slowness only when strike returns true.
     */
    private void hitLine(Vec3 pos,Vec3 end,double r){for(LivingEntity fighter:owner.fighters()){AABB bounds=fighter.getBoundingBox(),sweep=bounds.inflate(r);boolean hit=sweep.contains(pos)||sweep.clip(pos,end).isPresent();if(kind()==RAIN||kind()==SOUL||kind()==GRASP)hit=Double.isFinite(ShotGeometry.entry(new double[]{pos.x,pos.y,pos.z},new double[]{end.x,end.y,end.z},new double[]{bounds.minX,bounds.minY,bounds.minZ},new double[]{bounds.maxX,bounds.maxY,bounds.maxZ},r));if(!hits.contains(fighter.getUUID())&&hit){boolean struck=owner.strike(fighter,damage,pos,sourceAttack);hits.add(fighter.getUUID());if(struck&&kind()==GRASP&&GolemConfig.current.graspSlowTicks()>0)fighter.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,GolemConfig.current.graspSlowTicks(),0));if(kind()==FIRE){discard();return;}if(kind()==SOUL||kind()==GRASP){burst(end);return;}}}}
    // Hazards are transient and never survive a reload.
    @Override protected void readAdditionalSaveData(CompoundTag tag){discard();} @Override protected void addAdditionalSaveData(CompoundTag tag){}
}
