/*
 * Server-side companion mob bound to a player's UUID, whose behaviour depends on its entity type:
 * a flying kind that homes in on its target, a rooted kind that strikes within reach, a ranged
 * kind that shoots ice spikes on a cooldown and a default melee kind driven by pathfinding goals.
 * Every 5 ticks customServerAiStep picks a target from the owner's recent combat, falling back to
 * nearby monsters. summon() places each new mob and, except for the rooted kind, records its UUID
 * and expiry in a per-owner roster in persistent data, capped at four entries. tick() discards any
 * mob missing from that roster or past its expiry, and remove() deletes its roster entry.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpellSummon extends PathfinderMob {
    private UUID owner;
    /**
     * Long.MAX_VALUE means no time limit; summon() replaces it, while a load without "ExpiresAt"
     * sets 0, which discards the mob on its first server tick.
     */
    private long expiresAt = Long.MAX_VALUE;
    private int attackDelay;
    /**
     * The golem fires at most one spike every 60 ticks, 7 base damage each, and removes itself
     * after its tenth shot.
     */
    private static final int GOLEM_SHOT_INTERVAL = 60, GOLEM_MAX_SHOTS = 10; private static final float GOLEM_SPIKE_DAMAGE = 7f; private int golemCooldown, golemShots;
    /**
     * Persistence is required and removeWhenFarAway returns false, so distance despawning never
     * removes a summon; only expiry, the roster check or explicit discards do.
     */
    public SpellSummon(EntityType<? extends SpellSummon> type, Level level) { super(type, level); setPersistenceRequired(); }

    @Override public boolean removeWhenFarAway(double y) { return false; }
    public boolean sword() { return getType() == NewSpellContent.FLYING_SWORD.get(); }
    public boolean tentacle() { return getType() == NewSpellContent.POISON_TENTACLE.get(); }
    public boolean golem() { return getType() == NewSpellContent.FROST_GOLEM.get(); }
    public UUID ownerId() { return owner; }
    /**
     * Follow range is fixed at 24 blocks, which matches the 576 (24²) distance limit in valid().
     */
    public static AttributeSupplier.Builder attributes(double hp,double atk,double speed,double armor,double toughness){ return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH,hp).add(Attributes.ATTACK_DAMAGE,atk).add(Attributes.MOVEMENT_SPEED,speed).add(Attributes.FOLLOW_RANGE,24).add(Attributes.ARMOR,armor).add(Attributes.ARMOR_TOUGHNESS,toughness); }

    /**
     * Only the default kind gets the melee goal; the follow-owner goal also runs for the golem,
     * because it excludes only the sword and the tentacle.
     */
    @Override protected void registerGoals(){ goalSelector.addGoal(0,new FloatGoal(this)); goalSelector.addGoal(2,new MeleeAttackGoal(this,1,true){
        @Override public boolean canUse(){ return !sword() && !tentacle() && !golem() && !NewSpellSystem.immobilized(SpellSummon.this) && super.canUse(); }
        @Override public boolean canContinueToUse(){ return !NewSpellSystem.immobilized(SpellSummon.this) && super.canContinueToUse(); }
    }); goalSelector.addGoal(4,new Goal(){{ setFlags(EnumSet.of(Goal.Flag.MOVE)); }
        // Following starts only with no target and the owner more than 3 blocks away (9 is 3
        // squared).
        @Override public boolean canUse(){ LivingEntity p=ownerEntity(); return !sword() && !tentacle() && p!=null && getTarget()==null && distanceToSqr(p)>9 && !NewSpellSystem.immobilized(SpellSummon.this); }
        @Override public void tick(){ LivingEntity p=ownerEntity(); if(p!=null) getNavigation().moveTo(p,1); }
        @Override public void stop(){ getNavigation().stop(); }
    }); }

    /**
     * The owner is looked up in the server's online player list, so this is null on the client,
     * when owner is unset or while the owner is offline.
     */
    private LivingEntity ownerEntity(){ return owner!=null && level() instanceof ServerLevel l ? l.getServer().getPlayerList().getPlayer(owner) : null; }
    /**
     * A target must share this level, count as an enemy of the owner and not be another summon of
     * the same owner. It must also lie within 6 blocks for the tentacle (36) or 24 for the other
     * kinds (576). Callers pass a non-null master, which implies owner is set.
     */
    private boolean valid(LivingEntity target, LivingEntity master){ return target!=null && target.level()==level() && NewSpellSystem.enemy(master,target) && !(target instanceof SpellSummon s && owner.equals(s.owner)) && distanceToSqr(target) < (tentacle()?36:576); }
    /**
     * Clamps each coordinate into the box; for a box spanning x 0..1, a point at x 3 gives x 1.
     */
    private static Vec3 closestPoint(AABB box, Vec3 point){ return new Vec3(Math.max(box.minX, Math.min(box.maxX, point.x)),Math.max(box.minY, Math.min(box.maxY, point.y)),Math.max(box.minZ, Math.min(box.maxZ, point.z))); }
    @Override protected void customServerAiStep(){
        // An immobilized summon drops its target and stops pathing each tick, which also skips the
        // attack code below.
        super.customServerAiStep(); if(NewSpellSystem.immobilized(this)){ setTarget(null); getNavigation().stop(); return; }
        // With the owner offline, dead or in another dimension, the summon idles rather than
        // choosing targets for itself.
        LivingEntity master=ownerEntity(); if(master==null || !master.isAlive() || master.level()!=level()){ setTarget(null); getNavigation().stop(); return; }
        // Every 5 ticks the target is chosen in priority order: the mob the owner last hurt, the
        // mob that last hurt the owner, the mob that last hurt this summon, then the current
        // target. Each candidate must pass valid().
        if(tickCount%5==0){ LivingEntity chosen=master.getLastHurtMob(); if(!valid(chosen,master)) chosen=master.getLastHurtByMob(); if(!valid(chosen,master)) chosen=getLastHurtByMob(); if(!valid(chosen,master)) chosen=getTarget();
            // Last resort is the nearest visible Monster in the bounding box grown by 5 (tentacle)
            // or 14 blocks; setTarget may receive null here.
            if(!valid(chosen,master)) chosen=level().getEntitiesOfClass(LivingEntity.class,getBoundingBox().inflate(tentacle()?5:14),e->e instanceof Monster && valid(e,master)&&hasLineOfSight(e)).stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null); setTarget(chosen); }
        // The golem returns here, so it never uses the contact attack below.
        LivingEntity target=getTarget(); if(golem()){ golemStep(target,master); return; }
        // The sword flies 0.05 per tick toward the nearest point of the target's box, or toward
        // 1.5 above the owner. It stops within 0.35 of a target or 2.2 of the owner. When blocked
        // it tries rising 0.05 and otherwise holds still; yaw uses Minecraft's atan2(-dx, dz)
        // convention.
        if(sword()){ setNoGravity(true); getNavigation().stop(); Vec3 destination=target!=null ? closestPoint(target.getBoundingBox(),position()) : master.position().add(0,1.5,0); Vec3 diff=destination.subtract(position()); Vec3 move=diff.length()>(target!=null?.35:2.2)?diff.normalize().scale(.05):Vec3.ZERO; if(level().noCollision(this,getBoundingBox().move(move))) setDeltaMovement(move); else { Vec3 rise=new Vec3(0,.05,0); setDeltaMovement(level().noCollision(this,getBoundingBox().move(rise))?rise:Vec3.ZERO); } if(diff.lengthSqr()>.1) setYRot((float)Math.toDegrees(Math.atan2(-diff.x,diff.z))); }
        else if(tentacle()){ getNavigation().stop(); setDeltaMovement(0,Math.min(0,getDeltaMovement().y),0); }
        // The sword hits when its box grown by 0.65 touches the target; the tentacle needs the
        // target within 4 blocks (16) and in sight.
        if(attackDelay>0) attackDelay--; boolean swordContact=sword()&&target!=null&&getBoundingBox().inflate(.65).intersects(target.getBoundingBox()); boolean tentacleReach=tentacle()&&target!=null&&distanceToSqr(target)<=16&&hasLineOfSight(target);
        // The 20-tick delay starts only after a successful hit; a failed hit is retried on the
        // next tick.
        if((swordContact||tentacleReach)&&attackDelay==0&&doHurtTarget(target)) attackDelay=20;
    }
    /**
     * The cooldown counts down even without a target, so a new target can be shot at once if 60
     * ticks have passed.
     */
    private void golemStep(LivingEntity target, LivingEntity master){
        if(golemCooldown>0) golemCooldown--;
        if(target==null||!target.isAlive()||!valid(target,master)){ setTarget(null); return; }
        getNavigation().stop(); getLookControl().setLookAt(target,30,30); Vec3 diff=target.position().subtract(position());
        // Facing is updated only when the horizontal offset exceeds 0.01 blocks (1e-4 squared),
        // skipping a near-zero atan2.
        if(diff.x*diff.x+diff.z*diff.z>1e-4){ float face=(float)Math.toDegrees(Math.atan2(-diff.x,diff.z)); setYRot(face); setYHeadRot(face); }
        // Shots need range 16 (256), which is shorter than the 24-block targeting range, plus line
        // of sight.
        if(golemCooldown>0||distanceToSqr(target)>256||!hasLineOfSight(target)) return;
        shootIceSpike(master,target); golemCooldown=GOLEM_SHOT_INTERVAL;
    }
    private void shootIceSpike(LivingEntity master,LivingEntity target){
        // Base damage 7 is scaled by the owner's spell attributes and then by the ice element
        // reaction.
        Vec3 start=getEyePosition(),end=target.getBoundingBox().getCenter(); float damage=SpellAttributes.calculateSpellDamage(master,target,GOLEM_SPIKE_DAMAGE); damage=ElementReactionSystem.elementalDamage(master,target,ElementType.ICE,damage);
        // A hit applies Slowness amplifier 2 for 60 ticks and marks the target as last hurt by
        // both owner and golem, so the next target pick keeps it first.
        boolean hit=SpellDamage.hitElement(level(),master,target,ElementType.ICE.id(),damage); if(hit){ target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,GOLEM_SHOT_INTERVAL,2)); master.setLastHurtMob(target); setLastHurtMob(target); if(target instanceof Mob mob&&mob.canAttack(this)) mob.setTarget(this); }
        swing(InteractionHand.MAIN_HAND,true);
        // Visuals, freezing and the sound play even when the hit fails.
        SpellVisualPayload.send(this,SpellDefinition.ICE_SPIKE,1,-1,start,end,16);
        if(level() instanceof ServerLevel level){ SpellEnvironmentSystem.freezeAlong(level,start,end); level.playSound(null,blockPosition(),SoundEvents.GLASS_BREAK,SoundSource.HOSTILE,.55f,1.7f); }
        // Every shot counts toward the limit, hit or miss.
        golemShots++; if(golemShots>=GOLEM_MAX_SHOTS){ if(level() instanceof ServerLevel level) level.sendParticles(ParticleTypes.SNOWFLAKE,getX(),getY()+.9,getZ(),30,.45,.7,.45,.05); discard(); }
    }

    /**
     * Both the contact attacks in customServerAiStep and the default kind's melee goal route
     * through this check.
     */
    @Override public boolean doHurtTarget(Entity entity){
        LivingEntity master=ownerEntity(); if(!(entity instanceof LivingEntity target)||master==null||!valid(target,master)||NewSpellSystem.immobilized(this)) return false;
        // Damage comes from the ATTACK_DAMAGE attribute with element METAL for the sword, POISON
        // for the tentacle and NATURE otherwise.
        float amount=(float)getAttributeValue(Attributes.ATTACK_DAMAGE); ElementType swingElement=sword()?ElementType.METAL:tentacle()?ElementType.POISON:ElementType.NATURE; amount=ElementReactionSystem.elementalDamage(master,target,swingElement,amount);
        boolean success=SpellDamage.hitElement(level(),master,target,swingElement.id(),amount);
        // Only the default kind applies VINE_SLOW, for 40 ticks.
        if(success){ swing(InteractionHand.MAIN_HAND,true); target.setLastHurtByMob(this); if(target instanceof Mob mob&&mob.canAttack(this)) mob.setTarget(this); if(!sword()&&!tentacle()) NewSpellSystem.effect(target,NewSpellContent.VINE_SLOW,40); }
        return success;
    }
    @Override public void move(MoverType type, Vec3 motion) {
        // Self-movement is capped: the sword's full speed at 0.05, the golem's horizontal speed at
        // 0.2 and the default's at 0.15. A default step of 0.3 horizontally is scaled by 0.5 to
        // 0.15 with y kept. The tentacle is exempt, since its motion is zeroed elsewhere.
        if(type==MoverType.SELF && !tentacle()) { double limit = sword()?.05:golem()?.2:.15; double length=sword()?motion.length():motion.horizontalDistance(); if(length>limit) motion=sword()?motion.scale(limit/length):new Vec3(motion.x*limit/length,motion.y,motion.z*limit/length); }
        super.move(type,motion);
    }

    @Override public void tick(){
        super.tick(); if(level().isClientSide) return;
        if(owner==null||level().getGameTime()>=expiresAt){ discard(); return; }
        // Eviction from the roster kills the mob on its next tick, but only while the owner is
        // online; with the owner offline it lives until expiry.
        LivingEntity master=ownerEntity(); if(!tentacle() && master instanceof ServerPlayer p && !roster(p,rosterKey()).contains(getUUID().toString())){ discard(); return; }
        if(sword()||tentacle()) return;
        // Knockback and other velocity are clamped horizontally to the same caps as move().
        Vec3 motion=getDeltaMovement(); double h=motion.horizontalDistance(); double limit=golem()?.2:.15; if(h>limit) setDeltaMovement(motion.x*limit/h,motion.y,motion.z*limit/h);
    }
    /**
     * Only destroying removals clear the roster entry, so chunk unloading keeps it, and an offline
     * owner's entry stays until it expires.
     */
    @Override public void remove(RemovalReason reason){ if(!level().isClientSide&&reason.shouldDestroy()&&!tentacle()){ LivingEntity master=ownerEntity(); if(master instanceof ServerPlayer p) roster(p,rosterKey()).remove(getUUID().toString()); } super.remove(reason); }
    @Override public void addAdditionalSaveData(CompoundTag tag){ super.addAdditionalSaveData(tag); if(owner!=null)tag.putUUID("SpellOwner",owner); tag.putLong("ExpiresAt",expiresAt); tag.putInt("GolemShots",golemShots); tag.putInt("GolemCooldown",golemCooldown); }
    @Override public void readAdditionalSaveData(CompoundTag tag){ super.readAdditionalSaveData(tag); owner=tag.hasUUID("SpellOwner")?tag.getUUID("SpellOwner"):null; expiresAt=tag.contains("ExpiresAt")?tag.getLong("ExpiresAt"):0; golemShots=tag.getInt("GolemShots"); golemCooldown=tag.getInt("GolemCooldown"); }

    /**
     * Tentacles map to "vineSummons" too, but summon() never adds them to a roster.
     */
    private static String rosterKey(EntityType<?> type){ if(type==NewSpellContent.FLYING_SWORD.get()) return "swordSummons"; if(type==NewSpellContent.FROST_GOLEM.get()) return "frostGolemSummons"; return "vineSummons"; } private String rosterKey(){ return rosterKey(getType()); }
    /**
     * Returns the child tag under the key, adding an empty one when absent, so callers edit the
     * roster in place.
     */
    private static CompoundTag roster(ServerPlayer player,String key){ CompoundTag root=player.getPersistentData().getCompound("DimensionalMana"); if(!root.contains(key)) root.put(key,new CompoundTag()); return root.getCompound(key); }
    public static void summon(ServerPlayer player,EntityType<SpellSummon> type,int count){
        ServerLevel level=player.serverLevel(); boolean sword=type==NewSpellContent.FLYING_SWORD.get(); boolean tentacle=type==NewSpellContent.POISON_TENTACLE.get(); String keyName=rosterKey(type);
        for(int i=0;i<count;i++){
            // A tentacle goes where the look ray up to 5 blocks ends, grounded; if that lands more
            // than 5 blocks (25) away, it uses 4 blocks ahead horizontally.
            SpellSummon summon=type.create(level); if(summon==null) continue; Vec3 at; if(tentacle){ Vec3 end=NewSpellSystem.blockEnd(player,player.getEyePosition(),player.getEyePosition().add(player.getLookAngle().scale(5))); at=NewSpellSystem.ground(level,end); if(at.distanceToSqr(player.position())>25) at=NewSpellSystem.ground(level,player.position().add(player.getLookAngle().multiply(1,0,1).normalize().scale(4))); }
            else at=NewSpellSystem.ground(level,player.position().add(Math.cos(i*Math.PI)*1.3,0,1.2)); if(sword) at=at.add(0,1,0); summon.setPos(at.add(0,.05,0)); if(!level.noCollision(summon,summon.getBoundingBox())){ summon.setPos(player.position().add(0,sword?1.2:0,0)); if(!level.noCollision(summon,summon.getBoundingBox())){ summon.discard(); continue; } }
            // Non-tentacle summons last 2400 ticks; a failed addFreshEntity skips the roster step.
            summon.owner=player.getUUID(); summon.expiresAt=tentacle?Long.MAX_VALUE:level.getGameTime()+2400; summon.setHealth(summon.getMaxHealth()); if(!level.addFreshEntity(summon)) continue; ManaData.setBattleQi(summon,0);
            if(tentacle) continue;
            // Expired entries are pruned, then the oldest are evicted while four remain, leaving
            // at most four after the put. Evicted mobs are discarded in any level where they are
            // loaded; keys that are not UUIDs are just removed.
            CompoundTag list=roster(player,keyName); for(String key:SetCopy.keys(list)) if(list.getLong(key)<=level.getGameTime()) list.remove(key); while(list.getAllKeys().size()>=4){ String oldest=list.getAllKeys().stream().min(java.util.Comparator.comparingLong(list::getLong)).orElseThrow(); list.remove(oldest); try { UUID id=UUID.fromString(oldest); for(ServerLevel l:level.getServer().getAllLevels()){ Entity old=l.getEntity(id); if(old instanceof SpellSummon) old.discard(); } } catch(IllegalArgumentException ignored){} } list.putLong(summon.getUUID().toString(),summon.expiresAt);
        }
    }

    /**
     * Copying the key set lets the pruning loop remove entries without changing the set it
     * iterates.
     */
    private static final class SetCopy { static Set<String> keys(CompoundTag tag){ return new HashSet<>(tag.getAllKeys()); } }
}
