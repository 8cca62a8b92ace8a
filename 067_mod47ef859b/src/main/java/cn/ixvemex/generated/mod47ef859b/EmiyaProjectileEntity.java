/*
 * Drives a manually moved projectile entity with five behaviours chosen by a synced kind value:
 * twin blades that bow out along a curve to a convergence point and then home back to their owner,
 * a crane blade that flies straight at a point or a locked target, a bow arrow that falls under
 * gravity unless empowered, and a sword that hovers, launches, and sticks into walls with splash
 * damage. The static factories fill in the server-side state before spawning. Each server tick
 * moves the projectile by kind, clips against blocks, sweeps an inflated box for entities and
 * applies damage. The hitIds set is shared by direct hits and splash, so each entity is damaged
 * once per pass. Clients only read the synced flags to draw particle trails.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class EmiyaProjectileEntity extends Entity {

    /**
     * Stored in DATA_KIND; tick, spawnHitBurst and tickClientVisuals branch on these values to
     * pick movement, impact and trail behaviour.
     */
    public static final int KIND_KANSHOU = 0;
    public static final int KIND_BAKOUYA = 1;
    public static final int KIND_CRANE_RETURN = 2;
    public static final int KIND_BLACK_BOW_ARROW = 3;
    public static final int KIND_UBW_SWORD = 4;

    /**
     * These accessors are synced to clients so that tickClientVisuals can pick effects without the
     * server-only fields; this class writes DATA_VARIANT but only exposes it through getVariant.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(EmiyaProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(EmiyaProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_EMBEDDED =
            SynchedEntityData.defineId(EmiyaProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_EMPOWERED =
            SynchedEntityData.defineId(EmiyaProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Number of ticks a sword hovers before launching, compared against ageTicks on both the
     * server and the client.
     */
    private static final EntityDataAccessor<Integer> DATA_LAUNCH_DELAY =
            SynchedEntityData.defineId(EmiyaProjectileEntity.class, EntityDataSerializers.INT);

    /**
     * Owner is skipped by the entity sweep, is credited for damage and is the homing goal of
     * returning twin blades.
     */
    private UUID ownerId;
    /**
     * Followed by twin blades on their outbound leg and by the crane blade while alive; for twin
     * blades its presence also disables wall clipping.
     */
    private UUID lockedTargetId;

    /**
     * Placeholder values; every factory overwrites the ones its kind uses.
     */
    private Vec3 aimDir = new Vec3(0, 0, 1);
    private Vec3 launchOrigin = Vec3.ZERO;
    private Vec3 targetPoint = Vec3.ZERO;
    private double launchSpeed = 2.6;
    private float damage = 20f;

    /**
     * ageTicks rises on both sides at the start of tick; embeddedTicks times the server-side
     * linger and clientEmbedTicks the client-side one.
     */
    private int ageTicks = 0;
    private int maxAgeTicks = 90;
    private int outboundTicks = 10;
    private int crossThroughTicks = 0;
    private int embeddedTicks = 0;
    private int clientEmbedTicks = 0;

    /**
     * Once set, a twin blade leaves its curve, stops tracking the locked target and ignores walls.
     */
    private boolean boomerangReturning = false;
    /**
     * Sign of the sideways offset of the curve's control point, so +1 and -1 give mirrored arcs.
     */
    private double curveSign = 1.0;

    /**
     * Entity ids already damaged; Set.add returning false marks a repeat, and the set is cleared
     * when a twin blade starts a new pass.
     */
    private final Set<Integer> hitIds = new HashSet<>();

    public EmiyaProjectileEntity(EntityType<? extends EmiyaProjectileEntity> type, Level level) {
        super(type, level);
        // Disables engine collision because tick positions the entity itself with setPos.
        this.noPhysics = true;
    }

    /**
     * Aims at the centre of a live locked target, or else at convergePos, and sizes the outbound
     * flight to the distance.
     */
    public static EmiyaProjectileEntity createTwinBlade(
            ServerLevel level, Player owner, Vec3 start, Vec3 convergePos,
            boolean isBakuya, boolean overedge, double curveSign, @Nullable Entity lockedTarget
    ) {
        EmiyaProjectileEntity e = new EmiyaProjectileEntity(GeneratedMod.EMIYA_PROJECTILE.get(), level);
        e.ownerId = owner.getUUID();
        e.lockedTargetId = lockedTarget != null ? lockedTarget.getUUID() : null;
        e.setKind(isBakuya ? KIND_BAKOUYA : KIND_KANSHOU);
        e.setEmpowered(overedge);
        e.curveSign = curveSign;
        e.launchOrigin = start;

        e.targetPoint = lockedTarget != null && lockedTarget.isAlive()
                ? lockedTarget.getBoundingBox().getCenter()
                : convergePos;
        Vec3 toTarget = e.targetPoint.subtract(start);
        double dist = toTarget.length();
        // A start on top of the target gives no usable direction, so the owner's look vector is
        // used instead.
        e.aimDir = dist > 0.0001 ? toTarget.scale(1.0 / dist) : owner.getLookAngle().normalize();
        e.launchSpeed = overedge ? 2.25 : 2.05;
        // Outbound duration is distance over speed, clamped: 20 blocks at 2.05 gives round(9.76) =
        // 10 ticks; 3 blocks gives 1, raised to 4.
        e.outboundTicks = Mth.clamp((int) Math.round(dist / e.launchSpeed), 4, 18);

        e.damage = overedge ? 26f : 18f;
        // Forty extra ticks cover the cross-through and the return flight before the age limit in
        // tick discards the blade.
        e.maxAgeTicks = e.outboundTicks + 40;
        e.setPos(start.x, start.y, start.z);
        e.setDeltaMovement(e.aimDir.scale(e.launchSpeed));
        e.updateFacingFromMotion(e.aimDir);
        return e;
    }

    /** Fires a crane wing blade toward the target point, homing on the locked target while it lives. */
    public static EmiyaProjectileEntity createCraneWingReturn(
            ServerLevel level, Player owner, Vec3 start, Vec3 targetPos, boolean isBakuya,
            @Nullable Entity lockedTarget
    ) {
        EmiyaProjectileEntity e = new EmiyaProjectileEntity(GeneratedMod.EMIYA_PROJECTILE.get(), level);
        e.ownerId = owner.getUUID();
        e.lockedTargetId = lockedTarget != null ? lockedTarget.getUUID() : null;
        e.setKind(KIND_CRANE_RETURN);
        e.setVariant(isBakuya ? 1 : 0);
        e.setEmpowered(true);
        e.targetPoint = targetPos;
        Vec3 dir = targetPos.subtract(start);
        e.aimDir = dir.lengthSqr() > 0.0001 ? dir.normalize() : owner.getLookAngle();
        e.launchSpeed = 2.65;
        e.damage = 30f;
        // At 2.65 blocks per tick, 32 ticks limit travel to about 85 blocks.
        e.maxAgeTicks = 32;
        e.setPos(start.x, start.y, start.z);
        e.setDeltaMovement(e.aimDir.scale(e.launchSpeed));
        e.updateFacingFromMotion(e.aimDir);
        return e;
    }

    /**
     * Flies straight along dir at the given speed; with no locked target or target point, only the
     * age limit of 64 ticks or a hit ends it.
     */
    public static EmiyaProjectileEntity createBlackBowArrow(
            ServerLevel level, Player owner, Vec3 start, Vec3 dir, double speed, float damage,
            boolean hawkeyeEmpowered
    ) {
        EmiyaProjectileEntity e = new EmiyaProjectileEntity(GeneratedMod.EMIYA_PROJECTILE.get(), level);
        e.ownerId = owner.getUUID();
        e.setKind(KIND_BLACK_BOW_ARROW);
        e.setEmpowered(hawkeyeEmpowered);
        e.aimDir = dir.normalize();
        e.launchSpeed = speed;
        e.damage = damage;
        e.maxAgeTicks = 64;
        e.setPos(start.x, start.y, start.z);
        e.setDeltaMovement(e.aimDir.scale(speed));
        e.updateFacingFromMotion(e.aimDir);
        return e;
    }

    /** Hovers at hoverPos for delayTicks, then launches toward targetPos. */
    public static EmiyaProjectileEntity createUbwSword(
            ServerLevel level, Player owner, Vec3 hoverPos, Vec3 targetPos, int delayTicks,
            int variant, float damage
    ) {
        EmiyaProjectileEntity e = new EmiyaProjectileEntity(GeneratedMod.EMIYA_PROJECTILE.get(), level);
        e.ownerId = owner.getUUID();
        e.setKind(KIND_UBW_SWORD);
        e.setVariant(variant);
        e.setLaunchDelay(delayTicks);
        e.targetPoint = targetPos;
        Vec3 dir = targetPos.subtract(hoverPos);
        e.aimDir = dir.lengthSqr() > 0.0001 ? dir.normalize() : owner.getLookAngle();
        e.launchSpeed = 3.45;
        e.damage = damage;
        // The age check in tick counts hover ticks too, so the delay is added to leave 56 ticks of
        // actual flight.
        e.maxAgeTicks = delayTicks + 56;
        e.setPos(hoverPos.x, hoverPos.y, hoverPos.z);
        // Starts motionless; the direction is recomputed at launch from wherever the hover has
        // carried it.
        e.setDeltaMovement(Vec3.ZERO);
        e.updateFacingFromMotion(e.aimDir);
        return e;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_KIND, KIND_KANSHOU);
        builder.define(DATA_VARIANT, 0);
        builder.define(DATA_EMBEDDED, false);
        builder.define(DATA_EMPOWERED, false);
        builder.define(DATA_LAUNCH_DELAY, 0);
    }

    public int getKind() { return entityData.get(DATA_KIND); }
    public void setKind(int kind) { entityData.set(DATA_KIND, kind); }
    public int getVariant() { return entityData.get(DATA_VARIANT); }
    public void setVariant(int v) { entityData.set(DATA_VARIANT, v); }
    public boolean isEmbedded() { return entityData.get(DATA_EMBEDDED); }
    public void setEmbedded(boolean b) { entityData.set(DATA_EMBEDDED, b); }
    public boolean isEmpowered() { return entityData.get(DATA_EMPOWERED); }
    public void setEmpowered(boolean b) { entityData.set(DATA_EMPOWERED, b); }
    public int getLaunchDelay() { return entityData.get(DATA_LAUNCH_DELAY); }
    public void setLaunchDelay(int d) { entityData.set(DATA_LAUNCH_DELAY, d); }
    public int getClientEmbedTicks() { return clientEmbedTicks; }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSq) {
        return distSq < 256.0 * 256.0; // render up to 256 blocks away
    }

    /**
     * Derives yaw from atan2(x, z) and pitch from atan2(y, horizontal length), converting radians
     * to degrees; for example (1, 0, 0) gives yaw 90 and pitch 0. Setting the previous-tick
     * rotations as well stops the renderer from interpolating from an old angle.
     */
    private void updateFacingFromMotion(Vec3 dir) {
        double horiz = Math.hypot(dir.x, dir.z);
        float yaw = (float) (Mth.atan2(dir.x, dir.z) * 57.2957763671875);
        float pitch = (float) (Mth.atan2(dir.y, horiz) * 57.2957763671875);
        setYRot(yaw); setXRot(pitch);
        yRotO = yaw; xRotO = pitch;
    }

    @Override
    public void tick() {
        super.tick();
        ageTicks++;

        // The client only draws effects; all movement, hits and removal run on the server below.
        if (level().isClientSide) {
            tickClientVisuals();
            return;
        }
        if (!(level() instanceof ServerLevel serverLevel)) return;

        // An embedded sword stays still and deals no damage for 60 ticks, then bursts and is
        // removed.
        if (isEmbedded()) {
            embeddedTicks++;
            if (embeddedTicks >= 60) {
                serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(0.36f, 0.96f, 0.98f), 0.9f),
                        getX(), getY() + 0.35, getZ(), 5, 0.18, 0.38, 0.18, 0.04);
                discard();
            }
            return;
        }

        int kind = getKind();
        int delay = getLaunchDelay();

        // UBW sword delayed launch: rise, then bob in place during the wind-up.
        if (kind == KIND_UBW_SWORD && ageTicks <= delay) {
            // Rises 0.14 per tick for the first six ticks (0.84 blocks in total), then bobs with a
            // sine step of amplitude 0.025.
            double riseStep = ageTicks <= 6 ? 0.14 : Math.sin(ageTicks * 0.45) * 0.025;
            setPos(getX(), getY() + riseStep, getZ());
            // Launch happens on exactly the tick age equals the delay, aiming from the current
            // hovered position so the rise does not bend the shot.
            if (ageTicks == delay) {
                Vec3 dir = targetPoint.subtract(position());
                aimDir = dir.lengthSqr() > 0.0001 ? dir.normalize() : aimDir;
                setDeltaMovement(aimDir.scale(launchSpeed));
                updateFacingFromMotion(aimDir);
                serverLevel.playSound(null, blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                        SoundSource.PLAYERS, 0.65f, 1.35f + random.nextFloat() * 0.25f);
            }
            return;
        }

        // Checked after the hover branch, so a waiting sword is never aged out before it launches.
        if (ageTicks > maxAgeTicks) { discard(); return; }

        // Null when no player with that UUID is in this level; returning blades then do not home,
        // and damage falls back to plain magic.
        Player owner = ownerId != null ? serverLevel.getPlayerByUUID(ownerId) : null;

        boolean reachedConvergenceNow = false;

        if (kind == KIND_KANSHOU || kind == KIND_BAKOUYA) {
            // Tracking happens only outbound; if the target dies, the last centre recorded stays
            // the convergence point.
            if (!boomerangReturning && lockedTargetId != null) {
                Entity lockedEnt = serverLevel.getEntity(lockedTargetId);
                if (lockedEnt != null && lockedEnt.isAlive()) {
                    targetPoint = lockedEnt.getBoundingBox().getCenter();
                }
            }
            if (!boomerangReturning) {
                // Progress along the curve: with 10 outbound ticks, tick 5 gives u = 0.5, and
                // later ticks stay at 1.
                double u = Mth.clamp(ageTicks / (double) Math.max(1, outboundTicks), 0.0, 1.0);
                Vec3 span = targetPoint.subtract(launchOrigin);
                double dist = span.length();
                Vec3 fwd = dist > 0.0001 ? span.scale(1.0 / dist) : aimDir;
                // lateral offset gives the Bezier path a boomerang arc
                Vec3 right = fwd.cross(new Vec3(0, 1, 0));
                // A vertical chord makes the cross product vanish, so the x axis serves as the
                // sideways direction.
                if (right.lengthSqr() < 0.0001) right = new Vec3(1, 0, 0); else right = right.normalize();
                // The bow grows with distance: 10 blocks gives 2.8, 2 blocks gives 0.56 raised to
                // 0.85, and 20 blocks gives 5.6 capped at 3.5.
                double bowRadius = Mth.clamp(dist * 0.28, 0.85, 3.5);
                // The control point sits 46% of the way along the chord, shifted sideways by the
                // bow radius on the side chosen by curveSign.
                Vec3 ctrl = launchOrigin.lerp(targetPoint, 0.46).add(right.scale(curveSign * bowRadius));
                double omt = 1.0 - u;
                // Quadratic Bezier (1-u)^2*P0 + 2(1-u)u*C + u^2*P2; at u = 0.5 the weights are
                // 0.25, 0.5 and 0.25.
                Vec3 desiredPos = launchOrigin.scale(omt * omt)
                        .add(ctrl.scale(2.0 * omt * u))
                        .add(targetPoint.scale(u * u));
                // The velocity is the gap to the curve point, so the move at the end of tick lands
                // exactly on the curve unless a wall intervenes.
                Vec3 stepVel = desiredPos.subtract(position());
                setDeltaMovement(stepVel);
                if (stepVel.lengthSqr() > 1.0e-5) updateFacingFromMotion(stepVel.normalize());
                // The flag is acted on only after this tick's move, which starts the
                // cross-through.
                if (ageTicks >= outboundTicks) reachedConvergenceNow = true;
            } else if (crossThroughTicks > 0) {
                // Keep flying past the convergence point at constant speed for a few ticks.
                crossThroughTicks--;
                // Keeps the heading at 82% of launch speed, for example 2.05 becomes about 1.68.
                Vec3 curVel = getDeltaMovement();
                if (curVel.lengthSqr() > 0.0001) {
                    Vec3 dir = curVel.normalize();
                    setDeltaMovement(dir.scale(launchSpeed * 0.82));
                    updateFacingFromMotion(dir);
                }
                if (crossThroughTicks == 0) {
                    // Reset hit memory so subsequent homing collisions can damage fresh passes.
                    hitIds.clear();
                }
            } else if (owner != null && owner.isAlive()) {
                // Aims 0.3 below the owner's eyes; coming within 1.85 blocks counts as a catch,
                // which plays a sound and removes the blade.
                Vec3 toOwner = owner.getEyePosition().add(0, -0.3, 0).subtract(position());
                double dist = toOwner.length();
                if (dist < 1.85) {
                    serverLevel.playSound(null, owner.blockPosition(), SoundEvents.ITEM_PICKUP,
                            SoundSource.PLAYERS, 0.45f, 1.45f);
                    discard(); return;
                }
                Vec3 desired = toOwner.scale(1.0 / dist);
                // blend the current heading toward the owner
                Vec3 curVel = getDeltaMovement();
                Vec3 curDir = curVel.lengthSqr() > 0.0001 ? curVel.normalize() : desired;
                // Turns 42% of the way toward the owner each tick at 1.18 times launch speed,
                // which gives a curved rather than instant turn-back.
                Vec3 steered = curDir.lerp(desired, 0.42).normalize();
                setDeltaMovement(steered.scale(launchSpeed * 1.18));
                updateFacingFromMotion(steered);
            }
        } else if (kind == KIND_CRANE_RETURN) {
            // Head straight for the aim point, or the locked target while it is alive.
            Vec3 dest = targetPoint;
            if (lockedTargetId != null) {
                Entity t = serverLevel.getEntity(lockedTargetId);
                if (t != null && t.isAlive()) dest = t.getBoundingBox().getCenter();
            }
            Vec3 toDest = dest.subtract(position());
            // Within 0.5 blocks (0.25 squared) it stops re-aiming and keeps its last velocity, so
            // it does not jitter around the point.
            if (toDest.lengthSqr() > 0.25) {
                Vec3 dir = toDest.normalize();
                setDeltaMovement(dir.scale(launchSpeed));
                updateFacingFromMotion(dir);
            }
        } else if (kind == KIND_BLACK_BOW_ARROW && !isEmpowered()) {
            // Only non-empowered arrows lose 0.015 of vertical speed per tick; empowered ones fly
            // in a straight line.
            Vec3 v = getDeltaMovement().add(0, -0.015, 0);
            setDeltaMovement(v);
            updateFacingFromMotion(v.normalize());
        }

        // The move for this tick runs from the current position along the velocity; the block clip
        // and entity sweep below both use this segment.
        Vec3 start = position();
        Vec3 vel = getDeltaMovement();
        Vec3 end = start.add(vel);
        // A projectile that walls stop (all but returning or target-locked twin blades) sweeps
        // only up to the wall on this step, so nothing behind it is struck.
        Vec3 sweepEnd = end;
        BlockHitResult blockHit = null;
        if (!boomerangReturning
                && !((kind == KIND_KANSHOU || kind == KIND_BAKOUYA) && lockedTargetId != null)) {
            blockHit = serverLevel.clip(new ClipContext(
                    start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit.getType() == HitResult.Type.BLOCK) sweepEnd = blockHit.getLocation();
        }

        // The box covers the whole step, so a fast projectile cannot skip past an entity between
        // ticks; swords use a wider margin of 0.95.
        AABB sweep = new AABB(start, sweepEnd).inflate(kind == KIND_UBW_SWORD ? 0.95 : 0.72);
        // Only live, non-spectator, non-owner living entities other than armor stands, plus dragon
        // parts, qualify.
        List<Entity> candidates = serverLevel.getEntities(this, sweep, e ->
                e.isAlive() && !e.isSpectator()
                        && (ownerId == null || !e.getUUID().equals(ownerId))
                        && (e instanceof LivingEntity && !(e instanceof ArmorStand)
                        || e instanceof EnderDragonPart));

        boolean hitAnyEntity = false;
        for (Entity target : candidates) {
            if (!hitIds.add(target.getId())) continue;
            hitAnyEntity = true;
            // The owner is passed as both the direct and the indirect cause, so the kill is
            // credited to them.
            DamageSource src = owner != null
                    ? serverLevel.damageSources().indirectMagic(owner, owner)
                    : serverLevel.damageSources().magic();
            if (target instanceof LivingEntity living) {
                // Clearing the hurt cooldown stops an earlier hit in the same window from
                // cancelling this damage.
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, src, damage);
            } else if (target instanceof EnderDragonPart part) {
                part.hurt(DamagePenetration.piercing(part.parentMob, src), damage);
            }
            spawnHitBurst(serverLevel, target.getBoundingBox().getCenter(), kind);
            // A plain arrow stops at its first target, whereas empowered arrows and twin blades
            // keep going and can strike several targets in one step.
            if (kind == KIND_BLACK_BOW_ARROW && !isEmpowered()) { discard(); return; }
            if (kind == KIND_UBW_SWORD) {
                dealUbwSplash(serverLevel, owner, target.getBoundingBox().getCenter());
                discard();
                return;
            }
            if (kind == KIND_CRANE_RETURN) { discard(); return; }
        }

        // no wall clip while returning or for target-locked twin blades (blockHit is null then),
        // nor after an entity hit
        boolean skipBlockClip = blockHit == null || hitAnyEntity;
        // The entity sweep above ended at this wall, so an entity before the wall on one step is
        // struck first.
        if (!skipBlockClip) {
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                Vec3 hitPos = blockHit.getLocation();
                // The projectile is snapped to the impact point, so the effects and an embedded
                // sword sit on the wall face.
                setPos(hitPos.x, hitPos.y, hitPos.z);
                if (kind == KIND_KANSHOU || kind == KIND_BAKOUYA) {
                    // A blade that hits a wall skips the cross-through and starts homing on the
                    // next tick; it returns before the normal move.
                    boomerangReturning = true;
                    crossThroughTicks = 0;
                    hitIds.clear(); // start tracking returning-pass hits too
                    serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(0.18f, 0.98f, 0.86f), 1.05f),
                            hitPos.x, hitPos.y, hitPos.z, 5, 0.16, 0.16, 0.16, 0.04);
                    serverLevel.playSound(null, blockHit.getBlockPos(), SoundEvents.ANVIL_PLACE,
                            SoundSource.PLAYERS, 0.35f, 1.85f);
                    return;
                } else if (kind == KIND_UBW_SWORD) {
                    // From here the embedded branch at the top of tick takes over until removal.
                    setDeltaMovement(Vec3.ZERO);
                    setEmbedded(true);
                    spawnHitBurst(serverLevel, hitPos, kind);
                    dealUbwSplash(serverLevel, owner, hitPos);
                    return;
                }
                // Arrows and crane blades end at a wall.
                spawnHitBurst(serverLevel, hitPos, kind);
                discard(); return;
            }
        }

        // Moves to the full step end, since the wall case has already returned.
        setPos(end.x, end.y, end.z);

        // The blade keeps going past convergence for 2 ticks, then homes on its owner.
        if (reachedConvergenceNow) {
            boomerangReturning = true;
            crossThroughTicks = 2;
            serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(0.18f, 0.98f, 0.86f), 1.15f),
                    end.x, end.y, end.z, 6, 0.18, 0.18, 0.18, 0.05);
            serverLevel.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.46f, 1.68f);
        }
    }

    /**
     * Deals 60% of the damage inside a 5.6-block cube (20 becomes 12). Entities already in hitIds,
     * including the one struck directly, are skipped, and dragon parts are not included.
     */
    private void dealUbwSplash(ServerLevel level, @Nullable Player owner, Vec3 center) {
        AABB box = new AABB(center, center).inflate(2.8);
        DamageSource src = owner != null
                ? level.damageSources().indirectMagic(owner, owner)
                : level.damageSources().magic();
        for (Entity e : level.getEntities(this, box)) {
            if (e == owner || !e.isAlive() || e.isSpectator()) continue;
            if (!(e instanceof LivingEntity living) || living instanceof ArmorStand) continue;
            if (!hitIds.add(living.getId())) continue;
            living.invulnerableTime = 0;
            DamagePenetration.hurt(living, src, damage * 0.6f);
        }
    }

    /**
     * Swords and arrows get their own bursts; every other kind, crane blades included, falls
     * through to the twin-blade burst, which is dark for KIND_KANSHOU and pale otherwise.
     */
    private void spawnHitBurst(ServerLevel level, Vec3 pos, int kind) {
        if (kind == KIND_UBW_SWORD) {
            level.sendParticles(new EABeamDustOptions(new Vector3f(1.0f, 0.84f, 0.38f), 1.18f),
                    pos.x, pos.y + 0.12, pos.z, 7, 0.32, 0.28, 0.32, 0.08);
            level.sendParticles(new EABeamDustOptions(new Vector3f(0.32f, 0.96f, 0.98f), 1.0f),
                    pos.x, pos.y + 0.12, pos.z, 5, 0.26, 0.24, 0.26, 0.07);
            level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y + 0.18, pos.z,
                    3, 0.22, 0.22, 0.22, 0.09);
            level.playSound(null, pos.x, pos.y, pos.z, SoundRegistry.UBW_SWORD_IMPACT.get(),
                    SoundSource.PLAYERS, 0.64f, 0.9f + random.nextFloat() * 0.34f);
            return;
        }
        if (kind == KIND_BLACK_BOW_ARROW) {
            level.sendParticles(new EABeamDustOptions(new Vector3f(0.32f, 0.94f, 1.0f), 1.45f),
                    pos.x, pos.y, pos.z, 14, 0.32, 0.32, 0.32, 0.10);
            level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 8, 0.25, 0.25, 0.25, 0.08);
            level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.ARROW_HIT,
                    SoundSource.PLAYERS, 1.0f, 1.35f);
            return;
        }
        Vector3f c = kind == KIND_KANSHOU ? new Vector3f(0.20f, 0.22f, 0.30f)
                : new Vector3f(0.94f, 0.96f, 1.0f);
        level.sendParticles(new EABeamDustOptions(c, 1.25f), pos.x, pos.y, pos.z,
                10, 0.28, 0.28, 0.28, 0.08);
        level.sendParticles(new EABeamDustOptions(new Vector3f(0.18f, 1.0f, 0.78f), 1.05f),
                pos.x, pos.y, pos.z, 6, 0.24, 0.24, 0.24, 0.06);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 0.85f, 1.45f);
    }

    /**
     * Runs on the client only and uses synced flags together with the client's own ageTicks.
     */
    private void tickClientVisuals() {
        int kind = getKind();
        if (isEmbedded()) {
            clientEmbedTicks++;
            if (kind == KIND_UBW_SWORD) {
                // On the first embedded tick it sprays three END_ROD particles at random
                // horizontal angles.
                if (clientEmbedTicks == 1) {
                    for (int s = 0; s < 3; s++) {
                        double ang = random.nextDouble() * Math.PI * 2;
                        level().addParticle(ParticleTypes.END_ROD,
                                getX(), getY() + 0.12, getZ(),
                                Math.cos(ang) * 0.14, 0.12 + random.nextDouble() * 0.10, Math.sin(ang) * 0.14);
                    }
                } else if (clientEmbedTicks > 24 && clientEmbedTicks % 4 == 0) {
                    level().addParticle(new EABeamDustOptions(new Vector3f(0.32f, 0.96f, 0.98f), 0.72f),
                            getX() + (random.nextDouble() - 0.5) * 0.32,
                            getY() + 0.18 + random.nextDouble() * 0.65,
                            getZ() + (random.nextDouble() - 0.5) * 0.32,
                            0, 0.045, 0);
                }
            }
            return;
        }
        // Reset whenever the projectile is not embedded, so the counter measures the current embed
        // only.
        clientEmbedTicks = 0;

        // A hovering sword sparkles on every other tick and draws no trail.
        if (kind == KIND_UBW_SWORD && ageTicks <= getLaunchDelay()) {
            if (ageTicks % 2 == 0) {
                level().addParticle(new EABeamDustOptions(new Vector3f(0.28f, 0.96f, 0.94f), 0.68f),
                        getX() + (random.nextDouble() - 0.5) * 0.28,
                        getY() + (random.nextDouble() - 0.5) * 0.28,
                        getZ() + (random.nextDouble() - 0.5) * 0.28, 0, 0.04, 0);
            }
            return;
        }
        // A flying sword leaves trail dust on even ticks only; other kinds leave one each tick.
        if (kind == KIND_UBW_SWORD && ageTicks % 2 != 0) return;

        Vector3f trailColor;
        // Crane blades fall into the last branch and, being always empowered, draw the lilac
        // colour; the variant does not affect the trail.
        if (kind == KIND_BLACK_BOW_ARROW) trailColor = new Vector3f(0.32f, 0.95f, 1.0f);
        else if (kind == KIND_UBW_SWORD) trailColor = new Vector3f(1.0f, 0.78f, 0.32f);
        else if (kind == KIND_KANSHOU) trailColor = new Vector3f(0.94f, 0.24f, 0.18f);
        else trailColor = isEmpowered()
                ? new Vector3f(0.86f, 0.82f, 1.0f)
                : new Vector3f(0.92f, 0.96f, 1.0f);
        level().addParticle(new EABeamDustOptions(trailColor, kind == KIND_UBW_SWORD ? 0.74f : 0.85f),
                getX(), getY(), getZ(), 0, 0, 0);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
