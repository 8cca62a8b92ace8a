package cn.ixvemex.generated.idxianidxianaquapir.event;

import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity;
import cn.ixvemex.generated.idxianidxianaquapir.util.BarrierGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge registers this class on the event bus for the "immortal_spells" mod id. Every handler here
 * is static, and the class holds one process-wide Barrier index shared by all levels.
 */
@Mod.EventBusSubscriber(modid = "immortal_spells")
public final class BarrierProtection {
    /** Live Barrier index; concurrent so it can be read while barriers join or leave. */
    private static final List<BarrierEntity> BARRIERS = new CopyOnWriteArrayList<>();
    /**
     * These are position corrections queued per server player UUID. They are written by
     * applyCorrection, sent and removed in onPlayerTick, and dropped when the entity leaves its
     * level.
     */
    private static final Map<java.util.UUID, Vec3> PLAYER_CORRECTIONS = new ConcurrentHashMap<>();
    /**
     * This is the number of blocks added around each barrier's search area when scanning for
     * projectiles. Fast projectiles that start well outside the shell are still checked.
     */
    private static final double PROJECTILE_SCAN_MARGIN = 48.0;
    /**
     * Projectiles are scanned only on game ticks divisible by this, so every other tick. Between
     * scans, onJoin and onProjectileImpact still intercept.
     */
    private static final int PROJECTILE_SCAN_INTERVAL = 2;
    /** Returns true once if {@code target} was the last entity whose hit a barrier absorbed. */
    public static boolean consumeAbsorbedStamp(Entity target) {
        // The field is read once into a local, so the compare and the clear act on the same value.
        // The stamp is one-shot: a matching call clears it, and any later call returns false until
        // onAttack absorbs again.
        UUID id = lastAbsorbedTarget;
        if (id != null && target != null && id.equals(target.m_20148_())) {
            lastAbsorbedTarget = null;
            return true;
        }
        return false;
    }
    /**
     * The result is cached per class, so the string tests run once for each entity type. The
     * lower-case copy makes the substring tests case-insensitive, while the package-prefix tests
     * use the exact class name.
     */
    private static final ClassValue<Boolean> SPELL_ENTITY = new ClassValue<>() {
        @Override protected Boolean computeValue(Class<?> type) {
            String name = type.getName();
            String lower = name.toLowerCase(Locale.ROOT);
            return name.startsWith("io.redspace.ironsspellbooks.entity.spells.")
                    || name.startsWith("io.redspace.ironsspellbooks.entity.projectiles.")
                    || lower.contains(".entity.spell.") || lower.contains(".entity.spells.")
                    || lower.contains(".entity.magic.") || lower.contains("supernova")
                    || lower.contains("blackhole") || lower.contains("black_hole") || lower.contains("singularity");
        }
    };
    /**
     * This is true while this class is itself moving an entity or setting its velocity. It is per
     * thread so the flag on one level thread cannot affect another. Every set(true) is paired with
     * set(false) in a finally block.
     */
    private static final ThreadLocal<Boolean> INTERNAL_MOVE = ThreadLocal.withInitial(() -> false);
    /**
     * This is used by isSpellQuery and rejectSpellForce to look at the callers on the current
     * thread's stack.
     */
    private static final StackWalker WALKER = StackWalker.getInstance();
    /** UUID of the entity whose hit was last absorbed in onAttack, or null. */
    @Nullable private static java.util.UUID lastAbsorbedTarget = null;

    /**
     * This is a static-only holder and is never instantiated.
     */
    private BarrierProtection() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Barriers are indexed on both sides. The projectile check runs only on the server, and
        // cancelling the join stops the projectile from ever entering the level.
        if (event.getEntity() instanceof BarrierEntity barrier) BARRIERS.add(barrier);
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof Projectile projectile
                && interceptProjectile(projectile)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // The correction is dropped for every leaving entity, not only players, so a queued
        // correction never survives a dimension change or a logout.
        if (event.getEntity() instanceof BarrierEntity barrier) BARRIERS.remove(barrier);
        PLAYER_CORRECTIONS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // Barriers whose level is unloaded are removed here in case they never receive an
        // individual leave event.
        BARRIERS.removeIf(b -> b.m_9236_() == event.getLevel());
    }

    /** All live Barriers. */
    public static List<BarrierEntity> barriers() { return BARRIERS; }

    /** Locates an active Barrier in {@code level} by UUID, or null. */
    public static BarrierEntity findBarrier(Level level, UUID id) {
        // This is a linear scan, so the cost grows with the number of live barriers across all
        // levels.
        if (level == null || id == null || BARRIERS.isEmpty()) return null;
        for (BarrierEntity b : BARRIERS)
            if (b.m_9236_() == level && b.active() && id.equals(b.m_20148_())) return b;
        return null;
    }

    /**
     * Closest active barrier surface the viewer is looking at within {@code range}. A block hit
     * nearer than the barrier surface hides it.
     */
    public record BarrierHit(BarrierEntity barrier, Vec3 position) {}
    public static BarrierHit raycastBarrier(Entity viewer, double range, boolean enemyBarriersOnly) {
        // This returns null for a zero or negative range, a null viewer, or when no barriers
        // exist.
        if (viewer == null || range <= 0.0 || BARRIERS.isEmpty()) return null;
        Vec3 from = viewer.m_20299_(1.0F);                // current eye position
        Vec3 look = viewer.m_20252_(1.0F).m_82541_();
        Vec3 to = from.m_82549_(look.m_82490_(range));
        // Cap ray length at the first block hit.
        HitResult block = viewer.m_19907_(range, 1.0F, false);
        // Distances here are squared. A MISS leaves bestDist unbounded, so any barrier on the ray
        // can win.
        double blockDist = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE
                : from.m_82557_(block.m_82450_());
        BarrierEntity bestBarrier = null;
        Vec3 bestPoint = null;
        // The search starts at the block distance, so a barrier behind the first block hit can
        // never be chosen.
        double bestDist = blockDist;
        Level lvl = viewer.m_9236_();
        UUID viewerId = viewer.m_20148_();
        for (BarrierEntity b : BARRIERS) {
            if (b.m_9236_() != lvl || !b.active()) continue;
            // enemyBarriersOnly: skip the viewer's own barriers
            if (enemyBarriersOnly && b.owner(viewerId)) continue;
            Vec3 c = b.m_20182_();
            double entry = b.segmentEntryLocal(from.m_82546_(c), to.m_82546_(c), 0.0);
            // The entry value is a fraction along from→to. Anything outside 0..1 misses within
            // range, and a negative value means no crossing.
            if (entry < 0.0 || entry > 1.0) continue;
            Vec3 hitWorld = from.m_82549_(to.m_82546_(from).m_82490_(entry));
            double d = from.m_82557_(hitWorld);
            if (d < bestDist) {
                bestDist = d;
                bestBarrier = b;
                bestPoint = hitWorld;
            }
        }
        return bestBarrier == null ? null : new BarrierHit(bestBarrier, bestPoint);
    }

    /** Melee swing at a foreign barrier. Only counts if {@code claimed} is the barrier the
     *  player's look ray actually hits; returns false otherwise. */
    public static boolean meleeStrike(Player player, BarrierEntity claimed) {
        // Melee only counts on the server, against another player's active barrier in the same
        // level.
        if (player == null || claimed == null || player.m_9236_().f_46443_
                || !claimed.active() || claimed.m_9236_() != player.m_9236_()
                || claimed.owner(player)) return false;
        // The reach gets 0.75 blocks of slack so a swing at the shell's edge still registers.
        // Example: with a reach of 3.0 the ray is 3.75 blocks long.
        BarrierHit actual = raycastBarrier(player, player.getEntityReach() + 0.75, true);
        // The barrier the client claimed is checked against the server's own raycast, so a swing
        // at a barrier the player is not looking at does nothing.
        if (actual == null || actual.barrier() != claimed) return false;
        return claimed.absorbPoints(1, actual.position(), 8);
    }

    /** Player's own inward-facing Barrier, regardless of whether they are currently inside it. */
    public static BarrierEntity owned(LivingEntity caster) {
        if (BARRIERS.isEmpty()) return null;
        java.util.UUID ownerId = caster.m_20148_();
        Level level = caster.m_9236_();
        for (BarrierEntity b : BARRIERS)
            if (b.m_9236_() == level && b.active() && !b.following() && ownerId.equals(b.ownerId())) return b;
        return null;
    }

    /** Player's personal Aegis (a following barrier). */
    public static BarrierEntity ownedAegis(LivingEntity caster) {
        if (BARRIERS.isEmpty()) return null;
        java.util.UUID ownerId = caster.m_20148_();
        Level level = caster.m_9236_();
        for (BarrierEntity b : BARRIERS)
            if (b.m_9236_() == level && b.active() && b.following() && ownerId.equals(b.ownerId())) return b;
        return null;
    }

    /** Nearest inward-facing Barrier owned by the caster. */
    public static BarrierEntity nearestOwned(LivingEntity caster) {
        if (BARRIERS.isEmpty()) return null;
        BarrierEntity nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;
        java.util.UUID ownerId = caster.m_20148_();
        Level level = caster.m_9236_();
        Vec3 at = caster.m_20182_();
        for (BarrierEntity barrier : BARRIERS) {
            if (barrier.m_9236_() != level || !barrier.active() || barrier.following() || !ownerId.equals(barrier.ownerId())) continue;
            double distanceSq = barrier.m_20182_().m_82557_(at);
            if (distanceSq < nearestDistanceSq) {
                nearestDistanceSq = distanceSq;
                nearest = barrier;
            }
        }
        return nearest;
    }

    /** The Barrier protecting the target: on the client its whole hitbox must be enclosed. */
    public static BarrierEntity protecting(LivingEntity target) {
        if (BARRIERS.isEmpty()) return null;
        Level level = target.m_9236_();
        // The client tests full enclosure of the hitbox, while the server uses the barrier's own
        // protects rule. The two sides can therefore disagree on edge cases.
        boolean client = level.f_46443_;
        AABB targetBox = target.m_20191_();
        for (BarrierEntity b : BARRIERS) {
            if (b.m_9236_() == level && b.active()
                    && (client ? b.fullyContains(targetBox) : b.protects(target))) return b;
        }
        return null;
    }

    /** Enclosed OR merely clipped by a Barrier. */
    public static BarrierEntity containing(LivingEntity target) {
        if (target == null || BARRIERS.isEmpty()) return null;
        Level level = target.m_9236_();
        AABB box = target.m_20191_();
        for (BarrierEntity barrier : BARRIERS) {
            if (barrier.m_9236_() == level && barrier.active() && barrier.intersects(box)) return barrier;
        }
        return null;
    }

    /**
     * True if expanding {@code expanding} to {@code nextRadius} would reach into another sealed,
     * stationary barrier. Sealed or following barriers never collide this way.
     */
    public static boolean collidesWithSealedBarrier(BarrierEntity expanding, double nextRadius) {
        // A sealed or following expander never collides. A non-positive radius counts as no
        // growth.
        if (expanding.sealed() || nextRadius <= 0.0 || expanding.following()) return false;
        if (BARRIERS.isEmpty()) return false;
        Level level = expanding.m_9236_();
        Vec3 c = expanding.m_20182_();
        for (BarrierEntity other : BARRIERS) {
            if (other == expanding || other.m_9236_() != level || !other.active()
                    || !other.sealed() || other.following()) continue;
            // Compare the growing surface along the centre axis with the other barrier's near wall
            // (when outside it) or its far wall (when the centre is already inside it).
            Vec3 delta = other.m_20182_().m_82546_(c);
            double distance = delta.m_82553_();
            // When the centres coincide, the barriers collide as soon as the new radius reaches
            // the other barrier's radius.
            if (distance < 1.0e-6) return nextRadius >= other.radius();
            Vec3 u = delta.m_82490_(1.0 / distance);
            // surfaceDistance scales the radius by direction, so the shell need not be a sphere.
            // The growing wall is measured along u, and the other barrier's near wall along -u.
            double sa = BarrierGeometry.surfaceDistance(u);
            double grow = nextRadius * sa;
            double nearWall = other.radius() * BarrierGeometry.surfaceDistance(u.m_82490_(-1.0));
            double farWall = other.radius() * sa;
            // If the centre is outside the other barrier, growth collides once it reaches the near
            // wall. If the centre is inside, growth collides once it reaches the far wall.
            if (distance >= nearWall ? grow + nearWall >= distance : grow + distance >= farWall) return true;
        }
        return false;
    }

    /** Recognises spell entities by their class and package names. */
    public static boolean isSpellEntity(Entity entity) { return SPELL_ENTITY.get(entity.getClass()); }

    /** Follows projectile / spell owners up to four hops to find the real caster. */
    private static Entity resolveSpellOwner(Entity caster) {
        int hops = 0;
        // The loop is capped at four hops, so an owner cycle cannot loop forever. A self-owned
        // entity stops immediately.
        while (caster != null && hops++ < 4) {
            Entity next;
            if (caster instanceof Projectile projectile) next = projectile.m_19749_();
            else if (caster instanceof BarrierSpellOwner owner) next = owner.immortalArts$spellOwner();
            else return caster;
            if (next == caster) break;
            caster = next;
        }
        return caster;
    }

    /**
     * True if a player's spell from outside a foreign Barrier targets an entity protected by it.
     * The client uses full enclosure, the server the Barrier's own protection rule.
     */
    public static boolean blocksSpellTarget(Entity rawCaster, Entity target) {
        // Self-targeting and non-living targets are never blocked.
        if (!(target instanceof LivingEntity livingTarget) || rawCaster == null || rawCaster == target) return false;
        Entity caster = resolveSpellOwner(rawCaster);
        // Only player casters are blocked.
        if (!(caster instanceof Player) || caster.m_9236_() != target.m_9236_()) return false;
        for (BarrierEntity barrier : BARRIERS) {
            if (barrier.m_9236_() != target.m_9236_() || !barrier.active()) continue;
            boolean predictedInside = target.m_9236_().f_46443_ ? barrier.fullyContains(target.m_20191_())
                    : barrier.protects(livingTarget);
            // The caster must be outside the shell, judged by its bounding-box centre. A non-owner
            // caster already inside may still target protected entities.
            if (predictedInside && !barrier.owner(caster)
                    && !barrier.contains(caster.m_20191_().m_82399_())) return true;
        }
        return false;
    }

    /**
     * This is true when any of the nearest 24 stack frames belongs to Iron's spell code, meaning
     * the current query comes from a spell. It skips the stack walk whenever no barriers exist.
     */
    public static boolean isSpellQuery() {
        if (BARRIERS.isEmpty()) return false;
        return WALKER.walk(frames -> frames.limit(24).anyMatch(frame -> {
            String name = frame.getClassName();
            // Only Iron's spell and spell-entity frames count as spell queries.
            return name.startsWith("io.redspace.ironsspellbooks.spells.")
                    || name.startsWith("io.redspace.ironsspellbooks.entity.spells.")
                    || name.startsWith("io.redspace.ironsspellbooks.api.util.Utils");
        }));
    }

    /**
     * True if a protected entity is being moved from spell or gravity-like code, judged by the
     * calling stack frames.
     */
    public static boolean rejectSpellForce(Entity target) {
        // Moves made by this class are never rejected, and neither are entities that no barrier
        // protects. Those checks come first because the stack walk is costly.
        if (INTERNAL_MOVE.get() || !(target instanceof LivingEntity living) || protecting(living) == null) return false;
        return WALKER.walk(frames -> frames.limit(24).anyMatch(frame -> {
            String name = frame.getClassName().toLowerCase(Locale.ROOT);
            // Frames from this mod are skipped so its own code never matches the broad substring
            // tests below. Other frames within the 24-frame window can still match.
            if (name.startsWith("cn.ixvemex.generated.idxianidxianaquapir.")) return false; // this mod's own frames
            return name.startsWith("io.redspace.ironsspellbooks.entity.spells.")
                    || name.startsWith("io.redspace.ironsspellbooks.spells.")
                    || name.contains("blackhole") || name.contains("black_hole")
                    || name.contains("gravity") || name.contains("gravitational")
                    || name.contains("attract") || name.contains("vortex")
                    || name.contains("singularity") || name.contains("magnet")
                    || name.contains(".spell.") || name.contains(".spells.");
        }));
    }
    /** Client-local player predicate; replaced by client code, so common code never names
     *  client classes. */
    public static java.util.function.Predicate<Entity> LOCAL_SELF = entity -> false;

    /** True while this class is moving an entity itself. */
    public static boolean internalMove() { return INTERNAL_MOVE.get(); }

    /**
     * This is a small gap kept between a body and the shell so that a corrected position does not
     * sit exactly on the wall.
     */
    private static final double WALL_CLEARANCE = 0.02;
    /** Squared distance from the requested position under which a correction only cancels inward
     *  velocity instead of knocking back. */
    private static final double INWARD_STEP_SQR = 0.0025;
    /** Client-side steps larger than this (squared) are not predicted. */
    private static final double CLIENT_MAX_STEP_SQR = 2.0 * 2.0;

    /**
     * Keeps entities out of barriers they may not enter. Takes the proposed destination and returns
     * the corrected destination, or null when no Barrier changes it.
     */
    public static Vec3 constrainPosition(Entity entity, Vec3 destination) {
        boolean client = entity.m_9236_().f_46443_;
        // No correction happens during this class's own moves, for non-living entities, or for
        // spell entities.
        if (INTERNAL_MOVE.get() || BARRIERS.isEmpty() || !(entity instanceof LivingEntity living) || isSpellEntity(entity)) return null;
        if (entity instanceof Player player && player.m_5833_()) return null;
        if (client) {
            // The client predicts only for the local player, and only when it is not a passenger
            // or a spectator.
            if (!LOCAL_SELF.test(entity) || entity.m_20159_() || entity.m_5833_()) return null;
        }
        Vec3 landing = destination;
        // proposed keeps the original request, while landing accumulates corrections from each
        // barrier in turn.
        Vec3 proposed = destination;
        // Client prediction only handles small steps.
        if (client && entity.m_20182_().m_82557_(destination) > CLIENT_MAX_STEP_SQR) return null;
        if (!hasNearbyBarrier(entity)) return null;
        double w = entity.m_20205_(), h = entity.m_20206_();
        Vec3 half = new Vec3(w / 2, h / 2, w / 2);
        Vec3 center = new Vec3(0, h * 0.5, 0);
        BarrierEntity aegis = aegisOf(entity);
        java.util.UUID id = entity.m_20148_();
        Level level = entity.m_9236_();
        boolean constrained = false;
        for (BarrierEntity b : BARRIERS) {
            // Owners are never constrained by their own barriers. Membership is only consulted on
            // the server.
            if (!b.active() || b.m_9236_() != level || b.owner(id)) continue;
            boolean member = !client && b.member(id);
            // Open, stationary barriers restrain no one except their members, and those members
            // are only tracked.
            if (!b.sealed() && !b.following() && !member) continue;
            // Members move freely; only record when they leave the barrier.
            if (member) {
                AABB destinationBox = entity.m_20191_().m_82383_(landing.m_82546_(entity.m_20182_()));
                if (!b.intersects(destinationBox)) b.markExited(entity);
                continue;
            }
            double reach = b.radius() + Math.max(w, h) + 4;
            // This skips barriers whose centre is farther than radius plus body size plus 4
            // blocks. Example: radius 5 with a 1.8-tall body gives a reach of 10.8.
            if (entity.m_20182_().m_82557_(b.m_20182_()) > reach * reach) continue;
            // The client never restrains an entity already inside the barrier.
            if (client && b.contains(entity.m_20182_().m_82549_(center))) continue;
            boolean dynamic = b.following();
            double aegisRadius = aegis != null ? aegis.radius() : 0.0;
            Vec3 c = b.m_20182_();
            Vec3 oldLocal = entity.m_20182_().m_82549_(center).m_82546_(c);
            Vec3 newLocal = landing.m_82549_(center).m_82546_(c);
            Vec3 corrected;
            // An entity wearing its own Aegis is treated as a sphere of that Aegis radius, not by
            // its hitbox.
            if (aegisRadius > 0.0) {
                double clearance = aegisRadius + WALL_CLEARANCE;
                if (!b.containsLocal(newLocal, clearance)) {
                    double entry = b.segmentEntryLocal(oldLocal, newLocal, clearance);
                    // A negative entry means the path never reaches the shell. Contact is cleared
                    // and this barrier makes no correction.
                    if (entry < 0.0) { b.clearContact(entity); continue; }
                    // The destination is clipped to the point where the path first touches the
                    // inflated wall.
                    newLocal = oldLocal.m_82549_(newLocal.m_82546_(oldLocal).m_82490_(entry));
                }
                corrected = b.boundaryPosition(c.m_82549_(newLocal), clearance).m_82546_(center);
            } else {
                if (!b.boxOverlapsLocal(newLocal, half, WALL_CLEARANCE)) {
                    double entry = b.segmentEntryBoxLocal(oldLocal, newLocal, half, WALL_CLEARANCE);
                    if (entry < 0.0) { b.clearContact(entity); continue; }
                    newLocal = oldLocal.m_82549_(newLocal.m_82546_(oldLocal).m_82490_(entry));
                }
                Vec3 pushedLocal = b.pushBoxOutsideLocal(newLocal, half, WALL_CLEARANCE);
                // A null push means the box needs no correction from this barrier.
                if (pushedLocal == null) continue;
                corrected = c.m_82549_(pushedLocal).m_82546_(center);
            }
            // The corrected point is moved to a block-free spot if one is nearby, so pushing out
            // cannot embed the entity in terrain.
            corrected = safeLanding(entity, corrected, landing);
            landing = corrected; constrained = true;
            // Outward direction from the barrier centre to the corrected body centre.
            Vec3 dir = corrected.m_82549_(center).m_82546_(c);
            // If the body centre sits exactly at the barrier centre, +X is used as the direction
            // so the normalisation stays defined.
            if (dir.m_82556_() < 1.0e-8) dir = new Vec3(1, 0, 0);
            dir = dir.m_82541_();
            // Creative players are never knocked back; only their inward velocity is removed.
            if (entity instanceof Player player && player.m_7500_()) { cancelInwardVelocity(entity, dir); continue; }
            // The client only cancels inward velocity; knockback is left to the server.
            if (client) { cancelInwardVelocity(entity, dir); continue; }
            if (proposed.m_82557_(corrected) < INWARD_STEP_SQR) { cancelInwardVelocity(entity, dir); continue; }
            if (aegisRadius > 0.0) { cancelInwardVelocity(entity, dir); continue; } // a mover wrapped in its own Aegis is not knocked back
            boolean punched = applyBoundaryKnockback(entity, dir); if (!punched) cancelInwardVelocity(entity, dir);
            Vec3 contact = b.surfacePoint(dir, 0.0);
            // Following barriers, hostile targets and all players trigger retaliation. Other
            // entities are only absorbed.
            if (dynamic || b.hostile(living) || entity instanceof Player) b.retaliateAtBoundary(living, contact);
            else b.absorbOnContact(living, contact);
        }
        return constrained ? landing : null;
    }

    /** Cheap early check whether any applicable Barrier is close enough to matter. */
    private static boolean hasNearbyBarrier(Entity entity) {
        double dimension = Math.max(entity.m_20205_(), entity.m_20206_());
        Vec3 position = entity.m_20182_();
        Level level = entity.m_9236_();
        boolean client = level.f_46443_;
        java.util.UUID id = entity.m_20148_();
        for (BarrierEntity barrier : BARRIERS) {
            if (!barrier.active() || barrier.m_9236_() != level || barrier.owner(id)) continue;
            // On the server, a member of any active barrier forces the full check so that
            // markExited can fire.
            if (!client && barrier.member(id)) return true;
            if (!barrier.sealed() && !barrier.following()) continue;
            double reach = barrier.radius() + dimension + 4.0;
            if (position.m_82557_(barrier.m_20182_()) <= reach * reach) return true;
        }
        return false;
    }

    private static BarrierEntity aegisOf(Entity entity) {
        if (BARRIERS.isEmpty()) return null;
        Level level = entity.m_9236_();
        java.util.UUID id = entity.m_20148_();
        for (BarrierEntity barrier : BARRIERS)
            if (barrier.following() && barrier.active() && barrier.m_9236_() == level && barrier.owner(id)) return barrier;
        return null;
    }

    /**
     * Finds a block-free landing near {@code target}: as is, then at the requested height, then
     * lifted up to three blocks from either. Falls back to {@code target} if all are blocked.
     */
    private static Vec3 safeLanding(Entity entity, Vec3 target, Vec3 requested) {
        if (clearOfBlocks(entity, target)) return target;
        // The second try keeps the corrected X and Z but restores the requested Y, in case the
        // correction moved the entity vertically into blocks.
        Vec3 flat = new Vec3(target.f_82479_, requested.f_82480_, target.f_82481_);
        if (clearOfBlocks(entity, flat)) return flat;
        for (int lift = 1; lift <= 3; lift++) {
            Vec3 candidate = flat.m_82520_(0.0, lift, 0.0);
            if (clearOfBlocks(entity, candidate)) return candidate;
        }
        for (int lift = 1; lift <= 3; lift++) {
            Vec3 candidate = target.m_82520_(0.0, lift, 0.0);
            if (clearOfBlocks(entity, candidate)) return candidate;
        }
        // If every candidate is blocked, the unadjusted target is returned, which may overlap
        // blocks.
        return target;
    }

    private static boolean clearOfBlocks(Entity entity, Vec3 candidate) {
        Vec3 delta = candidate.m_82546_(entity.m_20182_());
        // This tests the entity's current box shifted to the candidate, so it checks block
        // collisions at that spot.
        return entity.m_9236_().m_45756_(entity, entity.m_20191_().m_82383_(delta));
    }

    /** Removes the velocity's inward component, keeping the rest. */
    private static void cancelInwardVelocity(Entity entity, Vec3 dir) {
        Vec3 velocity = entity.m_20184_();
        double inward = velocity.m_82526_(dir);
        // Velocity that is already outward or tangential is left untouched.
        if (inward >= 0.0) return;
        INTERNAL_MOVE.set(true);
        // Subtracting dir times a negative dot product removes only the inward part. Example:
        // velocity (−1,0,0.5) with dir (1,0,0) becomes (0,0,0.5).
        try { entity.m_20256_(velocity.m_82546_(dir.m_82490_(inward))); }
        finally { INTERNAL_MOVE.set(false); }
    }

    /** Admits a living entity teleporting into a foreign barrier; players only if they are members. */
    private static void admitTeleportEntry(Entity entity, Vec3 destination) {
        if (!(entity instanceof LivingEntity living) || isSpellEntity(entity)) return;
        // An entity with its own Aegis is only admitted into following barriers.
        BarrierEntity aegis = aegisOf(entity);
        Vec3 bodyCenter = destination.m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
        for (BarrierEntity barrier : BARRIERS) {
            if (!barrier.active() || barrier.m_9236_() != entity.m_9236_() || barrier.owner(entity)
                    || !barrier.contains(bodyCenter) || barrier.repels(living)) continue;
            // An entity that has already departed this barrier is not re-admitted by teleporting
            // back in.
            if (barrier.departed(living)) continue;
            if (aegis != null && !barrier.following()) continue;
            if (living instanceof Player) { if (barrier.member(living)) barrier.admit(entity); continue; }
            barrier.admit(entity);
        }
    }

    /**
     * Knocks the entity outward from the barrier with a small lift. Creative and spectator players
     * and entities with full knockback resistance are skipped. Returns true when the knockback was
     * applied.
     */
    private static boolean applyBoundaryKnockback(Entity entity, Vec3 fromCenterDirection) {
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;
        if (entity instanceof LivingEntity living) {
            var kb = living.m_21051_(Attributes.f_22278_);
            // Full knockback resistance (1.0 or more) cancels the push; callers then cancel inward
            // velocity instead.
            if (kb != null && kb.m_22135_() >= 1.0) return false;
        }
        INTERNAL_MOVE.set(true);
        try {
            Vec3 dir = new Vec3(fromCenterDirection.f_82479_, 0, fromCenterDirection.f_82481_);
            if (dir.m_82556_() < 1.0e-8) dir = new Vec3(1, 0, 0);
            dir = dir.m_82541_();
            // The push is horizontal at 1.65 with a 0.35 lift. If the contact lies on the upper
            // half of the shell, its vertical component adds extra lift, scaled by 1.65.
            double lift = Math.max(0.0, fromCenterDirection.f_82480_) * 1.65;
            Vec3 push = dir.m_82490_(1.65).m_82520_(0.0, 0.35 + lift, 0.0);
            Vec3 velocity = entity.m_20184_();
            // Existing velocity is damped to a quarter before the push is added. Setting the flag
            // sends the new motion to clients.
            entity.m_20256_(velocity.m_82490_(0.25).m_82549_(push));
            entity.f_19864_ = true;
            return true;
        } finally { INTERNAL_MOVE.set(false); }
    }

    /** Moves the entity to the corrected position; server players with a noticeable drift also get
     *  a queued position confirmation, sent at the end of their tick. */
    public static void applyCorrection(Entity entity, Vec3 driftOrigin, Vec3 corrected) {
        double drift = driftOrigin.m_82557_(corrected);
        // Drift below 0.001 blocks is ignored entirely.
        if (drift < 1.0e-6) return;
        INTERNAL_MOVE.set(true);
        try {
            entity.m_6034_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_);
            // Only drift above 0.01 blocks queues a network confirmation; smaller moves rely on
            // normal sync.
            if (drift > 1.0e-4 && entity instanceof ServerPlayer) PLAYER_CORRECTIONS.put(entity.m_20148_(), corrected);
        } finally { INTERNAL_MOVE.set(false); }
    }

    /** Moves the entity just outside the barrier radially, searching outward and upward for a free
     *  spot, then launches it away. Spectators are left alone. */
    public static void expel(BarrierEntity barrier, LivingEntity entity) {
        if (entity instanceof ServerPlayer player && player.m_5833_()) return;
        Vec3 entityCenter = entity.m_20191_().m_82399_();
        // The direction is flattened to horizontal so that the entity is expelled sideways, never
        // straight up or down.
        Vec3 away = entityCenter.m_82546_(barrier.m_20182_()).m_82542_(1, 0, 1);
        if (away.m_82556_() < 1.0e-8) away = new Vec3(1, 0, 0);
        away = away.m_82541_();
        Vec3 safeCenter = barrier.surfacePoint(away, entity.m_20205_() + 0.75);
        Vec3 horizontal = new Vec3(safeCenter.f_82479_, entity.m_20186_(), safeCenter.f_82481_);
        Vec3 safe = null;
        // The search steps through radial offsets of up to 8 blocks for each lift of up to 32
        // blocks, taking the first free spot. If none is found, the surface point at the current Y
        // is used.
        for (int lift = 0; lift <= 32 && safe == null; lift++) {
            for (int radial = 0; radial <= 8 && safe == null; radial++) {
                Vec3 candidate = horizontal.m_82549_(away.m_82541_().m_82490_(radial)).m_82520_(0, lift, 0);
                Vec3 delta = candidate.m_82546_(entity.m_20182_());
                if (entity.m_9236_().m_45756_(entity, entity.m_20191_().m_82383_(delta))) safe = candidate;
            }
        }
        if (safe != null) horizontal = safe;
        INTERNAL_MOVE.set(true);
        try {
            // Dismounting comes first so the teleport moves the entity itself, not its vehicle.
            entity.m_8127_();
            // Teleport and resend position and equipment to tracking clients.
            entity.m_20324_(horizontal.f_82479_, horizontal.f_82480_, horizontal.f_82481_);
            if (entity instanceof ServerPlayer player)
                player.f_8906_.m_9774_(horizontal.f_82479_, horizontal.f_82480_, horizontal.f_82481_,
                        player.m_146908_(), player.m_146909_());
            if (entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                // Tracking clients are sent a teleport and the full equipment, so the jump shows
                // without interpolation and with correct gear.
                level.m_7726_().m_8394_(entity, new ClientboundTeleportEntityPacket(entity));
                List<com.mojang.datafixers.util.Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
                for (EquipmentSlot slot : EquipmentSlot.values())
                    equipment.add(com.mojang.datafixers.util.Pair.of(slot, entity.m_6844_(slot).m_41777_()));
                level.m_7726_().m_8394_(entity, new ClientboundSetEquipmentPacket(entity.m_19879_(), equipment));
            }
            // The launch is horizontal at 1.8 with a small 0.22 lift, and replaces any previous
            // velocity.
            Vec3 eject = away.m_82541_().m_82490_(1.8).m_82520_(0, 0.22, 0);
            entity.m_20256_(eject);
            entity.f_19864_ = true;
        } finally { INTERNAL_MOVE.set(false); }
    }

    /** True if a Barrier protecting {@code living} absorbs the killing blow. */
    public static boolean absorbKill(LivingEntity living) {
        BarrierEntity barrier = protecting(living);
        return barrier != null && barrier.absorb();
    }

    /**
     * This runs at highest priority so an absorbed hit is cancelled before other listeners react
     * to it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        // Only positive damage on the server is considered.
        if (target.m_9236_().f_46443_ || event.getAmount() <= 0) return;
        BarrierEntity barrier = protecting(target);
        if (barrier == null) return;
        Entity attacker = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        Vec3 impact = event.getSource().m_7270_();
        // A thunder cloud counts as the attacker, and its position counts as the impact point, so
        // the inside/outside test uses the cloud.
        if (direct instanceof ThunderCloudEntity cloud) {
            attacker = cloud;
            impact = new Vec3(cloud.m_20185_(), cloud.m_20186_(), cloud.m_20189_());
        }
        if (barrier.owner(attacker))
            return; // attacks by the barrier's owner are not absorbed
        // The owner is shielded only while inside; anyone else only from attacks from outside.
        if (target.m_20148_().equals(barrier.ownerId())) {
            if (!barrier.ownerInside()) return;
        } else if (!damageFromOutside(barrier, attacker, impact)) {
            return;
        }
        if (target.m_20148_().equals(barrier.ownerId())) barrier.markAttacker(attacker);
        // The stamp is set only when the barrier actually absorbs, so consumeAbsorbedStamp can
        // tell that the hit was eaten.
        if (barrier.absorb(impact)) { lastAbsorbedTarget = target.m_20148_(); event.setCanceled(true); }
    }

    private static boolean damageFromOutside(BarrierEntity barrier, Entity attacker, Vec3 sourcePos) {
        Vec3 at = attacker != null ? attacker.m_20182_() : sourcePos;
        // With no attacker and no source position, damage is treated as coming from outside. The
        // 0.25 value is passed to contains alongside the position.
        return at == null || !barrier.contains(at, 0.25);
    }

    /**
     * A player striking a protected entity from outside the shell hits the Barrier instead;
     * the attack is cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerAttack(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof LivingEntity target) || target.m_9236_().f_46443_) return;
        BarrierEntity barrier = protecting(target);
        if (barrier == null || barrier.owner(event.getEntity())) return;
        // The owner is shielded only while inside; anyone else only from attackers outside.
        if (target.m_20148_().equals(barrier.ownerId())) {
            if (!barrier.ownerInside()) return;
        } else if (barrier.contains(event.getEntity().m_20182_(), 0.25)) return;
        barrier.markAttacker(event.getEntity());
        // The attack is cancelled even if absorb reports no absorption.
        barrier.absorb(event.getEntity().m_20182_());
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTeleport(EntityTeleportEvent event) {
        Vec3 destination = new Vec3(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        // The entity is admitted before the position is constrained. Admission may clear the
        // restriction so that constrainPosition lets the entity in.
        admitTeleportEntry(event.getEntity(), destination);
        Vec3 correction = constrainPosition(event.getEntity(), destination);
        if (correction != null) {
            event.setTargetX(correction.f_82479_);
            event.setTargetY(correction.f_82480_);
            event.setTargetZ(correction.f_82481_);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        // Server side only.
        if (livingEntity.m_9236_().f_46443_ || BARRIERS.isEmpty()) return;
        Vec3 correction = constrainPosition(livingEntity, livingEntity.m_20182_());
        // The drift is measured from the current position, so the queued player correction covers
        // the whole push.
        if (correction != null) BarrierProtection.applyCorrection(livingEntity, livingEntity.m_20182_(), correction);
    }

    /** Sends a queued position correction to the player at the end of its tick. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Vec3 correction = PLAYER_CORRECTIONS.remove(player.m_20148_());
        if (correction == null) return;
        // If the player already ended the tick at the corrected spot, no packet is sent.
        if (player.m_20182_().m_82557_(correction) < 1.0e-4) return;
        INTERNAL_MOVE.set(true);
        try {
            player.f_8906_.m_9774_(correction.f_82479_, correction.f_82480_, correction.f_82481_,
                    player.m_146908_(), player.m_146909_());
        } finally { INTERNAL_MOVE.set(false); }
    }

    /**
     * The owner is resolved through up to four owner hops, so a projectile fired by a spell counts
     * as its caster's.
     */
    private static boolean blocksProjectile(BarrierEntity barrier, Projectile projectile, Vec3 start, Vec3 end) {
        Entity owner = resolveSpellOwner(projectile);
        if (barrier.owner(owner)) return false;
        boolean startsInside = barrier.contains(start);
        boolean endsInside = barrier.contains(end);
        // Members may shoot out of the barrier.
        if (startsInside && !endsInside && owner instanceof LivingEntity && barrier.member(owner)) return false;
        return barrier.crossesWall(start, end, 0.0)
                || startsInside && (!(owner instanceof LivingEntity living) || !barrier.member(living));
    }

    /** Motionless spell entities such as black holes are not treated as projectiles. */
    private static boolean stationarySpellConstruct(Projectile projectile) {
        // Only motionless spell entities qualify; a moving one is still treated as a projectile.
        if (projectile.m_20184_().m_82556_() > 1.0e-8 || !isSpellEntity(projectile)) return false;
        String name = projectile.getClass().getName().toLowerCase(Locale.ROOT);
        return name.contains("black_hole") || name.contains("blackhole") || name.contains("supernova")
                || name.contains("singularity") || name.contains("vortex") || name.contains("gravity")
                || name.startsWith("io.redspace.ironsspellbooks.entity.spells.");
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.START || event.level.f_46443_) return;
        if (BARRIERS.isEmpty()) return;
        if (event.level.m_46467_() % PROJECTILE_SCAN_INTERVAL != 0L) return;
        for (BarrierEntity barrier : BARRIERS) {
            if (barrier.m_9236_() != event.level || !barrier.active()) continue;
            // The search is limited to each barrier's area plus the margin, and only alive
            // projectiles are included.
            for (Projectile projectile : event.level.m_6443_(Projectile.class, barrier.searchArea(PROJECTILE_SCAN_MARGIN),
                    Entity::m_6084_)) {
                // Absorbing may deactivate the barrier during the loop, and the remaining
                // projectiles are then skipped.
                if (!barrier.active()) break;
                if (stationarySpellConstruct(projectile)) continue;
                Vec3 current = projectile.m_20182_();
                Vec3 delta = projectile.m_20184_();
                // Check the step just taken, then the step about to be taken.
                if (projectile.f_19797_ > 1) {
                    Vec3 previous = current.m_82546_(delta);
                    if (blocksProjectile(barrier, projectile, previous, current)) {
                        processProjectileHit(barrier, projectile, previous, current);
                        continue;
                    }
                }
                Vec3 next = current.m_82549_(delta);
                if (blocksProjectile(barrier, projectile, current, next)) {
                    processProjectileHit(barrier, projectile, current, next);
                }
            }
        }
    }

    /**
     * Light waves detonate at the shell. Every other projectile is discarded, and its end point is
     * absorbed.
     */
    private static void processProjectileHit(BarrierEntity barrier, Projectile projectile, Vec3 start, Vec3 end) {
        if (projectile instanceof LightWaveEntity wave) {
            beamStrike(wave, barrier, start, end);
        } else {
            projectile.m_146870_();
            barrier.absorb(end);
        }
    }

    /** Stops a projectile whose next step is blocked by a barrier; returns true if it was stopped. */
    public static boolean interceptProjectile(Projectile projectile) {
        // This runs on the server only and skips projectiles that are already removed. At most one
        // barrier handles each projectile.
        if (projectile.m_9236_().f_46443_ || projectile.m_213877_()) return false;
        if (BARRIERS.isEmpty()) return false;
        if (stationarySpellConstruct(projectile)) return false;
        Vec3 start = projectile.m_20182_();
        Vec3 end = start.m_82549_(projectile.m_20184_());
        for (BarrierEntity barrier : BARRIERS) {
            if (barrier.m_9236_() == projectile.m_9236_() && barrier.active()
                    && blocksProjectile(barrier, projectile, start, end)) {
                processProjectileHit(barrier, projectile, start, end);
                return true;
            }
        }
        return false;
    }

    /** Fraction along start→end where the wave enters the barrier, or -1 if it is not blocked. */
    public static double beamEntry(BarrierEntity barrier, LightWaveEntity wave, Vec3 start, Vec3 end) {
        if (barrier.m_9236_() != wave.m_9236_() || !barrier.active()) return -1.0;
        if (!blocksProjectile(barrier, wave, start, end)) return -1.0;
        Vec3 c = barrier.m_20182_();
        double entry = barrier.segmentEntryLocal(start.m_82546_(c), end.m_82546_(c), 0.25);
        // A blocked wave with no wall crossing (for example, starting inside) is treated as
        // entering at the start.
        return Math.max(0.0, entry);
    }

    public static void beamStrike(LightWaveEntity wave, BarrierEntity barrier, Vec3 start, Vec3 end) {
        if (wave.m_213877_()) return;
        double entry = beamEntry(barrier, wave, start, end);
        // With no entry point, the segment end is used as the hit.
        Vec3 hit = entry < 0.0 ? end : start.m_82549_(end.m_82546_(start).m_82490_(entry));
        barrier.absorbPoints(10, hit, 10);
        XianEvents.detonateLightWave(wave, hit);
        wave.m_146870_();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // This runs at highest priority so that an impact through a barrier is stopped before any
        // other handler applies it.
        if (interceptProjectile(event.getProjectile())) {
            event.setCanceled(true);
        }
    }
}
