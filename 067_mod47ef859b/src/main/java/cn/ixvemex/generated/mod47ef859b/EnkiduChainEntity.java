/*
 * Drives one chain from spawn to removal. On the server the chain rises from its origin, then,
 * once launched, weaves toward a locked living target. It then binds to the target, breaks apart
 * at the aim point, or is released and discarded. spawn fills the synced fields and adds the
 * entity. Each server tick then raises stateAge and life and dispatches on the synced state.
 * Outside callers can only leave emerge through launch and enter release through release. Clients
 * run none of that logic: they only append visible positions to clientTrail and read origin, aim,
 * target id and state through the synced accessors.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class EnkiduChainEntity extends Entity {
    /**
     * Synced lifecycle codes: emerge leaves only through launch, fly ends in bind or dissolve,
     * bound is left only through release, and release discards after EnkiduData.RELEASE_TICKS.
     */
    public static final byte STATE_EMERGE = 0;
    public static final byte STATE_FLY = 1;
    public static final byte STATE_BOUND = 2;
    public static final byte STATE_RELEASE = 3;

    /**
     * Synced to clients so rendering can rebuild the chain from origin, aim, state, state age and
     * target id. DATA_TARGET holds -1 when there is no target.
     */
    private static final EntityDataAccessor<Integer> DATA_VISUAL_SEED = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_INDEX = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_ORIGIN_X = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ORIGIN_Y = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ORIGIN_Z = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AIM_X = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AIM_Y = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AIM_Z = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_TARGET = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE_AGE = SynchedEntityData.defineId(EnkiduChainEntity.class, EntityDataSerializers.INT);

    /**
     * A server trail segment gets one particle step per 0.9 blocks of travel, capped at four steps
     * per tick.
     */
    private static final double TRAIL_SPACING = 0.9;
    private static final int TRAIL_MAX_STEPS = 4;
    /**
     * Once the client trail holds 360 points, no more are added.
     */
    private static final int CLIENT_TRAIL_MAX = 360;

    /**
     * Server-only: the locked target is stored by UUID and looked up again on every fly tick,
     * while clients see only the numeric id in DATA_TARGET.
     */
    private UUID ownerId;
    private UUID lockedTargetId;
    /**
     * Feeds the snake path phase in EnkiduData.snakeAim; it is saved with the entity, unlike the
     * synced visual seed.
     */
    private long castSeed;
    /**
     * Server counter of ticks in the current state, reset by every state change and copied into
     * DATA_STATE_AGE each tick.
     */
    private int stateAge;
    /**
     * Ticks since spawn; state changes never reset it.
     */
    private int life;
    /**
     * Makes sure the release burst plays once even though the release case runs every tick until
     * discard.
     */
    private boolean releasedParticles;
    private final List<Vec3> clientTrail = new ArrayList<>();

    public EnkiduChainEntity(EntityType<? extends EnkiduChainEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
    }

    /**
     * Returns null and adds nothing if the entity type cannot create an instance. The origin and
     * aim are copied into synced floats, so clients see them at float precision.
     */
    public static EnkiduChainEntity spawn(ServerLevel level, Entity owner, long seed, int index, Vec3 origin, Vec3 aim, LivingEntity target) {
        EnkiduChainEntity chain = GeneratedMod.ENKIDU_CHAIN.get().create(level);
        if (chain == null) {
            return null;
        }
        chain.ownerId = owner == null ? null : owner.getUUID();
        chain.lockedTargetId = target == null ? null : target.getUUID();
        chain.castSeed = seed;
        chain.entityData.set(DATA_VISUAL_SEED, level.random.nextInt());
        chain.entityData.set(DATA_INDEX, index);
        chain.entityData.set(DATA_STATE, STATE_EMERGE);
        chain.entityData.set(DATA_ORIGIN_X, (float) origin.x);
        chain.entityData.set(DATA_ORIGIN_Y, (float) origin.y);
        chain.entityData.set(DATA_ORIGIN_Z, (float) origin.z);
        chain.entityData.set(DATA_AIM_X, (float) aim.x);
        chain.entityData.set(DATA_AIM_Y, (float) aim.y);
        chain.entityData.set(DATA_AIM_Z, (float) aim.z);
        chain.entityData.set(DATA_TARGET, target == null ? -1 : target.getId());
        chain.setPos(origin.x, origin.y, origin.z);
        // Setting the old position too makes interpolation on the first frame start at the origin
        // rather than at the default position.
        chain.xOld = origin.x;
        chain.yOld = origin.y;
        chain.zOld = origin.z;
        Vec3 direction = aim.subtract(origin);
        // When aim and origin coincide, the initial facing falls back to +Z so normalize never
        // divides by zero.
        if (direction.lengthSqr() < 1.0e-6) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        direction = direction.normalize();
        chain.setYRot(GateOfBabylonData.yawOf(direction));
        chain.setXRot(GateOfBabylonData.pitchOf(direction));
        chain.yRotO = chain.getYRot();
        chain.xRotO = chain.getXRot();
        level.addFreshEntity(chain);
        return chain;
    }

    /**
     * These defaults hold until spawn overwrites them, so a chain made any other way sits in
     * emerge at the world origin with no target.
     */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VISUAL_SEED, 0);
        builder.define(DATA_INDEX, 0);
        builder.define(DATA_STATE, STATE_EMERGE);
        builder.define(DATA_ORIGIN_X, 0.0F);
        builder.define(DATA_ORIGIN_Y, 0.0F);
        builder.define(DATA_ORIGIN_Z, 0.0F);
        builder.define(DATA_AIM_X, 0.0F);
        builder.define(DATA_AIM_Y, 0.0F);
        builder.define(DATA_AIM_Z, 0.0F);
        builder.define(DATA_TARGET, -1);
        builder.define(DATA_STATE_AGE, 0);
    }

    public byte chainState() {
        return this.entityData.get(DATA_STATE);
    }

    public int chainIndex() {
        return this.entityData.get(DATA_INDEX);
    }

    public int visualSeed() {
        return this.entityData.get(DATA_VISUAL_SEED);
    }

    /**
     * Builds a new vector from the three synced floats on every call.
     */
    public Vec3 origin() {
        return new Vec3(this.entityData.get(DATA_ORIGIN_X), this.entityData.get(DATA_ORIGIN_Y), this.entityData.get(DATA_ORIGIN_Z));
    }

    public Vec3 aim() {
        return new Vec3(this.entityData.get(DATA_AIM_X), this.entityData.get(DATA_AIM_Y), this.entityData.get(DATA_AIM_Z));
    }

    public int targetEntityId() {
        return this.entityData.get(DATA_TARGET);
    }

    public int stateAge() {
        return this.entityData.get(DATA_STATE_AGE);
    }

    public UUID lockedTarget() {
        return this.lockedTargetId;
    }

    public List<Vec3> clientTrail() {
        return this.clientTrail;
    }

    /**
     * Has an effect only in emerge; later calls leave the state and its age untouched.
     */
    public void launch() {
        if (chainState() == STATE_EMERGE) {
            this.entityData.set(DATA_STATE, STATE_FLY);
            this.entityData.set(DATA_STATE_AGE, 0);
            this.stateAge = 0;
        }
    }

    /**
     * Calling this again while already releasing does not restart the release countdown.
     */
    public void release() {
        if (chainState() != STATE_RELEASE) {
            this.entityData.set(DATA_STATE, STATE_RELEASE);
            this.entityData.set(DATA_STATE_AGE, 0);
            this.stateAge = 0;
        }
    }

    private void setState(byte state) {
        this.entityData.set(DATA_STATE, state);
        this.entityData.set(DATA_STATE_AGE, 0);
        this.stateAge = 0;
    }

    @Override
    public void tick() {
        super.tick();
        // Client ticks stop here after sampling, so state, age and movement are decided only on
        // the server.
        if (this.level().isClientSide) {
            sampleTrail(this.position());
            return;
        }
        this.stateAge++;
        this.life++;
        // The age is pushed into synced data every tick so the renderer can animate each phase.
        this.entityData.set(DATA_STATE_AGE, this.stateAge);
        // Only bound chains escape the total life limit; emerge, fly and release chains are
        // discarded once life passes EnkiduData.TOTAL_LIFE (190 ticks).
        if (this.chainState() != STATE_BOUND && this.life > EnkiduData.TOTAL_LIFE) {
            this.discard();
            return;
        }
        switch (this.chainState()) {
            case STATE_EMERGE -> tickEmerge();
            case STATE_FLY -> tickFly();
            case STATE_BOUND -> { /* 缚链状态无需逐刻处理 */ }
            case STATE_RELEASE -> {
                if (!this.releasedParticles) {
                    this.releasedParticles = true;
                    releaseBurst();
                }
                // The burst fires on the first release tick, and the chain is discarded once
                // stateAge reaches RELEASE_TICKS (24).
                if (this.stateAge >= EnkiduData.RELEASE_TICKS || this.stateAge >= EnkiduData.TOTAL_LIFE) {
                    this.discard();
                }
            }
            // Any unknown state byte removes the chain.
            default -> this.discard();
        }
    }

    /** 浮现阶段：链头沿瞄准方向从原点平滑伸出，每 5 刻播放一次摩擦音。 */
    private void tickEmerge() {
        Vec3 origin = origin();
        Vec3 direction = aim().subtract(origin);
        // If aim equals origin, the current view vector gives the direction instead.
        if (direction.lengthSqr() < 1.0e-6) {
            direction = getViewVector(1.0F);
        }
        direction = direction.normalize();
        // The smoothed progress eases the tip out along the aim line. At stateAge 8 of 16,
        // smooth(0.5) = 0.5 puts it 0.725 blocks out. From tick 16 on it holds at 1.45 blocks.
        double progress = EnkiduData.smooth(this.stateAge / (float) EnkiduData.EMERGE_TICKS);
        Vec3 point = origin.add(direction.scale(EnkiduData.EMERGE_REACH * progress));
        this.setPos(point.x, point.y, point.z);
        // Plays the friction sound at the origin on ticks 0, 5, 10 and 15 of the emerge phase.
        // Note that stateAge is already 1 on the first emerge tick.
        if (this.stateAge % 5 == 0) {
            EnkiduSounds.friction((ServerLevel) this.level(), origin);
        }
    }

    /** 飞行阶段：链头蛇形逼近目标，进入缚住距离即缚住；目标失效时飞向瞄准点并在抵达后溃散。 */
    private void tickFly() {
        LivingEntity target = resolveTarget();
        // A dead, missing, unloaded or spectating target sends the chain to the fixed aim point
        // instead.
        boolean aimed = target != null && target.isAlive() && !target.isSpectator();
        Vec3 targetPoint = aimed ? target.getBoundingBox().getCenter() : aim();
        Vec3 toTarget = targetPoint.subtract(position());
        double distance = toTarget.length();
        // Binding reach grows with the target's width. A 0.6-wide target gives 1.25 + 0.3 = 1.55
        // blocks from the tip to the box centre.
        double reach = EnkiduData.BIND_REACH + (aimed ? target.getBbWidth() * 0.5 : 0.0);
        if (aimed && distance <= reach) {
            bind(target);
            return;
        }
        if (!aimed && distance <= 0.75) {
            // 目标已失效且链头飞到瞄准点：溃散
            dissolve();
            return;
        }
        // Steers toward an offset point beside the target rather than straight at it. The offset
        // shrinks with distance, so the weave tightens as the tip closes in.
        Vec3 aimPoint = EnkiduData.snakeAim(position(), targetPoint, chainIndex(), this.castSeed, this.stateAge, distance);
        Vec3 step = aimPoint.subtract(position());
        // When the weave point sits on the tip, the chain heads straight for the target.
        if (step.lengthSqr() < 1.0e-6) {
            step = toTarget;
        }
        // Speed is capped at FLY_SPEED (2.4 blocks per tick) and never overshoots the steering
        // point. A near-zero step falls back to moving straight at the target by at most the
        // remaining distance.
        double travel = Math.min(EnkiduData.FLY_SPEED, step.length());
        if (travel < 1.0e-4) {
            travel = Math.min(EnkiduData.FLY_SPEED, distance);
            step = toTarget;
        }
        Vec3 from = position();
        Vec3 next = from.add(step.normalize().scale(travel));
        this.setPos(next.x, next.y, next.z);
        // Facing follows the actual displacement and is left unchanged when the move is too small
        // to give a direction.
        Vec3 facing = next.subtract(from);
        if (facing.lengthSqr() > 1.0e-8) {
            facing = facing.normalize();
            this.setYRot(GateOfBabylonData.yawOf(facing));
            this.setXRot(GateOfBabylonData.pitchOf(facing));
        }
        this.setDeltaMovement(step.normalize().scale(travel));
        // Particles fill the segment just travelled, because clients only see the tip's new
        // position.
        spoorTrail(from, next);
    }

    /**
     * Bound chains stop moving and receive no further per-tick handling. Only release, called from
     * outside, ends them, since the life limit skips this state.
     */
    private void bind(LivingEntity target) {
        setState(STATE_BOUND);
        // Refreshes the synced id so clients track the entity that was actually bound.
        this.entityData.set(DATA_TARGET, target.getId());
        this.setDeltaMovement(Vec3.ZERO);
        ServerLevel server = (ServerLevel) this.level();
        EnkiduSounds.bindChain(server, position());
        Vec3 at = position();
        server.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 10, 0.28, 0.28, 0.28, 0.18);
        server.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.98F, 0.85F), 1.3F), at.x, at.y, at.z, 14, 0.32, 0.32, 0.32, 0.05);
    }

    private void spoorTrail(Vec3 from, Vec3 to) {
        double distance = from.distanceTo(to);
        // Example: a full 2.4-block step gives ceil(2.4 / 0.9) = 3 steps. A zero-length step still
        // gives one step.
        int steps = (int) Mth.clamp(Math.ceil(distance / TRAIL_SPACING), 1, TRAIL_MAX_STEPS);
        ServerLevel server = (ServerLevel) this.level();
        for (int step = 0; step < steps; step++) {
            // Samples sit at segment midpoints, t = 1/6, 1/2 and 5/6 for three steps, so
            // consecutive ticks do not stack particles on the same endpoint.
            double t = (step + 0.5) / steps;
            Vec3 point = from.lerp(to, t);
            server.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.30F), 1.1F), point.x, point.y, point.z, 1, 0.03, 0.03, 0.03, 0.0);
            // The pale dust appears on every other sample, steps 0, 2 and so on.
            if (step % 2 == 0) {
                server.sendParticles(new DustParticleOptions(new Vector3f(0.86F, 0.92F, 1.0F), 0.9F), point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
    }

    private LivingEntity resolveTarget() {
        if (this.lockedTargetId == null) {
            return null;
        }
        Entity found = ((ServerLevel) this.level()).getEntity(this.lockedTargetId);
        // Returns null when the UUID is not found in this level or belongs to a non-living entity.
        return found instanceof LivingEntity living ? living : null;
    }

    private void releaseBurst() {
        ServerLevel server = (ServerLevel) this.level();
        Vec3 at = position();
        server.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.80F, 0.26F), 1.4F), at.x, at.y, at.z, 18, 0.55, 0.55, 0.55, 0.06);
        server.sendParticles(new DustParticleOptions(new Vector3f(0.85F, 0.92F, 1.0F), 1.3F), at.x, at.y, at.z, 16, 0.5, 0.5, 0.5, 0.05);
        server.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 6, 0.32, 0.32, 0.32, 0.08);
        EnkiduSounds.release(server, at);
    }

    /**
     * Used when the chain reaches a dead target's aim point: the same burst as a release, but
     * removal is immediate instead of after RELEASE_TICKS.
     */
    private void dissolve() {
        releaseBurst();
        this.discard();
    }

    private void sampleTrail(Vec3 point) {
        // The trail stops growing at CLIENT_TRAIL_MAX, and later positions are dropped.
        if (this.clientTrail.size() >= CLIENT_TRAIL_MAX) {
            return;
        }
        // The first sample also records the synced origin so the drawn trail starts at the emerge
        // point.
        if (this.clientTrail.isEmpty()) {
            this.clientTrail.add(origin());
            this.clientTrail.add(point);
            return;
        }
        Vec3 last = this.clientTrail.get(this.clientTrail.size() - 1);
        // 0.0036 is 0.06 squared, so a new point is kept only once the tip has moved more than
        // 0.06 blocks.
        if (last.distanceToSqr(point) > 0.0036) {
            this.clientTrail.add(point);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders up to 192 blocks away, because the chain can stretch far from its own position.
        return distance < 192.0 * 192.0;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box is widened to cover the origin and, while a target id is synced, the
        // target's box, plus 1.5 blocks of margin. This keeps the chain visible when only its ends
        // are on screen.
        AABB box = super.getBoundingBoxForCulling();
        Vec3 origin = origin();
        box = box.minmax(new AABB(origin.x, origin.y, origin.z, origin.x, origin.y, origin.z));
        int targetId = targetEntityId();
        if (targetId >= 0) {
            Entity target = this.level().getEntity(targetId);
            if (target != null && target != this) {
                box = box.minmax(target.getBoundingBox());
            }
        }
        return box.inflate(1.5);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Only owner, locked target and cast seed round-trip through save data. Synced fields,
        // life and stateAge are not written here.
        if (tag.hasUUID("Owner")) {
            this.ownerId = tag.getUUID("Owner");
        }
        if (tag.hasUUID("Locked")) {
            this.lockedTargetId = tag.getUUID("Locked");
        }
        this.castSeed = tag.getLong("Seed");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
        if (this.lockedTargetId != null) {
            tag.putUUID("Locked", this.lockedTargetId);
        }
        tag.putLong("Seed", this.castSeed);
    }
}
