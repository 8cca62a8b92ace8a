/*
 * A server-driven projectile that flies in a straight line until it hits a block, a living
 * non-owner entity, an area that is not ticking, or its flight limit. It then turns into a
 * stationary burst that damages everything nearby for a fixed span before discarding itself. tick
 * runs its logic only on the server: once the expanded flag is set it hands off to tickExpanded,
 * otherwise it runs the flight checks and calls expandAt on the first hit. Progress values go
 * through synced entity data so the client renderer can read them, and all state is saved to and
 * restored from NBT.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 毁灭烈焰。
 *
 * <p>以白色「小正方体」飞行；碰到方块或生物后，<b>直接在原地</b>扩张爆发，
 * 对范围内生物造成伤害，并播放回响爆炸音效、生成冲击波。
 * 渲染有两个阶段：
 * <ol>
 *   <li>飞行段：翻滚浮动的三维白色小立方线框。</li>
 *   <li>爆发段：四维超立方体轮廓以投影缩放的方式向外扩张，随后消散。</li>
 * </ol>
 */
public final class EschatonFireEntity extends Entity {

    /** 爆发阶段持续 tick 数。 */
    public static final int EXPAND_TICKS = 80;

    /** 爆发动画时长（tick）；之后保持最大尺寸短暂存留后消散。 */
    public static final int EXPAND_ANIM_TICKS = 10;

    /** 爆发半径（格）。 */
    public static final double RADIUS = 7.0D;

    /**
     * Blocks moved per tick, so 120 ticks of flight cover at most 102 blocks.
     */
    private static final double SPEED = 0.85D;
    /** 飞行最长 tick，超过仍未命中目标则在终点爆发。 */
    private static final int MAX_FLIGHT_TICKS = 120;
    /**
     * Flat damage dealt on each burst tick, before the max-health-based damage is added.
     */
    private static final float BASE_DAMAGE = 0.3F;
    /** 毁灭烈焰真伤：每 tick 按目标最大生命 0.05% 造成伤害。 */
    private static final float MAX_HEALTH_RATIO = 0.0005F;
    /** 随毁灭烈焰从起爆点向外扩散的冲击波最大半径（格；爆发半径的三倍）。 */
    private static final float SHOCKWAVE_RADIUS = 21.0F;

    /**
     * Synced flag that switches the entity from flight to burst; it is set only in expandAt and
     * when saved data is loaded.
     */
    private static final EntityDataAccessor<Boolean> DATA_EXPANDED =
            SynchedEntityData.defineId(EschatonFireEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Burst animation progress, ramped to 1 over EXPAND_ANIM_TICKS.
     */
    private static final EntityDataAccessor<Float> DATA_EXPAND =
            SynchedEntityData.defineId(EschatonFireEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Opacity factor, which falls linearly from 1 to 0 over EXPAND_TICKS.
     */
    private static final EntityDataAccessor<Float> DATA_LIFE =
            SynchedEntityData.defineId(EschatonFireEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Stored as a UUID so it survives saving; it keeps the owner out of hits and damage, and is
     * resolved to an entity again on each burst tick for the damage source.
     */
    private UUID ownerId;
    /**
     * Unit flight direction. It stays zero until launch sets it, and with a zero direction the
     * projectile does not move, so it can burst only by contact or by reaching MAX_FLIGHT_TICKS.
     */
    private Vec3 direction = Vec3.ZERO;
    /**
     * Ticks since the burst began; it drives both progress values and decides when the entity is
     * removed.
     */
    private int expandedTick;

    public EschatonFireEntity(EntityType<? extends EschatonFireEntity> type, Level level) {
        super(type, level);
        // Without gravity or physics, tick moves the entity only through setPos, and collisions
        // come from its own ray and box checks.
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public void setOwner(Entity owner) {
        this.ownerId = owner.getUUID();
    }

    public void launch(Vec3 dir) {
        // Any non-zero length is accepted because the vector is normalized.
        this.direction = dir.normalize();
        // For example, direction (0,0,1) gives yaw 0 and pitch 0, while (0,1,0) gives pitch -90.
        float yRot = (float) Math.toDegrees(Math.atan2(-this.direction.x, this.direction.z));
        float xRot = (float) -Math.toDegrees(Math.asin(this.direction.y));
        this.setYRot(yRot);
        this.setXRot(xRot);
    }

    public boolean isExpanded() {
        return this.entityData.get(DATA_EXPANDED);
    }

    /** 爆发动画进度 [0,1]，1 时为满级半径。 */
    public float getExpandProgress() {
        return this.entityData.get(DATA_EXPAND);
    }

    /** 白→透明消散进度 [0,1]，1 为最不透明。 */
    public float getLifeProgress() {
        return this.entityData.get(DATA_LIFE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_EXPANDED, false);
        builder.define(DATA_EXPAND, 0F);
        builder.define(DATA_LIFE, 1F);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerId = tag.getUUID("Owner");
        }
        // Missing keys read as 0, which leaves a zero direction.
        this.direction = new Vec3(tag.getDouble("DirX"), tag.getDouble("DirY"), tag.getDouble("DirZ"));
        this.entityData.set(DATA_EXPANDED, tag.getBoolean("Expanded"));
        this.entityData.set(DATA_EXPAND, tag.getFloat("Expand"));
        this.entityData.set(DATA_LIFE, tag.getFloat("Life"));
        this.expandedTick = tag.getInt("ExpandedTick");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
        tag.putDouble("DirX", this.direction.x);
        tag.putDouble("DirY", this.direction.y);
        tag.putDouble("DirZ", this.direction.z);
        tag.putBoolean("Expanded", this.isExpanded());
        tag.putFloat("Expand", this.getExpandProgress());
        tag.putFloat("Life", this.getLifeProgress());
        tag.putInt("ExpandedTick", this.expandedTick);
    }

    @Override
    public void tick() {
        super.tick();
        // The client runs only base ticking; movement, hits and damage are decided here and reach
        // clients through position updates and synced data.
        if (this.level().isClientSide()) {
            return;
        }
        ServerLevel level = (ServerLevel) this.level();

        if (this.isExpanded()) {
            tickExpanded(level);
            return;
        }

        Vec3 from = this.position();
        // Each step moves exactly SPEED blocks, so hits are tested over the segment from the
        // current position to the next one.
        Vec3 to = from.add(this.direction.scale(SPEED));

        // 目标位置所在区块未在 ticking 时，直接在当前位置爆发
        if (!level.isPositionEntityTicking(BlockPos.containing(to))) {
            // Bursting at the current position avoids moving into an area that is not ticking.
            expandAt(level, from);
            return;
        }

        // 建筑/地形命中：在碰撞点直接扩张
        BlockHitResult blockHit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Collider shapes are tested and fluids are ignored, so the projectile passes through
        // water and lava.
        if (blockHit.getType() != HitResult.Type.MISS) {
            expandAt(level, blockHit.getLocation());
            return;
        }

        // 生物命中：在命中位置扩张
        AABB sweptBox = this.getBoundingBox().expandTowards(this.direction.scale(SPEED)).inflate(0.35D);
        // The swept box covers the whole step plus 0.35 blocks of margin. The first matching
        // entity triggers the burst at that entity's feet position, and the owner, dead entities
        // and spectators are skipped.
        for (Entity entity : level.getEntities(this, sweptBox,
                target -> target instanceof LivingEntity living && living.isAlive() && !living.isSpectator()
                        && (this.ownerId == null || !this.ownerId.equals(target.getUUID())))) {
            expandAt(level, entity.position());
            return;
        }

        // Reached only when nothing was hit, so the entity moves a full step and leaves a particle
        // trail.
        this.setPos(to.x, to.y, to.z);
        level.sendParticles(ParticleTypes.END_ROD, to.x, to.y, to.z, 2, 0.06D, 0.06D, 0.06D, 0.002D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 1, 0.05D, 0.05D, 0.05D, 0.01D);

        // The limit is checked after moving, so the timed-out burst happens at the new position.
        if (this.tickCount >= MAX_FLIGHT_TICKS) {
            expandAt(level, to);
        }
    }

    /**
     * 在给定位置原地扩张：播放粒子与爆炸音效，并生成冲击波。
     */
    private void expandAt(ServerLevel level, Vec3 position) {
        // Setting the flag sends the next tick to tickExpanded, with progress at 0, opacity at 1
        // and the counter restarted.
        this.setPos(position.x, position.y, position.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.entityData.set(DATA_EXPANDED, true);
        this.entityData.set(DATA_EXPAND, 0F);
        this.entityData.set(DATA_LIFE, 1F);
        this.expandedTick = 0;

        double cx = position.x;
        // Effects are centred at half the bounding-box height, the same offset the renderer
        // translates by.
        double cy = position.y + this.getBbHeight() * 0.5D;
        double cz = position.z;
        level.sendParticles(ParticleTypes.SONIC_BOOM, cx, cy, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.FLASH, cx, cy, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, cx, cy, cz, 60, 1.2D, 1.2D, 1.2D, 0.06D);

        // 从起爆点向外扩散的冲击波
        WaterOrbEntity.spawnShockwave(level, position, SHOCKWAVE_RADIUS);

        level.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.6F, 0.8F);
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9F, 0.6F);
    }

    private void tickExpanded(ServerLevel level) {
        this.expandedTick++;
        // For example, expandedTick 5 gives progress 0.5, which reaches 1 at tick 10 and stays
        // there.
        this.entityData.set(DATA_EXPAND, Math.min(1.0F, this.expandedTick / (float) EXPAND_ANIM_TICKS));

        // 不透明度随爆发时间线性下降
        float life = Math.max(0.0F, 1.0F - this.expandedTick / (float) EXPAND_TICKS);
        this.entityData.set(DATA_LIFE, life);

        // Removal at tick 80 comes before any damage, so damage lands on ticks 1 to 79; at tick 40
        // opacity is 0.5.
        if (this.expandedTick >= EXPAND_TICKS) {
            this.discard();
            return;
        }

        // The owner is looked up on every tick; if it was never set or cannot be found, null is
        // passed to the damage-source helper.
        DamageSource source = GeneratedMod.eschatonFireDamage(level,
                this.ownerId == null ? null : level.getEntity(this.ownerId));
        // The search area is the entity's box grown by RADIUS on every side, which makes it a cube
        // rather than a sphere.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(RADIUS), this::canAffect)) {
            // Invulnerability is cleared before the hit so the per-tick damage is not blocked by
            // the hurt cooldown, and cleared again afterwards so the cooldown this hit sets does
            // not carry over.
            living.invulnerableTime = 0;
            living.hurt(source, BASE_DAMAGE);
            living.invulnerableTime = 0;
            // 按目标最大生命比例追加真伤
            GeneratedMod.trueDamageByMaxHealth(living, source, MAX_HEALTH_RATIO);
        }
    }

    /**
     * Applies the same owner and spectator exclusion as the flight hit test, here for burst
     * damage.
     */
    private boolean canAffect(LivingEntity entity) {
        return entity.isAlive() && !entity.isSpectator()
                && (this.ownerId == null || !this.ownerId.equals(entity.getUUID()));
    }
}
