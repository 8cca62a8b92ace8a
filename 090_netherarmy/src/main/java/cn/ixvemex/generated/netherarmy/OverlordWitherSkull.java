/*
 * A wither skull projectile with a synced purgatory flag that changes its damage, explosion,
 * tracking and summons. The flag lives in entity data so clients see it too, and the save tag
 * stores it under "Purgatory". On a server hit, onHit applies onHitEntity's direct damage and
 * effects, then explodes. After that it adds a wither cloud for purgatory skulls, rolls a
 * phase-based chance to spawn a DULLAHAN_HEAD or BLITZ_DULLAHAN_HEAD mob, and discards the skull.
 * Each server tick, a purgatory skull owned by a wither boss is steered by
 * WitherEnhancementHandler.tickTrackingBlueSkull. resolveGuidedImpact lets other code force an
 * immediate hit.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class OverlordWitherSkull extends WitherSkull {
    /**
     * Synced entity data, so clients see the flag as well; it starts false in defineSynchedData.
     */
    private static final EntityDataAccessor<Boolean> DATA_PURGATORY =
            SynchedEntityData.defineId(OverlordWitherSkull.class, EntityDataSerializers.BOOLEAN);

    public OverlordWitherSkull(EntityType<? extends OverlordWitherSkull> type, Level level) {
        super(type, level);
    }

    /**
     * Starts at 0.1 blocks per tick along the direction. The previous-rotation fields are copied
     * after rotateTowardsMovement, so the first frame does not interpolate from a zero rotation.
     */
    public OverlordWitherSkull(Level level, LivingEntity owner, Vec3 direction, boolean purgatory) {
        this((EntityType<? extends OverlordWitherSkull>) GeneratedMod.OVERLORD_WITHER_SKULL.get(), level);
        setOwner(owner);
        setDeltaMovement(direction.normalize().scale(0.1));
        hasImpulse = true;
        ProjectileUtil.rotateTowardsMovement(this, 1.0F); // 朝向初始飞行方向
        yRotO = getYRot();
        xRotO = getXRot();
        setPurgatory(purgatory);
    }

    public boolean isPurgatory() {
        return this.entityData.get(DATA_PURGATORY);
    }

    public void setPurgatory(boolean purgatory) {
        this.entityData.set(DATA_PURGATORY, purgatory);
    }

    @Override
    public boolean isDangerous() {
        return isPurgatory() || super.isDangerous(); // 炼狱弹总是危险弹
    }

    @Override
    public void tick() {
        super.tick();
        // A hit during super.tick discards the skull, and isAlive then stops tracking for it.
        if (level().isClientSide || !isAlive() || !isPurgatory()) {
            return;
        }
        // 炼狱弹追踪本体当前目标，细节见 WitherEnhancementHandler.tickTrackingBlueSkull
        if (getOwner() instanceof WitherBoss boss) {
            // Only a skull owned by a WitherBoss is steered; other purgatory skulls skip it.
            WitherEnhancementHandler.tickTrackingBlueSkull(this, boss, boss.getTarget());
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PURGATORY, false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Purgatory", isPurgatory());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getBoolean gives false for a missing key, so such a tag loads as a plain skull.
        setPurgatory(tag.getBoolean("Purgatory"));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // 直击伤害；爆炸在 onHit 中结算
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity hit = result.getEntity();
        // Without a living owner, the hit uses magic damage with no attacker.
        LivingEntity owner = getOwner() instanceof LivingEntity living ? living : null;
        float directDamage = isPurgatory() ? 24.0F : 16.0F; // 炼狱弹直击更重
        boolean damaged = owner != null
                ? hit.hurt(serverLevel.damageSources().witherSkull(this, owner), directDamage)
                : hit.hurt(damageSources().magic(), directDamage);
        // Effects apply only when hurt returned true, so a hit the target refused adds no Wither
        // or Weakness.
        if (damaged && hit instanceof LivingEntity victim
                && !MesmerizerControl.isWitherSkeletonFaction(victim)) { // 凋灵骷髅阵营不受附加效果
            // 2400 ticks is two minutes; amplifier 2 is Wither III and amplifier 0 is Weakness I.
            victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 2400, 2));
            victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 2400, 0));
        }
    }

    @Override
    protected void onHit(HitResult result) {
        if (level().isClientSide) {
            return;
        }
        if (result instanceof EntityHitResult entityHit) {
            // onHitEntity is called directly and super.onHit never runs, so this method replaces
            // the vanilla wither skull hit handling, including its explosion.
            onHitEntity(entityHit);
        }
        Level level = level();
        double x = getX();
        double y = getY();
        double z = getZ();
        if (isPurgatory()) {
            // 炼狱弹：破坏方块并引火的爆炸 + 凋零云 + 按阶段概率召出头颅
            level.explode(this, x, y, z, 4.0F, true, Level.ExplosionInteraction.MOB);
            if (level instanceof ServerLevel serverLevel) {
                spawnPurgatoryCloud(serverLevel, x, y, z);
                spawnHeadWithPhaseChance(serverLevel, GeneratedMod.BLITZ_DULLAHAN_HEAD.get(), x, y, z,
                        getOverlordPhase());
            }
        } else {
            level.explode(this, x, y, z, 2.0F, false, Level.ExplosionInteraction.MOB);
            if (level instanceof ServerLevel serverLevel) {
                spawnHeadWithPhaseChance(serverLevel, GeneratedMod.DULLAHAN_HEAD.get(), x, y, z,
                        getOverlordPhase());
            }
        }
        // Discard follows every hit, block or entity, so a skull resolves only once.
        discard();
    }

    /** 立即按命中该目标结算完整命中逻辑，随后弹丸自毁。 */
    public void resolveGuidedImpact(Entity victim) {
        // Uses the victim's current position as the hit point; on the client onHit returns at
        // once, so nothing happens there.
        onHit(new EntityHitResult(victim, victim.position()));
    }

    /**
     * An ownerless cloud that keeps its 3-block radius for 1200 ticks (one minute). Radius per
     * tick, radius on use and duration on use are all 0, so it neither grows, shrinks nor shortens
     * while applying Wither amplifier 4 for 200 ticks.
     */
    private void spawnPurgatoryCloud(ServerLevel level, double x, double y, double z) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, x, y, z);
        cloud.setOwner(null);
        cloud.setRadius(3.0F);
        cloud.setRadiusPerTick(0.0F);
        cloud.setDuration(1200);
        cloud.setDurationOnUse(0);
        cloud.setRadiusOnUse(0.0F);
        cloud.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 4));
        level.addFreshEntity(cloud);
        // Particles land within 1.5 blocks horizontally and up to 0.6 blocks above the hit point.
        for (int i = 0; i < 24; i++) {
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF800080),
                    x + (level.random.nextDouble() - 0.5) * 3.0,
                    y + level.random.nextDouble() * 0.6,
                    z + (level.random.nextDouble() - 0.5) * 3.0, 1, 0.7, 0.1, 0.5, 0.0);
        }
    }

    private void spawnHeadWithPhaseChance(ServerLevel level, EntityType<? extends Mob> headType,
            double x, double y, double z, int phase) {
        // Purgatory skulls have lower odds. Phases outside 2 to 5 give 0, and since nextFloat is
        // never below 0, no head spawns; a plain skull in phase 3 spawns its head when nextFloat
        // is under 0.40.
        float chance;
        if (isPurgatory()) {
            chance = switch (phase) {
                case 2 -> 0.05F;
                case 3 -> 0.20F;
                case 4 -> 0.30F;
                case 5 -> 0.55F;
                default -> 0.0F;
            };
        } else {
            chance = switch (phase) {
                case 2 -> 0.25F;
                case 3 -> 0.40F;
                case 4 -> 0.50F;
                case 5 -> 0.75F;
                default -> 0.0F;
            };
        }
        if (level.random.nextFloat() >= chance) {
            return;
        }
        spawnHeadAt(level, headType, x, y, z);
    }

    private int getOverlordPhase() {
        // A skull without an overlord owner counts as phase 1, so it never summons a head.
        return getOwner() instanceof OverlordWitherBoss boss ? boss.getPhase() : 1;
    }

    private void spawnHeadAt(ServerLevel serverLevel, EntityType<? extends Mob> headType,
            double x, double y, double z) {
        // A null create leaves no head; onHit still discards the skull afterwards.
        Mob head = headType.create(serverLevel);
        if (head == null) {
            return;
        }
        head.setPos(x, y, z);
        head.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(head.blockPosition()),
                MobSpawnType.TRIGGERED, null);
        // 头颅记为本体的召唤物
        if (getOwner() instanceof WitherBoss boss) {
            // Marked before addFreshEntity, so the head joins the level already tied to the boss.
            WitherEnhancementHandler.markSummonedBy(head, boss);
        }
        serverLevel.addFreshEntity(head);
    }
}
