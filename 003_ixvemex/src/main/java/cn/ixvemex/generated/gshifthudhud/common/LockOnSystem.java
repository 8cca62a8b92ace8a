/*
 * Server-side lock-on targeting for players. A lock request collects the living, visible entities
 * in front of the player within range, sorts them, and moves the stored lock to the entry after
 * the current one, so repeated requests cycle through the list. The lock, the last known target
 * position and the friendly set live in the per-player LockOnData attachment returned by data.
 * requestLock, clearLock and toggleFriendly finish by calling sync, which sends the lock and
 * friendly set to that player's client. validateCurrentTarget and clearLocksTargeting drop locks
 * whose target has died, gone out of range or been removed.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.GundamPartEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;
import cn.ixvemex.generated.gshifthudhud.network.LockStatePayload;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class LockOnSystem {
    /**
     * redLockTarget uses this 40-block radius; requestLock and validateCurrentTarget use the
     * 512-block one.
     */
    public static final double RED_LOCK_DISTANCE = 40.0;
    public static final double ACQUIRE_DISTANCE = 512.0;
    public static final double MAX_LOCK_DISTANCE = ACQUIRE_DISTANCE;
    /**
     * Squared limits (40 gives 1600, 512 gives 262144) are compared with distanceToSqr, so no
     * square root is taken.
     */
    private static final double RED_LOCK_DISTANCE_SQR = RED_LOCK_DISTANCE * RED_LOCK_DISTANCE;
    private static final double ACQUIRE_DISTANCE_SQR = ACQUIRE_DISTANCE * ACQUIRE_DISTANCE;
    private static final double MAX_LOCK_DISTANCE_SQR = MAX_LOCK_DISTANCE * MAX_LOCK_DISTANCE;
    /**
     * cos 80° is about 0.174, so a candidate passes only if its aim point lies within 80° of the
     * look direction, a cone 160° wide.
     */
    private static final double MIN_DIRECTION_DOT = Math.cos(Math.toRadians(80.0));

    public static void requestLock(ServerPlayer player, boolean lockFriendlyMobs) {
        LockOnData data = data(player);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // The inflated box is a cube, so its corners reach past 512 blocks; isLockCandidate
        // applies the exact squared-distance limit.
        AABB searchBox = player.getBoundingBox().inflate(MAX_LOCK_DISTANCE);
        Entity ownVehicle = player.getRootVehicle();
        List<Entity> candidates = player.level().getEntities(player, searchBox,
                candidate -> isLockCandidate(player, ownVehicle, data, candidate, eye, look,
                        lockFriendlyMobs)).stream()
                .sorted(lockComparator(eye, look))
                .toList();
        // With no candidates, the existing lock is kept, and the client is still re-synced.
        if (candidates.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.g_shift_hud_hud.no_lock_target"), true);
            sync(player);
            return;
        }
        UUID current = data.lockedTarget();
        int currentIndex = -1;
        // Finds where the current lock sits in the sorted list; it stays at -1 when nothing is
        // locked or the locked entity is no longer a candidate.
        for (int index = 0; index < candidates.size(); index++) {
            if (candidates.get(index).getUUID().equals(current)) {
                currentIndex = index;
                break;
            }
        }
        // The next index wraps to the start: with 3 candidates and the lock at index 2, (2 + 1) %
        // 3 picks index 0, and an index of -1 also picks index 0.
        Entity target = candidates.get((currentIndex + 1) % candidates.size());
        data.setLockedTarget(target.getUUID());
        // Stores where the target was so validateCurrentTarget can still judge range while the
        // entity is not loaded.
        data.setLastTargetPosition(target.getBoundingBox().getCenter());
        player.displayClientMessage(Component.translatable("message.g_shift_hud_hud.locked_target", target.getName()), true);
        sync(player);
    }

    public static void clearLock(ServerPlayer player, boolean showMessage) {
        LockOnData data = data(player);
        // Even with nothing locked, the client is re-synced so its display matches the server.
        if (data.lockedTarget() == null) {
            sync(player);
            return;
        }
        data.setLockedTarget(null);
        if (showMessage) {
            player.displayClientMessage(Component.translatable("message.g_shift_hud_hud.lock_cleared"), true);
        }
        sync(player);
    }

    public static void toggleFriendly(ServerPlayer player, Entity target) {
        // Any part is redirected to its parent, so marking a part marks the whole machine.
        if (target instanceof GundamPartEntity part) {
            target = part.parent();
        }
        if (target == null || target == player || target.isRemoved() || !target.isAlive()) {
            return;
        }
        // Passing 0.0 as the extra range limits marking to the player's normal interaction reach.
        if (!player.canInteractWithEntity(target, 0.0)) {
            player.displayClientMessage(Component.translatable("message.g_shift_hud_hud.friendly_too_far"), true);
            return;
        }
        // For a driven Xi Gundam the driver is marked instead, and isFriendly also checks the
        // driver, so the machine counts as friendly while that driver is in it.
        Entity friendly = target instanceof XiGundamEntity gundam && gundam.getDriver() != null ? gundam.getDriver() : target;
        if (friendly == player) {
            return;
        }

        LockOnData data = data(player);
        UUID friendlyId = friendly.getUUID();
        boolean added = data.toggleFriendly(friendlyId);
        // When a mark is added, the lock is dropped if it pointed at either the marked entity or
        // the clicked machine, so a friendly is never left locked.
        if (added && (friendlyId.equals(data.lockedTarget()) || target.getUUID().equals(data.lockedTarget()))) {
            data.setLockedTarget(null);
        }
        player.displayClientMessage(Component.translatable(
                added ? "message.g_shift_hud_hud.friendly_marked" : "message.g_shift_hud_hud.friendly_unmarked",
                friendly.getName()), true);
        sync(player);
    }

    public static void validateCurrentTarget(ServerPlayer player) {
        LockOnData data = data(player);
        UUID targetId = data.lockedTarget();
        if (targetId == null || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        Entity target = level.getEntity(targetId);
        // A null entity means it is not loaded in this level; the lock is kept unless its last
        // known position is over 512 blocks away, and kept when no position was ever stored.
        if (target == null) {
            Vec3 lastPosition = data.lastTargetPosition();
            if (lastPosition != null && player.distanceToSqr(lastPosition) > MAX_LOCK_DISTANCE_SQR) {
                clearLock(player, false);
            }
            return;
        }
        if (!target.isAlive() || target.isRemoved()) {
            clearLock(player, false);
            return;
        }
        data.setLastTargetPosition(target.getBoundingBox().getCenter());
        if (player.distanceToSqr(target) > MAX_LOCK_DISTANCE_SQR) {
            clearLock(player, false);
        }
    }

    /**
     * Gives null for a dead, removed or unloaded target without clearing the stored lock.
     */
    public static Entity lockedTarget(ServerPlayer player) {
        UUID targetId = data(player).lockedTarget();
        if (targetId == null || !(player.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity target = level.getEntity(targetId);
        return target == null || !target.isAlive() || target.isRemoved() ? null : target;
    }

    /**
     * Like lockedTarget, but also null beyond 40 blocks (1600 squared), without clearing the
     * stored lock.
     */
    public static Entity redLockTarget(ServerPlayer player) {
        UUID targetId = data(player).lockedTarget();
        if (targetId == null || !(player.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity target = level.getEntity(targetId);
        return target == null || !target.isAlive() || target.isRemoved()
                || player.distanceToSqr(target) > RED_LOCK_DISTANCE_SQR
                        ? null
                        : target;
    }

    /**
     * Only players in the target's own level are checked.
     */
    public static void clearLocksTargeting(Entity target) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        UUID targetId = target.getUUID();
        for (ServerPlayer player : level.players()) {
            if (targetId.equals(data(player).lockedTarget())) {
                clearLock(player, false);
            }
        }
    }

    public static void sync(ServerPlayer player) {
        LockOnData data = data(player);
        PacketDistributor.sendToPlayer(player, new LockStatePayload(data.lockedTarget(), data.friendlyEntities()));
    }

    /**
     * Accepts any Entity; getData supplies the attachment's default when the entity has none yet.
     */
    public static LockOnData data(Entity player) {
        return player.getData(ModAttachments.LOCK_ON_DATA);
    }

    private static boolean isLockCandidate(ServerPlayer player, Entity ownVehicle, LockOnData data, Entity candidate,
            Vec3 eye, Vec3 look, boolean lockFriendlyMobs) {
        // Parts are skipped so a multi-part machine is listed once, through its parent.
        if (candidate instanceof GundamPartEntity) {
            return false;
        }
        Entity candidateVehicle = candidate.getRootVehicle();
        // Entities riding an Xi Gundam are skipped, so the machine itself is locked rather than
        // its occupant.
        if (candidateVehicle instanceof XiGundamEntity && candidate != candidateVehicle) {
            return false;
        }
        // Cheap checks run before the distance, angle and ray tests; && binds tighter than ||, so
        // friendly mobs are skipped only when lockFriendlyMobs is false.
        if (candidate == player
                || candidate == ownVehicle
                || candidate.isPassengerOfSameVehicle(player)
                || candidate.isRemoved()
                || !candidate.isAlive()
                || !candidate.isAttackable()
                || !candidate.isPickable()
                || isFriendly(player, data, candidate)
                || !lockFriendlyMobs && isFriendlyMob(candidate)) {
            return false;
        }
        Vec3 aimPoint = lockAimPoint(candidate, eye, look);
        Vec3 toTarget = aimPoint.subtract(eye);
        double distanceSqr = toTarget.lengthSqr();
        // A squared distance under 1.0E-6 means the eye sits inside the aim box (the clamped point
        // equals the eye); rejecting it also avoids normalizing a zero vector.
        return distanceSqr >= 1.0E-6
                && distanceSqr <= MAX_LOCK_DISTANCE_SQR
                && look.dot(toTarget.normalize()) >= MIN_DIRECTION_DOT
                && hasVisibleBodyPoint(player, candidate, eye);
    }

    /**
     * Casts a block-collider ray, ignoring fluids, from the eye to each of four sample points,
     * returning true at the first point the ray reaches.
     */
    private static boolean hasVisibleBodyPoint(ServerPlayer player, Entity candidate, Vec3 eye) {
        AABB bounds = candidate.getBoundingBox();
        double centreX = (bounds.minX + bounds.maxX) * 0.5;
        double centreZ = (bounds.minZ + bounds.maxZ) * 0.5;
        double height = bounds.getYsize();
        Vec3[] samples = {
                bounds.getCenter(),
                candidate.getEyePosition(),
                new Vec3(centreX, bounds.minY + height * 0.25, centreZ),
                new Vec3(centreX, bounds.minY + height * 0.75, centreZ)
        };
        for (Vec3 sample : samples) {
            HitResult blockHit = player.level().clip(new ClipContext(eye, sample, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // A hit within 0.001 blocks (1.0E-6 squared) of the sample is treated as reaching it,
            // so a ray ending on the entity's own surface still counts.
            if (blockHit.getType() == HitResult.Type.MISS || blockHit.getLocation().distanceToSqr(sample) <= 1.0E-6) {
                return true;
            }
        }
        return false;
    }

    /**
     * For an Xi Gundam, the point where the look ray enters the widened box is used when the ray
     * meets it; otherwise, and for every other entity, it is the box point closest to the eye.
     */
    private static Vec3 lockAimPoint(Entity candidate, Vec3 eye, Vec3 look) {
        AABB bounds = candidate.getBoundingBox();
        if (candidate instanceof XiGundamEntity) {
            // Lock selection uses a widened box around the Xi Gundam.
            bounds = bounds.inflate(18.0, 2.0, 18.0);
            Vec3 rayEnd = eye.add(look.scale(MAX_LOCK_DISTANCE));
            Optional<Vec3> hit = bounds.clip(eye, rayEnd);
            if (hit.isPresent()) {
                return hit.get();
            }
        }
        // Clamping each coordinate gives the nearest box point: an eye at x = 0 against a box
        // spanning x 10 to 20 yields x = 10.
        return new Vec3(
                Mth.clamp(eye.x, bounds.minX, bounds.maxX),
                Mth.clamp(eye.y, bounds.minY, bounds.maxY),
                Mth.clamp(eye.z, bounds.minZ, bounds.maxZ));
    }

    private static Comparator<Entity> lockComparator(Vec3 eye, Vec3 look) {
        // Order is Xi Gundams first, then larger volume, then nearer aim point, then smaller
        // angle, with the UUID as a final tie-break, so the cycle order stays fixed between
        // requests.
        return Comparator.<Entity>comparingInt(candidate -> candidate instanceof XiGundamEntity ? 0 : 1)
                .thenComparing(Comparator.comparingDouble(LockOnSystem::lockVolume).reversed())
                .thenComparingDouble(candidate -> lockDistanceSqr(candidate, eye, look))
                .thenComparingDouble(candidate -> lockAngle(candidate, eye, look))
                .thenComparing(Entity::getUUID);
    }

    private static double lockDistanceSqr(Entity candidate, Vec3 eye, Vec3 look) {
        return lockAimPoint(candidate, eye, look).distanceToSqr(eye);
    }

    /**
     * A 7 by 26 by 7 Xi Gundam box widened by 18, 2 and 18 on each side becomes 43 by 30 by 43, a
     * volume of 55470.
     */
    private static double lockVolume(Entity candidate) {
        AABB bounds = candidate.getBoundingBox();
        if (candidate instanceof XiGundamEntity) {
            bounds = bounds.inflate(18.0, 2.0, 18.0);
        }
        return bounds.getXsize() * bounds.getYsize() * bounds.getZsize();
    }

    /**
     * 1 minus the cosine is 0 straight ahead and grows with the angle, up to 2 directly behind.
     */
    private static double lockAngle(Entity candidate, Vec3 eye, Vec3 look) {
        Vec3 direction = lockAimPoint(candidate, eye, look).subtract(eye).normalize();
        return 1.0 - look.dot(direction);
    }

    private static boolean isFriendlyMob(Entity candidate) {
        return candidate instanceof Mob && candidate.getType().getCategory().isFriendly();
    }

    /**
     * Null-safe public form, reading the player's own LockOnData.
     */
    public static boolean isFriendly(ServerPlayer player, Entity candidate) {
        return candidate != null && isFriendly(player, data(player), candidate);
    }

    /**
     * A candidate is friendly if its UUID is marked or it is allied to the player; a driven Xi
     * Gundam is also friendly when its driver is.
     */
    private static boolean isFriendly(ServerPlayer player, LockOnData data, Entity candidate) {
        if (data.isFriendly(candidate.getUUID()) || player.isAlliedTo(candidate)) {
            return true;
        }
        if (candidate instanceof XiGundamEntity gundam && gundam.getDriver() != null) {
            Entity driver = gundam.getDriver();
            return data.isFriendly(driver.getUUID()) || player.isAlliedTo(driver);
        }
        return false;
    }

    private LockOnSystem() {
    }
}
