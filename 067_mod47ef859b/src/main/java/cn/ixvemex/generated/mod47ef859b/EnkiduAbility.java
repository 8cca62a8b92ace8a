/*
 * Runs one chain-binding cast per player. handleUse starts a Session, or cancels the caster's
 * running one, and keeps it in a map shared by every level under the caster's UUID. tick is called
 * once per ServerLevel and advances only the sessions of that level's dimension, dropping those
 * that report they are done. A session picks a target and spawns up to twelve chains around it.
 * After a wind-up it launches them, pins and damages the target once any chain reports it has
 * arrived, hits again as the bind ends, then releases.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The server side of 天之鎖 Enkidu.
 *
 * <p>Each cast spawns twelve chains around the target (or at anchors in front of the caster when
 * there is none), launches them, binds the target once a chain reaches it, tightens for a second
 * hit, and finally releases. The per-player state machine runs here; the chain entities carry
 * the visuals.</p>
 */
public final class EnkiduAbility {
    /**
     * At most one session per caster UUID. Every level's tick walks this same map, so entries are
     * filtered by dimension there.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private EnkiduAbility() {
    }

    /** Use hook. Using it again while a session runs releases that session. */
    public static void handleUse(net.minecraft.server.level.ServerPlayer player) {
        // Only living, non-spectating players standing in a server level may start or cancel a
        // cast.
        if (player == null || !player.isAlive() || player.isSpectator()
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (RhongomyniadServerHandler.isCinematicCasting(player.getUUID())) {
            return;
        }
        // Removing first makes a second use a toggle: a running session is released and no new
        // cast starts in the same call. The cancelled session is no longer in the map, so tick
        // never advances it again.
        Session running = SESSIONS.remove(player.getUUID());
        if (running != null) {
            running.cancel(level);
            return;
        }
        // A new cast needs the gate tool in hand; cancelling above does not.
        if (!GateOfBabylonAbility.holdsGateTool(player)) {
            return;
        }
        // The constructor draws one random seed from the level. Anchors, scatter positions and
        // every chain spawn share it, so one cast's layout follows from that seed.
        Session session = new Session(player.getUUID(), level.dimension(), level);
        session.open(level, player);
        SESSIONS.put(player.getUUID(), session);
    }

    public static void tick(ServerLevel level) {
        if (SESSIONS.isEmpty()) {
            return;
        }
        // Ids are gathered and removed after the loop, because removing from a HashMap while
        // iterating its values throws ConcurrentModificationException.
        List<UUID> finished = new ArrayList<>();
        for (Session session : SESSIONS.values()) {
            // A session in another dimension waits for its own level's tick.
            if (!session.dimension.equals(level.dimension())) {
                continue;
            }
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(session.playerId);
            // If the caster is offline, dead or spectating, abort releases the chains with no
            // sound and no release phase, and the session is dropped at once.
            if (player == null || !player.isAlive() || player.isSpectator()) {
                session.abort();
                finished.add(session.playerId);
                continue;
            }
            // Session.tick returns false once the release phase has run out.
            if (!session.tick(level, player)) {
                finished.add(session.playerId);
            }
        }
        for (UUID id : finished) {
            SESSIONS.remove(id);
        }
    }

    /**
     * Stays true through every phase, including the 24-tick release, until the session leaves the
     * map.
     */
    public static boolean isActive(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /**
     * Only an Ender Dragon in its DYING phase counts. Every other entity is never dying here, so
     * such a dragon is neither picked as a target nor held.
     */
    private static boolean isDying(LivingEntity target) {
        if (target instanceof EnderDragon dragon) {
            return dragon.getPhaseManager().getCurrentPhase().getPhase()
                    == net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.DYING;
        }
        return false;
    }

    /**
     * One running cast. Phases: 0 wind-up, 1 chains in flight, 2 target bound, 3 releasing.
     */
    private static final class Session {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        /**
         * One seed per cast, reused by anchors, scatterAround and each chain spawn.
         */
        private final long seed;
        private final int count = 12;
        private final List<EnkiduData.Anchor> anchors;
        private final List<EnkiduChainEntity> chains = new ArrayList<>();
        /**
         * Null when open found no target. The chains then fly at the caster's aim point, and phase
         * 1 can only end by timeout or once every chain is gone.
         */
        private UUID targetId;
        private byte phase;
        /**
         * Ticks since the last enter call, counted up at the start of tick.
         */
        private int phaseAge;
        /**
         * Feet position captured at bind time; hold pins the target back to it.
         */
        private Vec3 bindAnchor;

        private Session(UUID playerId, ResourceKey<Level> dimension, ServerLevel level) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.seed = level.random.nextLong();
            this.anchors = EnkiduData.anchors(seed, count);
        }

        private void open(ServerLevel level, ServerPlayer player) {
            LivingEntity target = pickTarget(level, player);
            targetId = target == null ? null : target.getUUID();
            Vec3 casterPos = player.position();
            float yaw = player.getYRot();
            // Chains aim at the target's box centre, or at the gate aim point when there is no
            // target.
            Vec3 aim = target != null ? target.getBoundingBox().getCenter()
                    : GateOfBabylonAbility.aimPoint(level, player);
            List<Vec3> origins = portalOrigins(target, casterPos, yaw);
            // The loop reads origins by index up to count, so both branches of portalOrigins must
            // return at least twelve points.
            for (int index = 0; index < count; index++) {
                Vec3 origin = origins.get(index);
                EnkiduChainEntity chain = EnkiduChainEntity.spawn(
                        level, player, seed, index, origin, aim, target);
                // A failed spawn leaves its slot empty, so chains can hold fewer than twelve
                // entries.
                if (chain != null) {
                    chains.add(chain);
                }
            }
            EnkiduSounds.rippleOpen(level, aim);
            // The friction sound plays at every origin, including one whose chain failed to spawn.
            for (Vec3 origin : origins) {
                EnkiduSounds.friction(level, origin);
            }
        }

        private List<Vec3> portalOrigins(LivingEntity target, Vec3 casterPos, float yaw) {
            if (target == null) {
                List<Vec3> fallback = new ArrayList<>(count);
                for (EnkiduData.Anchor anchor : anchors) {
                    fallback.add(EnkiduData.anchorWorld(casterPos, yaw, anchor));
                }
                return fallback;
            }
            AABB box = target.getBoundingBox();
            // halfWidth is never negative, so the radius always works out to halfWidth + 4.15. A
            // 0.6-wide target gives 0.3 + 4.15 = 4.45; a 16-wide box gives 8 + 4.15 = 12.15.
            double halfWidth = Math.max(box.maxX - box.minX, box.maxZ - box.minZ) * 0.5;
            double radius = Math.max(4.15D, halfWidth + 4.15D);
            // Origins sit 0.3 above the target's feet.
            double floorY = box.minY + 0.30D;
            return EnkiduData.scatterAround(box.getCenter(), radius, floorY, seed, count);
        }

        private boolean tick(ServerLevel level, ServerPlayer player) {
            phaseAge++;
            switch (phase) {
                case 0 -> {
                    // phaseAge is counted up before this check, so the launch fires on the 16th
                    // tick after open, 0.8 s at 20 ticks per second.
                    if (phaseAge >= 16) {
                        for (EnkiduChainEntity chain : chains) {
                            chain.launch();
                        }
                        EnkiduSounds.launch(level, player.position());
                        enter((byte) 1);
                    }
                }
                case 1 -> {
                    LivingEntity target = resolveTarget(level);
                    // A target that has begun dying ends the cast before any bind.
                    if (target != null && isDying(target)) {
                        beginRelease(level, target);
                        break;
                    }
                    boolean bound = false;
                    for (EnkiduChainEntity chain : chains) {
                        // Any chain still alive in state 2 means a chain has reached the target.
                        if (!chain.isRemoved() && chain.chainState() == 2) {
                            bound = true;
                            break;
                        }
                    }
                    if (bound && target != null && target.isAlive() && !isDying(target)) {
                        beginBind(level, target);
                    } else if (phaseAge > 90 || allChainsGone()) {
                        beginRelease(level, target);
                    }
                }
                case 2 -> {
                    LivingEntity target = resolveTarget(level);
                    // The bind lasts only while the target is found in this level, alive and not
                    // dying.
                    if (target == null || !target.isAlive() || isDying(target)) {
                        beginRelease(level, target);
                        break;
                    }
                    hold(level, target);
                    // The tightening hit fires once, 46 ticks into the bind, as the bind then
                    // releases.
                    if (phaseAge >= 46) {
                        // The whole bind deals 14 on contact plus 40 here, 54 before whatever
                        // DamagePenetration applies.
                        tighten(level, target);
                        beginRelease(level, target);
                    }
                }
                case 3 -> {
                    // Release lasts 24 ticks. Returning false then makes EnkiduAbility.tick drop
                    // the session.
                    if (phaseAge >= 24) {
                        return false;
                    }
                }
                default -> {
                    // enter is only called with 0 to 3, so this branch only ends a session whose
                    // phase is out of range.
                    return false;
                }
            }
            return true;
        }

        private void enter(byte next) {
            phase = next;
            phaseAge = 0;
        }

        private void beginBind(ServerLevel level, LivingEntity target) {
            bindAnchor = target.position();
            enter((byte) 2);
            // The contact hit is dealt after the switch to phase 2, so the same tick cannot bind
            // twice.
            EnkiduSounds.bindChain(level, target.position());
            // First hit on contact, before the tightening hit later in the bind.
            hurt(level, target, 14.0F);
        }

        private void hold(ServerLevel level, LivingEntity target) {
            if (bindAnchor == null) {
                bindAnchor = target.position();
            }
            // Zeroing velocity and setting hurtMarked each tick makes the server resend the
            // stopped motion, so knockback and gravity do not carry the target off.
            target.setDeltaMovement(Vec3.ZERO);
            target.hurtMarked = true;
            target.fallDistance = 0.0F;
            // 0.0016 is 0.04 squared, so the target is teleported back only after drifting more
            // than 0.04 blocks.
            if (target.position().distanceToSqr(bindAnchor) > 0.0016D) {
                target.teleportTo(bindAnchor.x, bindAnchor.y, bindAnchor.z);
            }
            // A bound mob drops its path and its attack target every tick.
            if (target instanceof Mob mob) {
                mob.getNavigation().stop();
                mob.setTarget(null);
            }
            // Short effects refreshed every tick, so they lapse soon after the bind ends.
            target.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, 10, 250, false, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 10, 6, false, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 10, 6, false, false, false));
        }

        private void tighten(ServerLevel level, LivingEntity target) {
            hurt(level, target, 40.0F);
            Vec3 at = target.getBoundingBox().getCenter();
            EnkiduSounds.tighten(level, at);
            // The particle spread scales with width but never drops below 0.6. A 2-wide target
            // gives 1.2, and a 0.6-wide one gives 0.36, raised to 0.6.
            double spread = Math.max(0.60D, target.getBbWidth() * 0.60D);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 26, spread, spread, spread, 0.28D);
            level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.98F, 0.86F), 1.6F),
                    at.x, at.y, at.z, 40, spread * 0.8D, spread * 0.8D, spread * 0.8D, 0.12D);
            level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.78F, 0.22F), 1.5F),
                    at.x, at.y, at.z, 34, spread * 0.8D, spread * 0.8D, spread * 0.8D, 0.10D);
        }

        /**
         * target may be null here. The release sound then plays only for a living target, and the
         * chains are released either way.
         */
        private void beginRelease(ServerLevel level, LivingEntity target) {
            for (EnkiduChainEntity chain : chains) {
                if (!chain.isRemoved()) {
                    chain.release();
                }
            }
            if (target != null && target.isAlive()) {
                EnkiduSounds.release(level, target.getBoundingBox().getCenter());
            }
            enter((byte) 3);
        }

        private void cancel(ServerLevel level) {
            beginRelease(level, resolveTarget(level));
        }

        /**
         * Unlike cancel, this leaves the phase unchanged and plays no sound. The caller drops the
         * session right afterwards.
         */
        private void abort() {
            for (EnkiduChainEntity chain : chains) {
                if (!chain.isRemoved()) {
                    chain.release();
                }
            }
        }

        private boolean allChainsGone() {
            for (EnkiduChainEntity chain : chains) {
                if (!chain.isRemoved()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The target is looked up by UUID in this level on every tick. It resolves to null once
         * the target is gone from this level or is not living.
         */
        private LivingEntity resolveTarget(ServerLevel level) {
            if (targetId == null) {
                return null;
            }
            Entity found = level.getEntity(targetId);
            return found instanceof LivingEntity living ? living : null;
        }

        private void hurt(ServerLevel level, LivingEntity target, float amount) {
            // No damage is dealt while the caster is offline. Otherwise the hit counts as the
            // caster's own player attack.
            ServerPlayer caster = level.getServer().getPlayerList().getPlayer(playerId);
            if (caster == null) {
                return;
            }
            DamageSource source = level.damageSources().playerAttack(caster);
            DamagePenetration.hurt(target, source, amount);
        }

        /** The entity the caster is looking at within reach, else the nearest living one to them. */
        private LivingEntity pickTarget(ServerLevel level, ServerPlayer player) {
            // A 48-block ray from the eye; the search box around that segment is widened by 1
            // block.
            Vec3 eye = player.getEyePosition(1.0F);
            Vec3 view = player.getViewVector(1.0F).normalize();
            Vec3 end = eye.add(view.scale(48.0D));
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                    level, player, eye, end, new AABB(eye, end).inflate(1.0D),
                    entity -> isCandidate(player, entity));
            if (hit != null && hit.getEntity() instanceof LivingEntity living) {
                return living;
            }
            // The fallback takes the nearest candidate within 26 blocks by squared distance. On a
            // tie the first one found is kept.
            AABB box = player.getBoundingBox().inflate(26.0D);
            List<LivingEntity> candidates = level.getEntitiesOfClass(
                    LivingEntity.class, box, entity -> isCandidate(player, entity));
            LivingEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            for (LivingEntity candidate : candidates) {
                double distance = candidate.distanceToSqr(player);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
            return best;
        }

        private boolean isCandidate(ServerPlayer player, Entity entity) {
            // Excludes the caster, dead or spectating entities, allies of the caster, a dying
            // dragon and the caster's own tamed animals.
            if (!(entity instanceof LivingEntity living) || living == player) {
                return false;
            }
            if (!living.isAlive() || living.isSpectator() || living.isAlliedTo(player)) {
                return false;
            }
            if (isDying(living)) {
                return false;
            }
            if (living instanceof TamableAnimal tame && tame.isOwnedBy(player)) {
                return false;
            }
            return true;
        }
    }
}
