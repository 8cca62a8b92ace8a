/*
 * Runs a field entity that stays alive only while refresh keeps being called. Each call records
 * the tick it arrived on and, on the server, writes phase and windup into synced data that clients
 * read. Each server tick checks that heartbeat and discards the entity once it lapses. Otherwise
 * it plays a sound timeline keyed on phase and, once phase reaches windup, draws a rotating
 * pentagram of enchant particles and spawns one shockwave. Clients use the same synced phase to
 * pick binary rain or a rune ring and to fire a one-time flash and shake. Only the owner UUID goes
 * into save data.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ReGenesisFieldEntity extends Entity {

    /**
     * Phase counts up toward windup and the field counts as unfolded once phase >= windup; both
     * are written only by the server in refresh.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(ReGenesisFieldEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_WINDUP =
            SynchedEntityData.defineId(ReGenesisFieldEntity.class, EntityDataSerializers.INT);

    /**
     * Example: with the last refresh at tickCount 10, tick 13 survives (13 - 10 = 3) and tick 14
     * discards the entity (4 > 3).
     */
    private static final int HEARTBEAT_TOLERANCE = 3;

    /**
     * 星芒参数：半径（格）+ 五角星画线顺序（步长 2 取顶点 = 五角星）+ 描边插值步数。
     */
    private static final double STAR_RADIUS = 4.0;
    /** 领域半径（格） */
    public static final double DOMAIN_HALF = 64.0;
    /** 线框与二进制雨开始出现的读条进度（tick） */
    public static final int WIREFRAME_START = 133;
    /**
     * Six entries give five edges, read as consecutive pairs; skipping one vertex each time draws
     * the star rather than the pentagon outline.
     */
    private static final int[] STAR_ORDER = {0, 2, 4, 1, 3, 0};
    /**
     * Eight steps give nine points per edge, both ends included, so each drawn frame sends 5 × 9 =
     * 45 particles.
     */
    private static final int STAR_EDGE_STEPS = 8;

    private long startGameTime;
    /**
     * One-shot flags for the timeline; they live only in memory, so each plays once per entity
     * instance.
     */
    private boolean castSoundPlayed;
    private boolean decodeSoundPlayed;
    private boolean unfoldSoundPlayed;

    /** 施法者 UUID，随存档持久化 */
    @Nullable
    private UUID ownerId;

    /** 最近一次收到 refresh 的 tickCount；超过 HEARTBEAT_TOLERANCE = 施法源断开 */
    private int lastRefreshTick;

    /** 读条阶段周期环境音的间隔（tick）。 */
    private static final int WINDUP_DRONE_INTERVAL = 60;
    /** 100% 展开后环境音（心跳）的周期 */
    private static final int DOMAIN_HEARTBEAT_INTERVAL = 60;
    /** 场内音效统一使用的加大音量 */
    private static final float DOMAIN_SOUND_VOLUME = 5.0f;

    public ReGenesisFieldEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the field fixed where it was spawned.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_PHASE, 0);
        // Windup starts at 1 so that before the first refresh phase 0 is compared against 1 and
        // the field is not unfolded.
        builder.define(DATA_WINDUP, 1);
    }

    public int getWindup() {
        // A synced windup of 0 or below is read as 1, so phase 0 never counts as unfolded.
        return Math.max(1, this.entityData.get(DATA_WINDUP));
    }

    public int getPhase() {
        return this.entityData.get(DATA_PHASE);
    }

    public boolean isUnfolded() {
        // Example: with windup 200, phase 199 is false and phase 200 is true.
        return getPhase() >= getWindup();
    }

    @Nullable
    public UUID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(UUID ownerId) {
        this.ownerId = ownerId;
    }

    public long getStartGameTime() {
        return startGameTime;
    }

    public void setStartGameTime(long startGameTime) {
        this.startGameTime = startGameTime;
    }

    /** 施法源心跳：同步读条进度到客户端。 */
    public void refresh(int phase, int windup) {
        // The tick is stamped on both sides, but only the server tick compares against it; clients
        // get phase and windup through the synced entries.
        this.lastRefreshTick = this.tickCount;
        if (!level().isClientSide()) {
            this.entityData.set(DATA_PHASE, phase);
            this.entityData.set(DATA_WINDUP, windup);
        }
    }

    @Override
    public void tick() {
        super.tick();

        // ---------- 服务端逻辑 ----------
        if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
            // 心跳超时 = 施法源已断开 → 拆除领域；已展开过则播放退场音效。
            if (this.tickCount - lastRefreshTick > HEARTBEAT_TOLERANCE) {
                // The exit sound is tied to the unfold sound, so a field that lapses during windup
                // disappears silently.
                if (unfoldSoundPlayed) {
                    playDomainSound(serverLevel, SoundEvents.BEACON_DEACTIVATE, DOMAIN_SOUND_VOLUME, 0.55f);
                }
                // Returning right after discard keeps the removal tick from playing timeline
                // sounds or spawning particles.
                this.discard();
                return;
            }
            // 读条阶段时间线音效（入场 → 解码 → 展开后进入环境态）
            playTimelineSounds(serverLevel);

            // Runs every server tick after unfold; spawnStarCircle itself throttles to every other
            // tick.
            if (isUnfolded()) {
                spawnStarCircle(serverLevel);
                // 展开瞬间一次冲击波
                if (!unfoldWaveSpawned) {
                    unfoldWaveSpawned = true;
                    // Guarded by unfoldWaveSpawned, so the shockwave fires on the first unfolded
                    // server tick only.
                    WaterOrbEntity.spawnShockwave(serverLevel, this.position(), 40.0f);
                }
            }
        }

        // ---------- 客户端表现 ----------
        if (level().isClientSide()) {
            spawnClientParticles();
            // 100% 瞬间：闪光 + 屏震
            if (!unfoldEffectPlayed && isUnfolded()) {
                // The flag belongs to this client-side instance, so the flash and shake fire on
                // the first client tick whose synced phase reaches windup.
                unfoldEffectPlayed = true;
                EschatonShader.triggerFlash(350);
                EschatonShader.triggerShake(140, 7.0f);
            }
        }
    }

    /** 展开瞬间的一次性客户端效果触发标记。 */
    private boolean unfoldEffectPlayed;
    /** 展开瞬间的一次性冲击波触发标记。 */
    private boolean unfoldWaveSpawned;

    /**
     * 客户端粒子——读条进度达到 WIREFRAME_START 后落下二进制雨；
     * 100% 展开后改为符文环。
     */
    private void spawnClientParticles() {
        // Example: at phase 100 with windup 300, nothing is spawned; from phase 133 rain starts.
        int phase = this.entityData.get(DATA_PHASE);
        boolean unfolded = isUnfolded();

        if (!unfolded && phase < WIREFRAME_START) {
            return;
        }

        if (unfolded) {
            spawnRuneRing();
            return;
        }

        // 二进制雨：领域范围内随机掉落字符（读条期）
        for (int i = 0; i < 6; i++) {
            // Each tick drops six particles at offsets in [-48, 48) horizontally and [-20, 20)
            // vertically, each falling at 0.25 per tick.
            double rx = this.getX() + (getRandom().nextDouble() * 2 - 1) * 48;
            double rz = this.getZ() + (getRandom().nextDouble() * 2 - 1) * 48;
            double ry = this.getY() + (getRandom().nextDouble() * 2 - 1) * 20;
            level().addParticle(
                    GeneratedMod.BINARY_PARTICLE.get(),
                    rx, ry, rz,
                    0, -0.25, 0);
        }
    }

    /** 展开后符文环：领域边界内侧一圈缓慢流转的符文粒子。 */
    private void spawnRuneRing() {
        // Only even ticks draw, each one placing 90 evenly spaced particles.
        if (this.tickCount % 2 != 0) return;
        int count = 90;
        // The ring turns 0.012 radians per tick, about 524 ticks per full turn.
        double turn = this.tickCount * 0.012;
        // 64 × 0.97 = 62.08 blocks, just inside the domain edge.
        double radius = DOMAIN_HALF * 0.97;
        for (int i = 0; i < count; i++) {
            double angle = turn + i * (Math.PI * 2 / count);
            double x = this.getX() + Math.cos(angle) * radius;
            double z = this.getZ() + Math.sin(angle) * radius;
            // Height swings between 2 and 14 above the centre, with three waves around the ring
            // that drift over time.
            double y = this.getY() + 8 + Math.sin(angle * 3 + this.tickCount * 0.05) * 6;
            level().addParticle(GeneratedMod.RUNE_PARTICLE.get(), x, y, z, 0, 0, 0);
        }
    }

    // ================= 音效时间线 =================

    private void playTimelineSounds(ServerLevel serverLevel) {
        // The first server tick plays only the entry pair and returns, so drone and decode checks
        // start on the next tick.
        if (!castSoundPlayed) {
            castSoundPlayed = true;
            // 龙吼入场
            playDomainSound(serverLevel, SoundEvents.ENDER_DRAGON_GROWL, DOMAIN_SOUND_VOLUME, 0.55f);
            playDomainSound(serverLevel, SoundEvents.CONDUIT_ACTIVATE, DOMAIN_SOUND_VOLUME, 0.7f);
            return;
        }
        int phase = getPhase();
        if (!isUnfolded()) {
            // 读条周期环境音
            if (phase % WINDUP_DRONE_INTERVAL == 0) {
                playAmbientToDomain(serverLevel, SoundEvents.CONDUIT_AMBIENT, 0.45f);
            }
            // 〈解码〉触发：读条进度达到 WIREFRAME_START 时一次
            if (!decodeSoundPlayed && phase >= WIREFRAME_START) {
                decodeSoundPlayed = true;
                playDomainSound(serverLevel, SoundEvents.SCULK_SHRIEKER_SHRIEK, DOMAIN_SOUND_VOLUME, 0.7f);
                playDomainSound(serverLevel, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), DOMAIN_SOUND_VOLUME, 0.5f);
            }
            return;
        }
        // 100% 展开：展开音效 + 周期环境音
        if (!unfoldSoundPlayed) {
            unfoldSoundPlayed = true;
            playDomainSound(serverLevel, GeneratedMod.BOOM.get(), DOMAIN_SOUND_VOLUME, 0.5f);
            playDomainSound(serverLevel, SoundEvents.END_PORTAL_SPAWN, DOMAIN_SOUND_VOLUME, 0.7f);
            return;
        }
        // Same multiple-of-phase rule as the windup drone, at pitch 1.15.
        if (phase % DOMAIN_HEARTBEAT_INTERVAL == 0) {
            playAmbientToDomain(serverLevel, SoundEvents.WARDEN_HEARTBEAT, 1.15f);
        }
    }

    /** 在领域中心以加大音量播放音效。 */
    private void playDomainSound(ServerLevel serverLevel, SoundEvent sound, float volume, float pitch) {
        // A null player sends the sound to every nearby client, caster included; volumes above 1
        // widen the hearing range rather than the loudness.
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), sound,
                SoundSource.PLAYERS, volume, pitch);
    }

    /** 给领域半径内的每位玩家单独播放通知音。 */
    private void playAmbientToDomain(ServerLevel serverLevel, SoundEvent sound, float pitch) {
        // Squared distances avoid a square root: 64² = 4096, measured as a 3D sphere around the
        // centre.
        double rangeSq = DOMAIN_HALF * DOMAIN_HALF;
        for (ServerPlayer p : serverLevel.getPlayers(pp -> pp.distanceToSqr(this.getX(), this.getY(), this.getZ()) < rangeSq)) {
            // A notify sound goes to that one player at their own position, so everyone inside the
            // sphere hears it equally.
            p.playNotifySound(sound, SoundSource.PLAYERS, 1.0f, pitch);
        }
    }

    // ================= 星芒 =================

    private void spawnStarCircle(ServerLevel serverLevel) {
        // The vertex angles rotate 0.035 radians per tick; the 90° base puts vertex 0 at z + 4
        // when tickCount is 0.
        if (this.tickCount % 2 != 0) return;
        // 先铺五个顶点的 XZ 坐标
        double[][] pts = new double[5][2];
        double angleOffset = this.tickCount * 0.035;
        for (int i = 0; i < 5; i++) {
            double angle = angleOffset + Math.toRadians(90 + i * 72.0);
            pts[i][0] = this.getX() + Math.cos(angle) * STAR_RADIUS;
            pts[i][1] = this.getZ() + Math.sin(angle) * STAR_RADIUS;
        }
        // The star lies in one flat plane 0.12 above the entity's base.
        double y = this.getY() + 0.12;
        for (int s = 0; s < STAR_ORDER.length - 1; s++) {
            double[] from = pts[STAR_ORDER[s]];
            double[] to = pts[STAR_ORDER[s + 1]];
            for (int k = 0; k <= STAR_EDGE_STEPS; k++) {
                // t runs 0, 0.125, …, 1, so every vertex gets a particle from both of its edges.
                double t = k / (double) STAR_EDGE_STEPS;
                // A count of 1 with zero spread and speed places exactly one motionless particle
                // at the interpolated point.
                serverLevel.sendParticles(ParticleTypes.ENCHANT,
                        Mth.lerp(t, from[0], to[0]), y, Mth.lerp(t, from[1], to[1]),
                        1, 0, 0, 0, 0);
            }
        }
    }

    // ================= 交互/物理 =================

    @Override
    public boolean isPickable() {
        // Not pickable, collidable or pushable, so players can neither target nor shove the field.
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        // Without an Owner tag, ownerId keeps its current value (null for a fresh entity).
        if (compound.hasUUID("Owner")) {
            ownerId = compound.getUUID("Owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        // A null owner writes no tag, which loads back as null.
        if (ownerId != null) {
            compound.putUUID("Owner", ownerId);
        }
    }
}
