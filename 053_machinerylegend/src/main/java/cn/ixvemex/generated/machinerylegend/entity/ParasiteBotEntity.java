/*
 * Fires a gravity-free, snowball-based projectile that deals 2 damage and applies the machine
 * parasite effect for 600 ticks to a living target it may affect. canAffect decides targets both
 * when filtering collisions and again on impact. It has separate rules for bots flagged as rebel
 * origin, which also apply a stronger effect level. An enemy hit by a bot fired from an
 * InfectenserEntity is turned against that infectenser. Every hit discards the bot, and so does
 * reaching 200 ticks of life.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ParasiteBotEntity extends Snowball {
    private static final float DAMAGE = 2.0f;
    private static final int PARASITE_DURATION_TICKS = 600;
    private static final int MAX_LIFETIME_TICKS = 200;
    /**
     * Synced so clients share the flag; it defaults to false and is changed through
     * setRebelOrigin.
     */
    private static final EntityDataAccessor<Boolean> DATA_REBEL_ORIGIN =
            SynchedEntityData.defineId(ParasiteBotEntity.class, EntityDataSerializers.BOOLEAN);

    public static final ResourceKey<DamageType> PARASITE_BOT_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("machinery_legend", "parasite_bot"));

    public ParasiteBotEntity(EntityType<ParasiteBotEntity> entityType, Level level) {
        super(entityType, level);
        // Flies straight until deflected, when onDeflection turns gravity back on.
        setNoGravity(true);
    }

    public ParasiteBotEntity(EntityType<ParasiteBotEntity> entityType, Entity owner, Level level) {
        this(entityType, level);
        setOwner(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_REBEL_ORIGIN, false);
    }

    public void setRebelOrigin(boolean rebelOrigin) {
        entityData.set(DATA_REBEL_ORIGIN, rebelOrigin);
    }

    public boolean isRebelOrigin() {
        return entityData.get(DATA_REBEL_ORIGIN);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) {
            return;
        }
        // Server-side lifetime cap: a bot that hits nothing is removed after 200 ticks, 10 seconds
        // at the normal tick rate.
        if (tickCount >= MAX_LIFETIME_TICKS) {
            discard();
        }
    }

    @Override
    protected void onDeflection(Entity entity, boolean velocityChanged) {
        super.onDeflection(entity, velocityChanged);
        setNoGravity(false);
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return canAffect(entity) && super.canHitEntity(entity);
    }

    // Rebel bots follow rebellion targeting rules; others only hit non-rebel enemies.
    private boolean canAffect(Entity entity) {
        // Non-living entities and the owner are never affected. Example: a bot without the rebel
        // flag passes over a hostile mob that RebellionLogic marks as a rebel.
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        if (entity == getOwner()) {
            return false;
        }
        if (isRebelOrigin()) {
            return RebellionLogic.canRebelParasiteTarget(getOwner(), living);
        }
        return living instanceof Enemy && !RebellionLogic.isRebel(living);
    }

    protected void onHitEntity(EntityHitResult result) {
        // Snowball's own onHitEntity is not called. MachineryEntity's invulnerability-clearing
        // helper runs before the hurt call. The effect amplifier is 1 for rebel bots and 0
        // otherwise, and the effect is not ambient and shows particles.
        if (result.getEntity() instanceof LivingEntity target && canAffect(target)) {
            MachineryEntity.clearInvulnerabilityForMachineryAttack(target);
            target.hurt(parasiteBotDamageSource(), DAMAGE);
            target.addEffect(new MobEffectInstance(
                    GeneratedMod.MACHINE_PARASITE,
                    PARASITE_DURATION_TICKS,
                    isRebelOrigin() ? 1 : 0,
                    false,
                    true
            ));
            provokeFiringMachine(target);
        }
        // Discards on every entity hit, including hits on targets that canAffect rejects.
        discard();
    }

    private void provokeFiringMachine(LivingEntity target) {
        // Only enemies hit by a bot whose owner is an InfectenserEntity are provoked.
        // setLastHurtByMob records the attacker, and setTarget runs only when the mob is not
        // already aiming at it.
        if (!(target instanceof Enemy) || !(getOwner() instanceof InfectenserEntity infectenser)) {
            return;
        }
        target.setLastHurtByMob(infectenser);
        if (target instanceof Mob mob && mob.getTarget() != infectenser) {
            mob.setTarget(infectenser);
        }
    }

    // Falls back to thrown damage when the custom damage type is not registered.
    private DamageSource parasiteBotDamageSource() {
        // Looks up the damage type in the level's registry on each hit. A missing entry yields
        // null and falls back to the thrown damage source.
        Holder<DamageType> type = level().registryAccess()
            .lookupOrThrow(Registries.DAMAGE_TYPE)
            .get(PARASITE_BOT_DAMAGE)
            .orElse(null);
        return type != null
            ? new DamageSource(type, this, getOwner())
            : level().damageSources().thrown(this, getOwner());
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // The superclass handling may already have removed the bot; this check avoids discarding
        // it twice.
        if (!isRemoved()) {
            discard();
        }
    }
}
