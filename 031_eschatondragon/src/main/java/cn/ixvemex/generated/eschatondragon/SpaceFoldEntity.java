/*
 * A stationary, gravity-free entity grows while something keeps calling advance, then closes and
 * removes itself. On each server tick it keeps a chunk ticket, freezes living entities within 10
 * blocks of its box, and plays a glass sound every 20 ticks while charging. Freezing means
 * switching off mob AI, zeroing velocity, and teleporting players back to their own position.
 * startClosing deals damage exactly once: true damage and a healing block within 10 blocks, then
 * shockwave damage within 40. If more than 2 ticks pass without an advance, it starts closing with
 * no damage. Closing lasts about 60 ticks, then the entity frees the ticket, restores mob AI and
 * discards itself; remove also restores the AI.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SpaceFoldEntity extends Entity {
    /**
     * advance adds 1/180 per call, so 180 calls bring the progress from 0 to 1.
     */
    public static final int CAST_TICKS = 180;
    /**
     * Matches the literal 1/60 step used in tick.
     */
    public static final int CLOSE_TICKS = 60;
    public static final float START_RADIUS = 1.5F;
    public static final float END_RADIUS = 10.0F;
    private static final int HEAL_BLOCK_TICKS = 400;
    private static final float SHOCKWAVE_DAMAGE = 5.0F;
    /**
     * Charge progress in the range 0 to 1, synced to clients.
     */
    private static final EntityDataAccessor<Float> DATA_PROGRESS = SynchedEntityData.defineId(SpaceFoldEntity.class, EntityDataSerializers.FLOAT);
    /**
     * 0 means not closing; any positive value means closing, and it rises to 1.
     */
    private static final EntityDataAccessor<Float> DATA_CLOSE = SynchedEntityData.defineId(SpaceFoldEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Set only by startClosing, which tells a damaging close apart from a timeout close.
     */
    private static final EntityDataAccessor<Boolean> DATA_DAMAGED = SynchedEntityData.defineId(SpaceFoldEntity.class, EntityDataSerializers.BOOLEAN);

    private UUID ownerId;
    /**
     * tickCount at the last advance, used by the timeout check in tick. Its default of 0 gives a
     * new fold until tickCount 3 to receive its first advance.
     */
    private int lastUpdateTick;
    private int soundTick;
    /**
     * Null until the first server tick adds the ticket, and null again once the ticket is
     * released.
     */
    private ChunkPos anchoredChunk;
    /** 被本实体关掉 AI 的怪。 */
    private final Set<UUID> frozenAi = new HashSet<>();

    public SpaceFoldEntity(EntityType<? extends SpaceFoldEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public void setOwner(Entity owner) {
        this.ownerId = owner.getUUID();
    }

    public float getProgress() {
        return this.entityData.get(DATA_PROGRESS);
    }

    public float getCloseProgress() {
        return this.entityData.get(DATA_CLOSE);
    }

    public boolean hasDamaged() {
        return this.entityData.get(DATA_DAMAGED);
    }

    /** 蓄力推进一步（尚未开始闭合时）。 */
    public void advance() {
        // Once closing has begun, further charging is ignored.
        if (this.entityData.get(DATA_CLOSE) > 0.0F) {
            return; // 已在闭合
        }
        // Example: a progress of 0.5 becomes about 0.50556. Refreshing lastUpdateTick keeps tick
        // from starting the timeout close.
        this.entityData.set(DATA_PROGRESS, Math.min(1.0F, this.getProgress() + 1.0F / (float) CAST_TICKS));
        this.lastUpdateTick = this.tickCount;
    }

    /** 开始闭合并结算伤害。 */
    public void startClosing() {
        // This guard makes a second call a no-op, so damage is dealt once at most.
        if (this.entityData.get(DATA_CLOSE) > 0.0F) {
            return;
        }
        this.entityData.set(DATA_DAMAGED, true);
        // A small positive value switches tick into its closing branch: 0.001 + n/60 reaches 1 at
        // n = 60.
        this.entityData.set(DATA_CLOSE, 0.001F);
        this.dealDamage();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_PROGRESS, 0.0F);
        builder.define(DATA_CLOSE, 0.0F);
        builder.define(DATA_DAMAGED, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerId = tag.getUUID("Owner");
        }
        this.entityData.set(DATA_PROGRESS, tag.getFloat("Progress"));
        this.entityData.set(DATA_CLOSE, tag.getFloat("Close"));
        this.entityData.set(DATA_DAMAGED, tag.getBoolean("Damaged"));
        // Clearing first keeps a reload from merging with ids already held.
        this.frozenAi.clear();
        // Type 11 is the int-array tag, the form NbtUtils.createUUID writes.
        ListTag frozen = tag.getList("FrozenAi", 11);
        for (int i = 0; i < frozen.size(); i++) {
            this.frozenAi.add(NbtUtils.loadUUID(frozen.get(i)));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
        tag.putFloat("Progress", this.getProgress());
        tag.putFloat("Close", this.getCloseProgress());
        tag.putBoolean("Damaged", this.hasDamaged());
        ListTag frozen = new ListTag();
        for (UUID id : this.frozenAi) {
            frozen.add(NbtUtils.createUUID(id));
        }
        tag.put("FrozenAi", frozen);
    }

    @Override
    public void tick() {
        super.tick();
        // Zeroing velocity every tick keeps the entity, and its blockPosition, fixed.
        this.setDeltaMovement(Vec3.ZERO);
        // Everything below runs only on the server; clients just render the synced values.
        if (this.level().isClientSide()) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.level();
        this.holdAnchor(serverLevel);
        // Freezing continues during closing too, until the entity is discarded.
        this.freezeInside(serverLevel);

        float close = this.getCloseProgress();
        if (close > 0.0F) {
            float nextClose = Math.min(1.0F, close + 1.0F / 60.0F);
            this.entityData.set(DATA_CLOSE, nextClose);
            if (nextClose >= 1.0F) {
                // The ticket is released and AI restored before discard. The remove override then
                // calls thawAll again, which finds an empty set.
                this.releaseAnchor(serverLevel);
                this.thawAll(serverLevel);
                this.discard();
            }
            return;
        }

        // Example: the last advance at tick 100 triggers the close at tickCount 103, because 3 >
        // 2.
        if (this.tickCount - this.lastUpdateTick > 2) {
            // 无人续力超过 2 tick：自行开始闭合，不造成伤害。
            this.entityData.set(DATA_CLOSE, 0.001F);
            return;
        }

        this.soundTick++;
        // Plays on every 20th charging tick, with pitch between 0.9 and 1.2.
        if (this.soundTick % 20 == 0) {
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.BLOCKS,
                    0.9F, 0.9F + serverLevel.random.nextFloat() * 0.3F);
        }
    }

    /** 冻住并钉住范围内的实体。 */
    private void freezeInside(ServerLevel level) {
        Set<UUID> frozenNow = new HashSet<>();
        // inflate(10) grows the box by 10 on each side; canAffect drops dead entities, spectators
        // and the owner.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(10.0),
                this::canAffect)) {
            if (target instanceof Player player && player.isCreative()) {
                continue; // 创造玩家不冻
            }
            // A mob counts as frozen by this entity only if it is already tracked or its AI is
            // currently on. Mobs that had NoAi beforehand are never tracked, so thawing never
            // switches their AI on.
            if (target instanceof Mob mob && (this.frozenAi.contains(mob.getUUID()) || !mob.isNoAi())) {
                mob.setNoAi(true);
                frozenNow.add(mob.getUUID());
            }
            // 钉位：清速度，持续标脏
            target.setDeltaMovement(Vec3.ZERO);
            // hurtMarked makes the server send the zeroed velocity to the client.
            target.hurtMarked = true;
            if (target instanceof ServerPlayer serverPlayer) {
                // 玩家移动由客户端预测，只清速度不够，传送到原位把位置钉住。
                serverPlayer.connection.teleport(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                        serverPlayer.getYRot(), serverPlayer.getXRot());
            }
        }
        // 释放已离开范围/已死亡的怪
        this.frozenAi.removeIf(id -> {
            // A tracked mob that was not found this tick has left the range, died or stopped
            // qualifying; it gets its AI back and is dropped from the set.
            if (frozenNow.contains(id)) {
                return false;
            }
            thaw(level, id);
            return true;
        });
        // Added after the removeIf, so mobs frozen this tick are never thawed in the same pass.
        this.frozenAi.addAll(frozenNow);
    }

    private static void thaw(ServerLevel level, UUID id) {
        // Nothing happens if the id no longer resolves to a Mob in this level.
        if (level.getEntity(id) instanceof Mob mob) {
            mob.setNoAi(false);
        }
    }

    private void thawAll(ServerLevel level) {
        for (UUID id : this.frozenAi) {
            thaw(level, id);
        }
        // Clearing the set makes later calls do nothing.
        this.frozenAi.clear();
    }

    @Override
    public void remove(RemovalReason reason) {
        // The client copy holds no frozen state to undo.
        if (this.level() instanceof ServerLevel serverLevel) {
            // 被移除时解冻，不能让怪永远卡死
            this.thawAll(serverLevel);
        }
        super.remove(reason);
    }

    private void holdAnchor(ServerLevel level) {
        if (this.anchoredChunk == null) {
            this.anchoredChunk = new ChunkPos(this.blockPosition());
            // A PORTAL region ticket at distance 3 around this chunk keeps the area loaded while
            // the fold exists.
            level.getChunkSource().addRegionTicket(TicketType.PORTAL, this.anchoredChunk, 3, this.blockPosition());
        }
    }

    private void releaseAnchor(ServerLevel level) {
        if (this.anchoredChunk != null) {
            // The ticket is removed with the same chunk and blockPosition key it was added with;
            // the position stays the same because velocity is zeroed every tick.
            level.getChunkSource().removeRegionTicket(TicketType.PORTAL, this.anchoredChunk, 3, this.blockPosition());
            this.anchoredChunk = null;
        }
    }

    private void dealDamage() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The owner is credited when its UUID resolves in this level; otherwise the source gets
        // null.
        DamageSource source = GeneratedMod.eschatonDamage(serverLevel,
                this.ownerId == null ? null : serverLevel.getEntity(this.ownerId));
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(10.0), this::canAffect)) {
            // Called with a factor of 0.18 for each target within 10 blocks, followed by a
            // 400-tick healing block.
            GeneratedMod.trueDamageByMaxHealth(target, source, 0.18F);
            HealingBlock.apply(target, HEAL_BLOCK_TICKS);
        }
        DamageSource waveSource = GeneratedMod.shockwaveDamage(serverLevel,
                this.ownerId == null ? null : serverLevel.getEntity(this.ownerId));
        // A fresh query with radius 40 also includes the inner targets, so those within 10 blocks
        // take both hits.
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(40.0), this::canAffect)) {
            if (target.isAlive()) {
                target.hurt(waveSource, SpaceFoldEntity.SHOCKWAVE_DAMAGE);
            }
        }
        // Spawns the visual shockwave with radius 40, matching the damage range.
        WaterOrbEntity.spawnShockwave(serverLevel, this.position(), 40.0F);
    }

    private boolean canAffect(LivingEntity target) {
        // With no owner recorded, every living non-spectator qualifies.
        return target.isAlive() && !target.isSpectator() && (this.ownerId == null || !this.ownerId.equals(target.getUUID()));
    }
}
