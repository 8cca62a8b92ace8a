/*
 * Defines a wither-skeleton mob that fights from range instead of using weapons: it fires a wither
 * charge at a visible target every 100 ticks, casts a timed spell every 800 ticks, and turns back
 * projectiles that fly at it. Server ticks count down the cooldowns; AbilityGoal calls beginCast,
 * which starts a 40-tick cast with a 20-tick warmup. When the warmup ends, performSpell fires, and
 * clearCastState resets the cast once its ticks run out. The spell kind is synced through a byte
 * so clients can draw particles. RangedPositionGoal backs away from close targets, and
 * FactionEnemyTargetGoal picks targets through isFactionEnemy.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

public class Suppressor extends WitherSkeleton {
    public static final ResourceKey<LootTable> LOOT_TABLE = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("netherarmy", "entities/suppressor"));
    public static final int ABILITY_COOLDOWN_TICKS = 800;
    public static final int WITHER_CHARGE_INTERVAL_TICKS = 100;
    public static final int ABILITY_DURATION_TICKS = 600;
    public static final double ABILITY_RADIUS = 30.0;
    /**
     * Square of ABILITY_RADIUS (30 × 30); it is compared with distanceToSqr, so no square root is
     * taken.
     */
    private static final double ABILITY_RADIUS_SQR = 900.0;
    private static final int AREA_ABILITY_MIN_TARGETS = 2;
    private static final int ENEMY_SCAN_INTERVAL_TICKS = 2;
    private static final int WAR_MEMORY_TICKS = 600;
    public static final int SPELL_CAST_TICKS = 40;
    public static final int SPELL_WARMUP_TICKS = 20;
    public static final double DEFLECT_RADIUS = 2.0;
    /**
     * Square of DEFLECT_RADIUS (2 × 2), used for the spherical filter after the box query.
     */
    private static final double DEFLECT_RADIUS_SQR = 4.0;
    private static final double DEFLECT_PUSH_OUT = 0.5;
    /**
     * Checked squared in RangedPositionGoal.tick, so a target within 6 blocks (36 squared)
     * triggers a retreat.
     */
    private static final double RETREAT_ENTER = 6.0;
    /**
     * Length of the straight fallback step away from the target when no random away-point is
     * usable.
     */
    private static final double RETREAT_EXIT = 11.0;
    private static final double POSITION_RANGE = 30.0;
    private static final double POSITION_RANGE_SQR = 900.0;
    private static final int RETREAT_PROBE_RADIUS = 16;
    private static final int RETREAT_PROBE_HEIGHT = 7;
    private static final double RETREAT_SPEED = 1.25;
    private static final int RETREAT_REPATH_INTERVAL = 8;
    /**
     * Spell ids, also the values of the synced byte; 0 means no cast is running.
     */
    private static final byte SPELL_NONE = 0;
    private static final byte SPELL_LEVITATION = 1;
    private static final byte SPELL_GRAVITY = 2;

    /**
     * Carries the current spell id to clients, which have no access to the server-side counters.
     */
    private static final EntityDataAccessor<Byte> DATA_SPELL_CASTING_ID = SynchedEntityData.defineId(Suppressor.class, EntityDataSerializers.BYTE);

    private static final double VISUAL_SCALE = 1.2;

    /**
     * Counts down in tick(); AbilityGoal can start only at 0, and beginCast resets it to 800.
     */
    private int abilityCooldown;
    /**
     * Counts down in customServerAiStep and is reset to 100 only after a charge actually launches.
     */
    private int witherChargeCooldown;
    /**
     * Remaining ticks of the current cast; this is the server's source for isCastingSpell.
     */
    private int spellCastingTicks;
    /**
     * When this reaches 0 during tick(), the spell takes effect, 20 ticks into a 40-tick cast.
     */
    private int castWarmupTicks;
    private byte pendingSpell = SPELL_NONE;
    /**
     * The levitation victim chosen at cast start; null for gravity casts.
     */
    private LivingEntity pendingTarget;
    /**
     * Last result of resolveCastTarget, preferred by beginCast over getTarget().
     */
    private LivingEntity castTarget;
    /**
     * Cached result of the last enemy scan, reused until enemyScanCooldown runs out.
     */
    private LivingEntity nearbyEnemy;
    private int enemyScanCooldown;

    public Suppressor(EntityType<? extends Suppressor> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 30.0);
    }

    /**
     * Left empty, so no default gear is placed in equipment slots on spawn.
     */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    /**
     * Left empty, so the inherited skeleton switch between bow and melee goals never runs.
     */
    @Override
    public void reassessWeaponGoal() {
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return LOOT_TABLE;
    }

    @Override
    protected void registerGoals() {
        // The custom goals are added after the inherited ones. AbilityGoal has priority 1 and
        // claims MOVE and LOOK, so a cast can take over from RangedPositionGoal at priority 2.
        super.registerGoals();
        this.goalSelector.addGoal(1, new AbilityGoal(this));
        this.goalSelector.addGoal(2, new RangedPositionGoal(this));
        this.targetSelector.addGoal(2, new FactionEnemyTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SPELL_CASTING_ID, SPELL_NONE);
    }

    /**
     * The client reads the synced byte, while the server reads the counter. Both are non-zero
     * exactly while a cast runs, as long as setCastingSpell is kept in step.
     */
    public boolean isCastingSpell() {
        if (this.level().isClientSide) {
            return this.entityData.get(DATA_SPELL_CASTING_ID) != SPELL_NONE;
        }
        return this.spellCastingTicks > 0;
    }

    private void setCastingSpell(byte spell) {
        this.entityData.set(DATA_SPELL_CASTING_ID, spell);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SuppressorAbilityCooldown", this.abilityCooldown);
        tag.putInt("SuppressorWitherChargeCooldown", this.witherChargeCooldown);
        tag.putInt("SuppressorSpellCastingTicks", this.spellCastingTicks);
        tag.putInt("SuppressorCastWarmupTicks", this.castWarmupTicks);
        tag.putByte("SuppressorPendingSpell", this.pendingSpell);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Absent keys read as 0, and negative stored values are clamped to 0 so the countdowns
        // can't start below zero.
        this.abilityCooldown = Math.max(0, tag.getInt("SuppressorAbilityCooldown"));
        this.witherChargeCooldown = Math.max(0, tag.getInt("SuppressorWitherChargeCooldown"));
        this.spellCastingTicks = Math.max(0, tag.getInt("SuppressorSpellCastingTicks"));
        this.castWarmupTicks = Math.max(0, tag.getInt("SuppressorCastWarmupTicks"));
        this.pendingSpell = tag.getByte("SuppressorPendingSpell");
        // Restores the synced byte only for a cast that is still running, so clients don't show
        // particles for a cast that has finished.
        this.setCastingSpell(this.spellCastingTicks > 0 ? this.pendingSpell : SPELL_NONE);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The damage is first passed through MagicDamageResistance.reduce, and the result goes to
        // the normal hurt handling.
        return super.hurt(source, MagicDamageResistance.reduce(source, amount));
    }

    @Override
    public void tick() {
        // Clients only draw particles. The server counts down all counters every tick before the
        // warmup check.
        super.tick();
        if (this.level().isClientSide) {
            if (this.isCastingSpell()) {
                this.spawnCastingParticles();
            }
            return;
        }

        if (this.abilityCooldown > 0) {
            this.abilityCooldown--;
        }
        if (this.enemyScanCooldown > 0) {
            this.enemyScanCooldown--;
        }
        if (this.spellCastingTicks > 0) {
            this.spellCastingTicks--;
        }
        if (this.castWarmupTicks > 0) {
            this.castWarmupTicks--;
            // Triggers only on the 1→0 step, so performSpell runs once per cast. For example,
            // after beginCast (40/20), it fires on tick 20 while 20 cast ticks remain.
            if (this.castWarmupTicks == 0) {
                this.performSpell();
            }
        }
        // Ends the cast on tick 40, when the counter has just reached 0 in this same tick.
        if (this.spellCastingTicks == 0 && this.pendingSpell != SPELL_NONE) {
            this.clearCastState();
        }
        // Runs every server tick, whether or not a target exists.
        this.deflectNearbyProjectiles();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // No charges are fired during a cast. resolveCastTarget can also replace the current
        // target with a nearby faction enemy.
        if (this.witherChargeCooldown > 0) {
            this.witherChargeCooldown--;
        }
        if (this.witherChargeCooldown > 0 || this.spellCastingTicks > 0) {
            return;
        }
        LivingEntity target = this.resolveCastTarget();
        if (target == null || !this.hasLineOfSight(target)) {
            return;
        }
        // A failed launch leaves the cooldown at 0, so another attempt is made on the next step.
        if (this.fireWitherCharge(target)) {
            this.witherChargeCooldown = WITHER_CHARGE_INTERVAL_TICKS;
        }
    }

    /** 向目标发射一枚凋灵火焰弹。 */
    private boolean fireWitherCharge(LivingEntity target) {
        Vec3 eye = this.getEyePosition();
        Vec3 direction = target.getEyePosition().subtract(eye);
        // Coincident eye positions give a near-zero vector that can't be normalized, so nothing is
        // fired.
        if (direction.lengthSqr() < 1.0E-6) {
            return false;
        }
        direction = direction.normalize();
        WitherCharge charge = new WitherCharge(this, this.level(), direction);
        // The charge starts half a block out from the eyes along the aim line. The pitch of the
        // sound varies between 0.92 and 1.08.
        charge.setPos(eye.x + direction.x * 0.5, eye.y + direction.y * 0.5, eye.z + direction.z * 0.5);
        charge.setFactionPassthrough(true);
        charge.launch(direction);
        this.level().addFreshEntity(charge);
        this.playSound(SoundEvents.FIRECHARGE_USE, 1.0F, 0.92F + this.getRandom().nextFloat() * 0.16F);
        return true;
    }

    private void deflectNearbyProjectiles() {
        // The box is inflated by 2 blocks and then trimmed to a true 2-block sphere around the
        // entity's position.
        List<Projectile> nearbyProjectiles = this.level().getEntitiesOfClass(Projectile.class,
                this.getBoundingBox().inflate(DEFLECT_RADIUS),
                projectile -> this.distanceToSqr(projectile) <= DEFLECT_RADIUS_SQR
                        && canDeflect(projectile, this));
        for (Projectile projectile : nearbyProjectiles) {
            reflectProjectile(projectile, this);
        }
    }

    /**
     * Shared with SuppressorProjectileHandler. Ownerless projectiles are rejected, because a null
     * owner is not a LivingEntity.
     */
    static boolean canDeflect(Projectile projectile, Suppressor suppressor) {
        if (!projectile.isAlive() || projectile.getOwner() == suppressor) {
            return false;
        }
        // 只反射真正飞过来的投射物。
        if (!ProjectileFlightTracker.isActuallyFlying(projectile)) {
            return false;
        }
        // 圣光弹不反射。
        if (projectile instanceof HolyBomb) {
            return false;
        }
        Entity owner = projectile.getOwner();
        if (!(owner instanceof LivingEntity) || MesmerizerControl.isWitherSkeletonFaction(owner)) {
            return false;
        }
        Vec3 velocity = projectile.getDeltaMovement();
        // The projectile must be heading toward the suppressor. For example, at x+3 moving
        // (-1,0,0), the vector to the suppressor is (-3,0,0), the dot product is 3, and it is
        // deflected; if it moves away, the dot product is negative.
        return velocity.dot(suppressor.position().subtract(projectile.position())) > 0.0;
    }

    /**
     * Reverses the direction at the same speed and moves the projectile horizontally to 2.5 blocks
     * from the suppressor's center, keeping its y. For example, velocity (-1.5,0,0) becomes
     * (1.5,0,0), placed 2.5 blocks to the east.
     */
    static void reflectProjectile(Projectile projectile, Suppressor suppressor) {
        Vec3 velocity = projectile.getDeltaMovement();
        double speed = velocity.length();
        // Near-zero speed would make the division blow up, so such projectiles are left alone.
        if (speed < 1.0E-4) {
            return;
        }
        Vec3 reflected = velocity.scale(-1.0 / speed);
        // 2.5 blocks lies past the 2-block deflect radius, and the new velocity points outward, so
        // the next scan skips it.
        double outward = DEFLECT_PUSH_OUT + 2.0;
        Vec3 pos = projectile.position();
        projectile.setPos(suppressor.getX() + reflected.x * outward, pos.y, suppressor.getZ() + reflected.z * outward);
        projectile.setDeltaMovement(reflected.scale(speed));
        // Marks the velocity change so it is sent to clients.
        projectile.hasImpulse = true;
    }

    private boolean canCastAbility() {
        if (this.level().isClientSide) {
            return false;
        }
        return this.resolveCastTarget() != null;
    }

    /**
     * Keeps the current target if it is valid. Otherwise it adopts the nearest faction enemy as
     * the new target. castTarget always ends up matching the returned value, including null.
     */
    private LivingEntity resolveCastTarget() {
        LivingEntity target = this.getTarget();
        if (this.isValidSingleTarget(target)) {
            this.castTarget = target;
            return target;
        }
        LivingEntity enemy = this.nearestFactionEnemy();
        if (!this.isValidSingleTarget(enemy)) {
            this.castTarget = null;
            return null;
        }
        if (target != enemy) {
            this.setTarget(enemy);
        }
        this.castTarget = enemy;
        return enemy;
    }

    private LivingEntity nearestFactionEnemy() {
        // Between scans, which happen every 2 ticks, the cached enemy is returned only if alive.
        // Callers still run it through isValidSingleTarget.
        if (this.enemyScanCooldown > 0) {
            return this.nearbyEnemy != null && this.nearbyEnemy.isAlive() ? this.nearbyEnemy : null;
        }

        this.enemyScanCooldown = ENEMY_SCAN_INTERVAL_TICKS;
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity entity : this.enemiesInRange()) {
            if (!this.isFactionEnemy(entity)) {
                continue;
            }
            // Mobs at war with the faction count even without line of sight; any other candidate
            // must be visible.
            if (!this.isAtWarWithFaction(entity) && !this.hasLineOfSight(entity)) {
                continue;
            }
            double distance = this.distanceToSqr(entity);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = entity;
            }
        }
        this.nearbyEnemy = nearest;
        return nearest;
    }

    private void beginCast() {
        LivingEntity target = this.castTarget != null ? this.castTarget : this.getTarget();
        // Two or more faction enemies in range choose the area spell. For example, 1 enemy gives
        // levitation on that target, and 3 give gravity reversal with no single target.
        boolean areaAbility = this.countFactionEnemiesInRange() >= AREA_ABILITY_MIN_TARGETS;
        this.pendingSpell = areaAbility ? SPELL_GRAVITY : SPELL_LEVITATION;
        this.pendingTarget = areaAbility ? null : target;
        // The cooldown starts at cast start, so the next cast can begin 800 ticks after this one
        // began.
        this.abilityCooldown = ABILITY_COOLDOWN_TICKS;
        this.spellCastingTicks = SPELL_CAST_TICKS;
        this.castWarmupTicks = SPELL_WARMUP_TICKS;
        this.setCastingSpell(this.pendingSpell);
        this.navigation.stop();
        this.playSound(areaAbility ? SoundEvents.EVOKER_PREPARE_SUMMON : SoundEvents.EVOKER_PREPARE_ATTACK, 1.0F, 1.0F);
    }

    private void performSpell() {
        if (this.pendingSpell == SPELL_GRAVITY) {
            this.castGravityReversal();
            this.playSound(SoundEvents.ILLUSIONER_CAST_SPELL, 1.0F, 0.7F);
            return;
        }
        LivingEntity target = this.pendingTarget;
        // If the chosen victim died or left the 30-block range, the current target is used
        // instead. If neither is valid, no effect is applied, but the sound still plays.
        if (!this.isValidSingleTarget(target)) {
            target = this.getTarget();
        }
        if (this.isValidSingleTarget(target)) {
            this.castLevitation(target);
        }
        this.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.0F, 1.4F);
    }

    private void clearCastState() {
        this.spellCastingTicks = 0;
        this.castWarmupTicks = 0;
        this.pendingSpell = SPELL_NONE;
        this.pendingTarget = null;
        this.castTarget = null;
        this.setCastingSpell(SPELL_NONE);
    }

    private void castLevitation(LivingEntity target) {
        // Amplifier 0 for 600 ticks, credited to this mob as the source. The 24 particles burst at
        // the target's mid-height.
        target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, ABILITY_DURATION_TICKS, 0), this);
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    24, 0.35, 0.6, 0.35, 0.02);
        }
    }

    private void castGravityReversal() {
        // Hits every affectable living entity in range, not only faction enemies, so neutral mobs
        // are included too.
        List<LivingEntity> affected = this.enemiesInRange();
        for (LivingEntity entity : affected) {
            entity.addEffect(new MobEffectInstance(GeneratedMod.GRAVITY_REVERSAL, ABILITY_DURATION_TICKS, 0), this);
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                        20, 0.4, 0.8, 0.4, 0.05);
            }
        }
    }

    private List<LivingEntity> enemiesInRange() {
        // A box query inflated by 30 blocks is trimmed to a 30-block sphere by isAffectable, which
        // excludes only this mob, dead entities, exempt players and wither-faction entities.
        return this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(ABILITY_RADIUS),
                this::isAffectable);
    }

    private int countFactionEnemiesInRange() {
        // Only faction enemies are counted; on the client the count is always 0.
        if (this.level().isClientSide) {
            return 0;
        }
        int count = 0;
        for (LivingEntity entity : this.enemiesInRange()) {
            if (this.isFactionEnemy(entity)) {
                count++;
            }
        }
        return count;
    }

    private boolean isFactionEnemy(LivingEntity entity) {
        // Order matters: exclusions first, then MesmerizerControl.canAttack can veto everything.
        // After that, players, golems and piglins, mobs at war with the faction, and finally
        // hostile non-neutral monsters are accepted.
        if (entity == null || entity == this || !entity.isAlive() || isExemptPlayer(entity)) {
            return false;
        }
        if (!MesmerizerControl.canAttack(this, entity)) {
            return false;
        }
        if (entity instanceof Player) {
            return true;
        }
        if (entity instanceof IronGolem || entity instanceof SnowGolem || entity instanceof AbstractPiglin) {
            return true;
        }
        if (this.isAtWarWithFaction(entity)) {
            return true;
        }
        return isHostileMonster(entity);
    }

    private static boolean isHostileMonster(LivingEntity entity) {
        return entity instanceof Enemy && !(entity instanceof NeutralMob);
    }

    /**
     * 判断该生物是否正与本阵营交战：以本阵营为目标，或近期与本阵营互相伤害过。
     */
    private boolean isAtWarWithFaction(LivingEntity entity) {
        // Only Mob instances can be at war. A mob counts if it targets the faction, or if a live
        // faction member hurt it or was hurt by it recently.
        if (entity instanceof Mob mob) {
            if (isFactionSide(mob.getTarget())) return true;
            if (recentlyFought(mob, mob.getLastHurtByMob(), mob.getLastHurtByMobTimestamp())) return true;
            return recentlyFought(mob, mob.getLastHurtMob(), mob.getLastHurtMobTimestamp());
        }
        return false;
    }

    private static boolean recentlyFought(Mob mob, LivingEntity opponent, int since) {
        // For example, if a mob was hurt by a suppressor when its tickCount was 1000, it stays at
        // war until 1600, since 600 elapsed ticks still pass the check and 601 fail.
        return isFactionSide(opponent) && (mob.tickCount - since) <= WAR_MEMORY_TICKS;
    }

    private static boolean isFactionSide(LivingEntity entity) {
        return entity != null && entity.isAlive()
                && (entity instanceof Suppressor || WitherFactionHostilityHandler.isWitherFaction(entity));
    }

    private boolean isAffectable(LivingEntity entity) {
        return entity != this
                && entity.isAlive()
                && !isExemptPlayer(entity)
                && this.distanceToSqr(entity) <= ABILITY_RADIUS_SQR
                && !WitherFactionHostilityHandler.isWitherFaction(entity);
    }

    /**
     * Unlike isFactionEnemy, this does not check canAttack or hostility, so any living non-faction
     * entity within 30 blocks qualifies.
     */
    private boolean isValidSingleTarget(LivingEntity target) {
        return target != null
                && target.isAlive()
                && !isExemptPlayer(target)
                && !WitherFactionHostilityHandler.isWitherFaction(target)
                && this.distanceToSqr(target) <= ABILITY_RADIUS_SQR;
    }

    /**
     * Players in creative or spectator mode are never targeted or affected.
     */
    private static boolean isExemptPlayer(LivingEntity entity) {
        return entity instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    /** 施法时在身体两侧生成法术粒子，重力逆转与悬浮颜色不同。 */
    private void spawnCastingParticles() {
        boolean gravity = this.entityData.get(DATA_SPELL_CASTING_ID) == SPELL_GRAVITY;
        float red = gravity ? 0.7F : 0.4F;
        float green = gravity ? 0.7F : 0.3F;
        float blue = gravity ? 0.8F : 0.35F;
        // Body yaw converted to radians, swaying by up to ±0.25 rad. The two particles are
        // mirrored through the center at 0.72 blocks out and 2.16 blocks up.
        float angle = this.yBodyRot * 0.017453292F + Mth.cos(this.tickCount * 0.6662F) * 0.25F;
        float cos = Mth.cos(angle);
        float sin = Mth.sin(angle);
        double radius = 0.72;
        double height = 2.16;
        ColorParticleOption particle = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, green, blue);
        this.level().addParticle(particle, this.getX() + cos * radius, this.getY() + height, this.getZ() + sin * radius, 0.0, 0.0, 0.0);
        this.level().addParticle(particle, this.getX() - cos * radius, this.getY() + height, this.getZ() - sin * radius, 0.0, 0.0, 0.0);
    }

    private static final class FactionEnemyTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
        private FactionEnemyTargetGoal(Suppressor suppressor) {
            // Random interval 10, must see the target, no reachability check, with isFactionEnemy
            // as the filter.
            super(suppressor, LivingEntity.class, 10, true, false, suppressor::isFactionEnemy);
        }
    }

    private static final class AbilityGoal extends Goal {
        private final Suppressor suppressor;

        private AbilityGoal(Suppressor suppressor) {
            this.suppressor = suppressor;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return this.suppressor.abilityCooldown <= 0
                    && this.suppressor.spellCastingTicks <= 0
                    && this.suppressor.canCastAbility();
        }

        @Override
        public boolean canContinueToUse() {
            // The goal is held for the whole 40-tick cast, keeping movement and look locked.
            return this.suppressor.spellCastingTicks > 0;
        }

        @Override
        public void start() {
            this.suppressor.beginCast();
        }

        @Override
        public void tick() {
            // Gravity casts have no pending target, so the mob faces its current target instead.
            LivingEntity target = this.suppressor.pendingTarget != null ? this.suppressor.pendingTarget : this.suppressor.getTarget();
            if (target != null) {
                this.suppressor.getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
        }

        @Override
        public void stop() {
            // If the goal is interrupted mid-cast, the state is kept, and tick() still finishes
            // the spell and clears it.
            if (this.suppressor.spellCastingTicks <= 0) {
                this.suppressor.clearCastState();
            }
        }
    }

    private static final class RangedPositionGoal extends Goal {
        private final Suppressor suppressor;
        private int repathCooldown;

        private RangedPositionGoal(Suppressor suppressor) {
            this.suppressor = suppressor;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return this.canKeepPositioning();
        }

        @Override
        public boolean canContinueToUse() {
            return this.canKeepPositioning();
        }

        private boolean canKeepPositioning() {
            LivingEntity target = this.suppressor.getTarget();
            // Positioning stops during a cast and when the target is more than 30 blocks away.
            return target != null
                    && target.isAlive()
                    && !this.suppressor.isCastingSpell()
                    && this.suppressor.distanceToSqr(target) <= POSITION_RANGE_SQR;
        }

        @Override
        public void start() {
            this.repathCooldown = 0;
        }

        @Override
        public void stop() {
            this.suppressor.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.suppressor.getTarget();
            if (target == null) {
                return;
            }

            this.suppressor.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // Beyond 6 blocks the mob stands its ground instead of closing in.
            if (this.suppressor.distanceToSqr(target) > RETREAT_ENTER * RETREAT_ENTER) {
                this.suppressor.getNavigation().stop();
                return;
            }
            // The post-decrement always runs. A running path is kept for up to 8 ticks; a finished
            // or failed path causes an immediate repath.
            if (this.repathCooldown-- > 0 && this.suppressor.getNavigation().isInProgress()) {
                return;
            }
            this.repathCooldown = RETREAT_REPATH_INTERVAL;

            Vec3 away = awayPoint(target);
            // If no point is found or the path can't be built, movement is stopped instead of
            // continuing an old path.
            if (away == null || !this.suppressor.getNavigation().moveTo(away.x, away.y, away.z, RETREAT_SPEED)) {
                this.suppressor.getNavigation().stop();
            }
        }

        private Vec3 awayPoint(LivingEntity target) {
            Vec3 away = DefaultRandomPos.getPosAway(this.suppressor,
                    RETREAT_PROBE_RADIUS, RETREAT_PROBE_HEIGHT, target.position());
            // A random point is accepted only if it is farther from the target than the mob is
            // now.
            if (away != null && target.distanceToSqr(away.x, away.y, away.z)
                    > this.suppressor.distanceToSqr(target)) {
                return away;
            }
            Vec3 dir = this.suppressor.position().subtract(target.position());
            Vec3 flat = new Vec3(dir.x, 0.0, dir.z);
            // When the mob is directly above or below the target, the flat direction is zero, so
            // no point is returned.
            if (flat.lengthSqr() < 1.0E-6) {
                return null;
            }
            return this.suppressor.position().add(flat.normalize().scale(RETREAT_EXIT));
        }
    }

}
