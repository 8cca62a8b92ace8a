/*
 * Runs each player's Rhongomyniad cast as a fixed tick timeline held in a UUID-keyed map of cast
 * states. startCast records the caster's origin, yaw and clamped pitch and freezes nearby
 * non-player mobs and projectiles. tickServer then advances every cast once per server tick: it
 * pins the caster, keeps entities frozen until tick 1030, opens a sky shaft at 324, strikes visual
 * lightning, deals beam damage and carves the tunnel from 1030, detonates at 1146 and carves the
 * crater from 1140. At tick 1182 it releases the caster and keeps the entry for a 30-tick grace
 * period. stopCast, cleanupPlayer, clearAll and the abort path in tickServer restore frozen
 * entities' recorded flags.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Owns every active Rhongomyniad cast on the server: entity time-stop, beam
 * damage, lightning, the final detonation, and progressive block carving
 * (piercing beam plus the impact crater).
 *
 * Block carving is gated by the {@code griefingEnabled} toggle and additionally
 * through {@link NoblePhantasmDestruction}.
 */
public class RhongomyniadManager {

    /**
     * Entries stay here after a cast finishes, until its grace countdown ends, so isInvincible
     * still reports true during that window. tickServer removes entries through the map's own
     * iterator.
     */
    private static final Map<UUID, RhongomyniadCastState> ACTIVE_CASTS = new ConcurrentHashMap<>();
    /**
     * Shared random source for lightning scatter and the floor scorch and fire rolls during
     * carving.
     */
    private static final Random RNG = new Random();

    /**
     * volatile, so a change from another thread is seen by the next tick's allowTerrain check; a
     * change mid-cast stops or resumes carving at once.
     */
    private static volatile boolean griefingEnabled = true;

    public static boolean isGriefingEnabled() { return griefingEnabled; }
    public static void setGriefingEnabled(boolean enabled) { griefingEnabled = enabled; }

    /**
     * Every cast gets this length in startCast; damage, carving, impact point and lightning
     * spacing all scale from it.
     */
    public static final double DEFAULT_BEAM_LENGTH = 155.0;
    /**
     * Half-side of a cube, not a sphere radius: the freeze box is 460 blocks wide, centred 70
     * blocks along the beam.
     */
    public static final double FREEZE_RADIUS = 230.0;
    /**
     * Perpendicular reach of the repeating beam hits; the final burst uses 46 instead.
     */
    public static final double BEAM_DAMAGE_RADIUS = 32.0;
    /**
     * Only the sky shaft reads this, as a squared-distance limit on the dx/dz offsets, so the
     * shaft radius is about 4.24 blocks.
     */
    public static final int BEAM_CARVE_RADIUS = 18;
    public static final int FINAL_CRATER_RADIUS = 42;
    /**
     * Serves both as the blast AABB half-size and as the spherical distance cutoff, so box corners
     * are excluded.
     */
    public static final double FINAL_BLAST_DAMAGE_RADIUS = 72.0;

    // ── Query / start / stop ────────────────────────────────────────────────

    public static boolean isCasting(UUID playerId) {
        RhongomyniadCastState state = ACTIVE_CASTS.get(playerId);
        // A finished cast in its grace period still has an entry but is no longer casting.
        return state != null && !state.finished;
    }

    /**
     * Reports whether the given player should currently take no damage: true for
     * the whole cast, including the grace period after it has finished.
     */
    public static boolean isInvincible(UUID playerId) {
        // True from startCast until the entry is removed, which includes the 30-tick grace after
        // finishing.
        return ACTIVE_CASTS.containsKey(playerId);
    }

    /** Begins a cast for the given player. Returns false if the player is already cinematic casting. */
    public static boolean startCast(ServerPlayer player) {
        UUID id = player.getUUID();
        // Casts are refused while the handler reports a cinematic cast; no other precondition is
        // checked here.
        if (RhongomyniadServerHandler.isCinematicCasting(id)) return false;
        Vec3 origin = player.position();
        float yaw = player.getYRot();
        // Negative pitch looks up in this game, so the beam can aim at most 50 degrees up and 40
        // down; a player looking straight down (90) fires at 40.
        float pitch = Mth.clamp(player.getXRot(), -50.0F, 40.0F);
        double beamLength = DEFAULT_BEAM_LENGTH;
        // Origin, yaw and pitch are fixed here for the whole cast; the beam direction is later
        // read back from this state.
        RhongomyniadCastState state = new RhongomyniadCastState(
                id, player.level().dimension(), origin, yaw, pitch, beamLength);
        ACTIVE_CASTS.put(id, state);
        // Zeroed velocity and no gravity leave the caster hanging at the origin; tickServer
        // reapplies these every tick.
        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.fallDistance = 0.0F;
        player.clearFire();
        RhongomyniadServerHandler.lockHotbarSlot(player);
        // Freezes immediately instead of waiting for tick 0; the repeat scan at tick 0 skips
        // entities already recorded.
        captureAndFreezeEntities(player.serverLevel(), player, state);
        // Code 0 goes out when a cast starts, and code 1 on every stop, cleanup and finish path.
        ModNetwork.sendRhongomyniadState(player.serverLevel(), state, (byte) 0);
        return true;
    }

    public static boolean stopCast(ServerPlayer player) {
        // Gravity and the hotbar lock are reset even when no cast existed, so this is a harmless
        // call for an idle player.
        RhongomyniadCastState state = ACTIVE_CASTS.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendRhongomyniadState(player.serverLevel(), state, (byte) 1);
            return true;
        }
        // False tells the caller no cast was active.
        return false;
    }

    /** Tears down any cast for the given player. */
    public static void cleanupPlayer(ServerPlayer player) {
        // Same teardown as stopCast, except that entity restore and the client update are also
        // skipped when the player has no server level.
        RhongomyniadCastState state = ACTIVE_CASTS.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null && player.serverLevel() != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendRhongomyniadState(player.serverLevel(), state, (byte) 1);
        }
    }

    /**
     * Meant for server-wide reset: it restores entities in each cast's own dimension, skips casts
     * whose level is gone, then drops every entry even when server is null.
     */
    public static void clearAll(MinecraftServer server) {
        if (server != null) {
            for (RhongomyniadCastState state : ACTIVE_CASTS.values()) {
                ServerLevel level = server.getLevel(state.dimension);
                if (level != null) {
                    unfreezeAllEntities(level, state);
                }
            }
        }
        ACTIVE_CASTS.clear();
    }

    // ── Per-tick driver ─────────────────────────────────────────────────────

    public static void tickServer(MinecraftServer server) {
        // Cheap exit on ticks with no casts.
        if (ACTIVE_CASTS.isEmpty()) return;
        // An explicit iterator lets entries be removed mid-loop through it.remove().
        Iterator<Map.Entry<UUID, RhongomyniadCastState>> it = ACTIVE_CASTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RhongomyniadCastState> entry = it.next();
            RhongomyniadCastState state = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(state.playerId);
            // Abort when the caster is offline, dead or in another dimension; entities are
            // restored in the cast's recorded dimension, not the player's current one.
            if (player == null || !player.isAlive() || !player.level().dimension().equals(state.dimension)) {
                ServerLevel dimLevel = server.getLevel(state.dimension);
                if (dimLevel != null) {
                    unfreezeAllEntities(dimLevel, state);
                }
                if (player != null) player.setNoGravity(false);
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                it.remove();
                continue;
            }

            // Finished casts only count down their grace; resetting fallDistance stops fall damage
            // building up as the caster drops now that gravity is back.
            if (state.finished) {
                state.graceRemaining--;
                player.fallDistance = 0.0F;
                if (state.graceRemaining <= 0) it.remove();
                continue;
            }

            player.setDeltaMovement(Vec3.ZERO);
            player.setNoGravity(true);
            player.fallDistance = 0.0F;
            player.clearFire();
            player.setAirSupply(player.getMaxAirSupply());
            // Hard-lock the caster in place and facing: any residual knockback or
            // control input is snapped back to the cast origin every tick.
            if (player.position().distanceToSqr(state.origin) > 0.04) {
                player.teleportTo(state.origin.x, state.origin.y, state.origin.z);
            }
            // Only yaw is pinned here; pitch stays as stored in the state and is used only for the
            // beam direction.
            player.setYRot(state.yaw);
            player.setYBodyRot(state.yaw);
            player.setYHeadRot(state.yaw);
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            ServerLevel level = player.serverLevel();
            // Read before the increment below, so the first processed tick is 0 and each timeline
            // check sees this tick's value.
            int tick = state.tickAge;

            // ── Entity time-stop maintenance until the beam release ──
            if (tick < 1030) {
                // Rescans every 10 ticks (0 to 1020) to freeze newcomers, and re-pins recorded
                // entities every tick; from 1030 the entitiesUnfrozen flag makes the release run
                // once.
                if (tick % 10 == 0) captureAndFreezeEntities(level, player, state);
                maintainFrozenEntities(level, state);
            } else if (!state.entitiesUnfrozen) {
                unfreezeAllEntities(level, state);
            }

            // ── Sky pillar and visual lightning ──
            boolean allowTerrain = griefingEnabled && NoblePhantasmDestruction.isTerrainDestructionAllowed(level);
            // The shaft is cut once, on exactly this tick.
            if (tick == 324) {
                if (allowTerrain) punchSkyPillarShaft(level, state.origin);
            }
            // Fires on 540, 560, ... 680, so 8 bolts within ±12 blocks of the origin horizontally.
            if (tick >= 540 && tick <= 690 && tick % 20 == 0) {
                spawnVisualLightning(level, state.origin.add((RNG.nextDouble() - 0.5) * 24.0, 0.0, (RNG.nextDouble() - 0.5) * 24.0));
            }

            // ── Main beam damage + carving ───────────────────────────
            if (tick >= 1030 && tick <= 1146) {
                // Even ticks from 1030 to 1146 inclusive give 59 beam hits of 260.
                if (tick % 2 == 0) {
                    applyBeamDamage(level, player, state, 260.0F, false);
                }
                // Stopping at 1138 yields stepIndex 0 to 54, exactly the 55 slices passed in, so
                // the last slice ends at the beam's full length; tick 1030 gives slice 0 and 1138
                // gives slice 54.
                if (allowTerrain && tick <= 1138 && tick % 2 == 0) {
                    int stepIndex = (tick - 1030) / 2;
                    carveBeamSlice(level, state, stepIndex, 55);
                }
                // Fires on 1032, 1040, ... 1144; at 1144 frac is 114/116 ≈ 0.983, so the bolt
                // lands about 12 + 152.4 ≈ 164.4 blocks along the beam from the origin.
                if (tick % 8 == 0) {
                    double frac = (tick - 1030) / 116.0;
                    Vec3 boltPos = state.origin.add(state.getBeamDirection().scale(12.0 + frac * DEFAULT_BEAM_LENGTH));
                    spawnVisualLightning(level, boltPos);
                }
            }

            // 1146 is also an even beam tick, so this tick deals a 260 hit, then the 1500 burst,
            // then the 2500 blast.
            if (tick == 1146) {
                applyFinalDetonationDamage(level, player, state);
                Vec3 impactCenter = getImpactCenter(state);
                // Eight bolts scattered within ±22 blocks of the impact point.
                for (int b = 0; b < 8; b++) {
                    spawnVisualLightning(level, impactCenter.add((RNG.nextDouble() - 0.5) * 44.0, 0.0, (RNG.nextDouble() - 0.5) * 44.0));
                }
            }

            // Ticks 1140 to 1169 give steps 0 to 29, matching the 30 crater slices; this starts
            // after the tunnel's last slice at 1138.
            if (allowTerrain && tick >= 1140 && tick < 1170) {
                int step = tick - 1140;
                carvePiercingPenetrationSlice(level, state, step, 30);
            }

            state.tickAge++;
            // The cast finishes after tick 1181 is processed; entities are normally already
            // released at 1030, so this unfreeze usually returns early.
            if (state.tickAge >= 1182) {
                unfreezeAllEntities(level, state);
                state.finished = true;
                // For these 30 ticks isInvincible stays true while isCasting is false.
                state.graceRemaining = 30;
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                player.setNoGravity(false);
                player.setDeltaMovement(Vec3.ZERO);
                ModNetwork.sendRhongomyniadState(level, state, (byte) 1);
            }
        }
    }

    // ── Entity freeze / unfreeze ─────────────────────────────────────────────

    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, RhongomyniadCastState state) {
        // Centre sits 70 blocks along the beam from the origin, without the 1.5 height offset used
        // for damage.
        Vec3 center = state.origin.add(state.getBeamDirection().scale(70.0));
        AABB box = new AABB(center, center).inflate(FREEZE_RADIUS);
        List<Entity> nearby = level.getEntities(caster, box,
                candidate -> candidate.isAlive()
                        && !(candidate instanceof Player)
                        && (candidate instanceof LivingEntity || candidate instanceof Projectile));
        for (Entity e : nearby) {
            // Skipping recorded entities keeps their first-seen flags; recording again would save
            // the frozen NoAi/NoGravity values as the originals.
            if (state.frozenEntities.containsKey(e.getUUID())) continue;
            // Prior flags are saved so unfreezing restores them instead of forcing AI and gravity
            // back on.
            boolean wasNoAi = e instanceof Mob mob && mob.isNoAi();
            boolean wasNoGravity = e.isNoGravity();
            float headRot = e instanceof LivingEntity le ? le.getYHeadRot() : e.getYRot();
            state.frozenEntities.put(e.getUUID(), new RhongomyniadCastState.FrozenEntityRecord(
                    e.position(), e.getYRot(), e.getXRot(), headRot, wasNoAi, wasNoGravity));
            if (e instanceof Mob mob) mob.setNoAi(true);
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            // hurtMarked makes the server send the zeroed motion to clients.
            e.hurtMarked = true;
        }
    }

    /**
     * Pins every recorded entity to its captured position and rotation each tick; unloaded or dead
     * ones are skipped but kept in the map for the final restore.
     */
    private static void maintainFrozenEntities(ServerLevel level, RhongomyniadCastState state) {
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            Entity e = level.getEntity(entry.getKey());
            if (e == null || !e.isAlive()) continue;
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            // Re-applied each tick in case anything turned the entity's AI back on while frozen.
            if (e instanceof Mob mob && !mob.isNoAi()) mob.setNoAi(true);
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            // 0.0025 is 0.05 blocks squared; only drift beyond that is snapped back.
            if (e.position().distanceToSqr(rec.pos) > 0.0025) {
                e.setPos(rec.pos.x, rec.pos.y, rec.pos.z);
            }
            e.setYRot(rec.yRot);
            e.setXRot(rec.xRot);
            if (e instanceof LivingEntity le) {
                le.setYHeadRot(rec.yHeadRot);
                // Body rotation is pinned to the recorded yaw because no separate body angle is
                // captured.
                le.setYBodyRot(rec.yRot);
            }
            e.fallDistance = 0.0F;
            e.hurtMarked = true;
        }
    }

    private static void unfreezeAllEntities(ServerLevel level, RhongomyniadCastState state) {
        // Returns early only when a release already ran and nothing new was recorded; only flags
        // are restored, never position or velocity.
        if (state.entitiesUnfrozen && state.frozenEntities.isEmpty()) return;
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            // Entities not currently loaded get their flags back when they are next loaded.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, entry.getKey(), rec.pos, e -> {
                if (e instanceof Mob mob) mob.setNoAi(rec.wasNoAi);
                e.setNoGravity(rec.wasNoGravity);
            });
        }
        // Clearing makes any later call a cheap no-op through the guard above.
        state.frozenEntities.clear();
        state.entitiesUnfrozen = true;
    }

    // ── Beam math ────────────────────────────────────────────────────────────

    public static Vec3 getImpactCenter(RhongomyniadCastState state) {
        // Shares the 1.5-block raised start used by beam damage and carving, so the impact sits at
        // the far end of that segment.
        Vec3 start = state.origin.add(0.0, 1.5, 0.0);
        return start.add(state.getBeamDirection().scale(state.beamLength));
    }

    private static void spawnVisualLightning(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(pos.x, pos.y, pos.z);
            // Visual-only bolts start no fires and deal no damage.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }

    /**
     * Hits entities inside a capsule around the beam segment; finalBurst widens it and raises the
     * damage passed in and the knockback.
     */
    private static void applyBeamDamage(ServerLevel level, ServerPlayer caster, RhongomyniadCastState state, float damage, boolean finalBurst) {
        Vec3 start = state.origin.add(0.0, 1.5, 0.0);
        Vec3 dir = state.getBeamDirection();
        Vec3 end = start.add(dir.scale(state.beamLength));
        double radius = finalBurst ? 46.0 : BEAM_DAMAGE_RADIUS;
        // The segment's AABB, padded by radius plus 4, is only a coarse pre-filter for the exact
        // test below.
        AABB sweepBox = new AABB(start, end).inflate(radius + 4.0);
        List<Entity> candidates = level.getEntities(caster, sweepBox, e -> e.isAlive() && e != caster);
        DamageSource magicSource = level.damageSources().indirectMagic(caster, caster);
        for (Entity entity : candidates) {
            Vec3 entityCenter = entity.getBoundingBox().getCenter();
            Vec3 toEntity = entityCenter.subtract(start);
            // Projection onto the beam axis, treating dir as a unit vector, since it is compared
            // with beamLength.
            double along = toEntity.dot(dir);
            // Accepts up to 3 blocks behind the start and 18 past the end; past the end the
            // closest point clamps to the end, so an entity 10 past it and 20 off-axis is about
            // 22.4 away and still hit at radius 32.
            if (along < -3.0 || along > state.beamLength + 18.0) continue;
            Vec3 closest = start.add(dir.scale(Mth.clamp(along, 0.0, state.beamLength)));
            double perpDist = entityCenter.distanceTo(closest);
            // Half the entity's width is added so large mobs are hit when their edge, not their
            // centre, is inside.
            double effectiveRadius = radius + entity.getBbWidth() * 0.5;
            if (perpDist > effectiveRadius) continue;
            if (entity instanceof LivingEntity living) {
                // Clearing the post-hit immunity lets each 2-tick hit land.
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, magicSource, damage);
                living.igniteForSeconds(10.0F);
                double push = finalBurst ? 4.2 : 1.3;
                // Horizontal velocity is replaced by push along the beam; vertical keeps whichever
                // is larger, the current value or 0.45 (1.8 for the burst).
                living.setDeltaMovement(dir.x * push, Math.max(living.getDeltaMovement().y, finalBurst ? 1.8 : 0.45), dir.z * push);
                living.hurtMarked = true;
            } else if (entity instanceof EnderDragonPart part) {
                part.parentMob.invulnerableTime = 0;
                part.hurt(DamagePenetration.piercing(part, magicSource), damage);
            }
        }
    }

    private static void applyFinalDetonationDamage(ServerLevel level, ServerPlayer caster, RhongomyniadCastState state) {
        // Runs one widened 1500 beam burst first, then a spherical 2500 blast around the impact
        // point.
        applyBeamDamage(level, caster, state, 1500.0F, true);
        Vec3 impactCenter = getImpactCenter(state);
        AABB blastBox = new AABB(impactCenter, impactCenter).inflate(FINAL_BLAST_DAMAGE_RADIUS);
        DamageSource magicSource = level.damageSources().indirectMagic(caster, caster);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, blastBox, e -> e != caster && e.isAlive())) {
            double dist = target.position().distanceTo(impactCenter);
            // Distance is measured from the target's feet position to the impact centre.
            if (dist <= FINAL_BLAST_DAMAGE_RADIUS) {
                target.invulnerableTime = 0;
                DamagePenetration.hurt(target, magicSource, 2500.0F);
                Vec3 away = target.position().subtract(impactCenter);
                // Avoids normalizing a zero vector for a target exactly at the centre; it is
                // pushed straight up instead.
                if (away.lengthSqr() < 0.0001) {
                    away = new Vec3(0.0, 1.0, 0.0);
                } else {
                    away = away.normalize();
                }
                // push adds to the current velocity, unlike the beam hit, which replaces it.
                target.push(away.x * 4.5, 2.2, away.z * 4.5);
                target.hurtMarked = true;
            }
        }
    }

    // ── Block carving ────────────────────────────────────────────────────────

    /**
     * Sky pillar: punches a narrow vertical shaft straight up from the caster.
     */
    private static void punchSkyPillarShaft(ServerLevel level, Vec3 origin) {
        BlockPos base = BlockPos.containing(origin);
        // Starts 3 blocks above the caster's block and rises up to 110 blocks, capped at the top
        // buildable layer.
        int maxY = Math.min(level.getMaxBuildHeight() - 1, base.getY() + 110);
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        for (int y = base.getY() + 3; y <= maxY; y++) {
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    // Keeps offsets with dx²+dz² ≤ 18: (3,3) = 18 and (4,1) = 17 are carved, (4,2)
                    // = 20 is not.
                    if (dx * dx + dz * dz > BEAM_CARVE_RADIUS) continue;
                    mpos.set(base.getX() + dx, y, base.getZ() + dz);
                    BlockState bs = level.getBlockState(mpos);
                    if (NoblePhantasmDestruction.canShatter(level, mpos, bs)) {
                        // Flag 18 combines client sync (2) with 16, which skips neighbour shape
                        // updates when the block is cleared.
                        level.setBlock(mpos, Blocks.AIR.defaultBlockState(), 18);
                    }
                }
            }
        }
    }

    /**
     * Carves one slice of the beam tunnel so the hole appears progressively
     * during the beam.
     */
    private static void carveBeamSlice(ServerLevel level, RhongomyniadCastState state, int sliceIdx, int totalSlices) {
        Vec3 start = state.origin.add(0.0, 1.5, 0.0);
        Vec3 dir = state.getBeamDirection();
        // World up is the reference unless the beam is near vertical, where the cross product
        // would collapse; bu and bv then span the beam's cross-section.
        Vec3 ref = Math.abs(dir.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 bu = dir.cross(ref).normalize();
        Vec3 bv = dir.cross(bu).normalize();

        double maxCarveDist = state.beamLength;
        // Splits 4.5 to beamLength into equal slices; with 155 and 55 each is about 2.736 blocks,
        // so slice 0 covers 4.5 to about 7.24.
        double dStart = 4.5 + (maxCarveDist - 4.5) * sliceIdx / totalSlices;
        double dEnd = 4.5 + (maxCarveDist - 4.5) * (sliceIdx + 1) / totalSlices;

        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos firePos = new BlockPos.MutableBlockPos();

        // Samples every 1.5 blocks, with a small epsilon so the slice end is included; adjacent
        // slices may sample a shared boundary twice.
        for (double d = dStart; d <= dEnd + 0.01; d += 1.5) {
            double frac = Mth.clamp(d / Math.max(1.0, maxCarveDist), 0.0, 1.0);
            // Tunnel radius widens from 11 to 16 blocks along the beam; rBound adds room for the
            // 2.4 flange plus a margin.
            double baseR = Mth.lerp(frac, 11.0, 16.0);
            int rBound = Mth.ceil(baseR + 3.2);
            Vec3 center = start.add(dir.scale(d));
            int cx = Mth.floor(center.x);
            int cy = Mth.floor(center.y);
            int cz = Mth.floor(center.z);

            for (int dx = -rBound; dx <= rBound; dx++) {
                int wx = cx + dx;
                for (int dz = -rBound; dz <= rBound; dz++) {
                    int wz = cz + dz;
                    // Columns in unloaded chunks are skipped instead of being loaded.
                    if (!level.hasChunk(wx >> 4, wz >> 4)) continue;

                    // Scanning stops one block above the highest non-air block, since nothing
                    // above it can be carved.
                    int surfaceTop = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) + 1;
                    int yMinScan = Math.max(minY, cy - rBound);
                    int yMaxScan = Math.min(Math.min(maxY, cy + rBound), surfaceTop);
                    if (yMaxScan < yMinScan) continue;

                    boolean carvedAny = false;
                    int lowestCarvedY = yMaxScan + 1;

                    for (int y = yMinScan; y <= yMaxScan; y++) {
                        double vx = wx + 0.5 - center.x;
                        double vy = y + 0.5 - center.y;
                        double vz = wz + 0.5 - center.z;
                        double alongOff = vx * dir.x + vy * dir.y + vz * dir.z;
                        // Only blocks within 1.4 blocks of this sample's cross-section plane
                        // count; with a 1.5 step the slabs roughly touch.
                        if (Math.abs(alongOff) > 1.4) continue;

                        double pu = vx * bu.x + vy * bu.y + vz * bu.z;
                        double pv = vx * bv.x + vy * bv.y + vz * bv.z;
                        double perpR = Math.sqrt(pu * pu + pv * pv);
                        // Angular flange ripple on the tunnel cross-section.
                        double crossAng = Math.atan2(pv, pu);
                        // Adds up to 2.4 blocks of radius in four lobes around the tunnel, slowly
                        // twisting with d: at angle 0 and d 0 the extra is 2.4, at 45 degrees it
                        // is 0.
                        double flangeGroove = Math.pow(Math.abs(Math.cos(2.0 * crossAng - d * 0.04)), 4.0) * 2.4;
                        if (perpR > baseR + flangeGroove) continue;

                        mpos.set(wx, y, wz);
                        // Blocks within about 4.47 blocks of the cast origin are never carved.
                        if (mpos.distToCenterSqr(state.origin.x, state.origin.y, state.origin.z) < 20.0) continue;

                        BlockState bs = level.getBlockState(mpos);
                        if (NoblePhantasmDestruction.canShatter(level, mpos, bs)) {
                            level.setBlock(mpos, Blocks.AIR.defaultBlockState(), 18);
                            carvedAny = true;
                            if (y < lowestCarvedY) lowestCarvedY = y;
                        }
                    }

                    // One carved column in 10 gets its floor scorched if the lowest carved block
                    // is above the bottom of the world.
                    if (carvedAny && lowestCarvedY > minY && RNG.nextInt(10) == 0) {
                        mpos.set(wx, lowestCarvedY - 1, wz);
                        BlockState floor = level.getBlockState(mpos);
                        if (NoblePhantasmDestruction.canScorchFloor(level, mpos, floor)) {
                            // Roll 0 places glowstone and roll 1 magma; rolls 2 to 4 leave the
                            // floor block, yet fire may still be placed.
                            int roll = RNG.nextInt(5);
                            if (roll == 0) {
                                level.setBlock(mpos, Blocks.GLOWSTONE.defaultBlockState(), 18);
                            } else if (roll == 1) {
                                level.setBlock(mpos, Blocks.MAGMA_BLOCK.defaultBlockState(), 18);
                            }
                            firePos.set(wx, lowestCarvedY, wz);
                            if (level.getBlockState(firePos).isAir() && RNG.nextInt(4) == 0) {
                                // Fire goes in the now-empty lowest carved cell, on one in four
                                // scorched columns.
                                level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finale: carves the penetration crater around the impact point — widening
     * up to the impact, then tapering to a needle further along the beam.
     */
    private static void carvePiercingPenetrationSlice(ServerLevel level, RhongomyniadCastState state, int sliceIdx, int totalSlices) {
        // Slices run from 22 blocks before to 68 blocks past the impact along the beam, 3 blocks
        // per slice across the 30 slices.
        Vec3 impact = getImpactCenter(state);
        Vec3 dir = state.getBeamDirection();
        Vec3 ref = Math.abs(dir.y) < 0.94 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 bu = dir.cross(ref).normalize();
        Vec3 bv = dir.cross(bu).normalize();

        double minAlong = -22.0;
        double maxAlong = 68.0;
        double aStart = minAlong + (maxAlong - minAlong) * sliceIdx / totalSlices;
        double aEnd = minAlong + (maxAlong - minAlong) * (sliceIdx + 1) / totalSlices;

        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos firePos = new BlockPos.MutableBlockPos();

        for (double a = aStart; a <= aEnd + 0.01; a += 1.35) {
            double baseR;
            double flangeAmp;
            // Radius profile: it swells from 16.5 to 31 up to the impact, shrinks to 23.5 over the
            // next 14 blocks, then tapers to 1.6 at 68; at a = 41, u = 0.5 gives baseR ≈ 11.6 and
            // flangeAmp 1.9.
            if (a < 0.0) {
                double u = Mth.clamp((a - minAlong) / (0.0 - minAlong), 0.0, 1.0);
                baseR = Mth.lerp(Math.pow(u, 0.72), 16.5, 31.0);
                flangeAmp = Mth.lerp(u, 2.5, 5.2);
            } else if (a < 14.0) {
                double u = a / 14.0;
                baseR = Mth.lerp(u, 31.0, 23.5);
                flangeAmp = Mth.lerp(u, 5.2, 4.0);
            } else {
                double u = Mth.clamp((a - 14.0) / (maxAlong - 14.0), 0.0, 1.0);
                baseR = Mth.lerp(Math.pow(u, 0.88), 23.5, 1.6);
                flangeAmp = (1.0 - u) * 3.8;
            }

            // The bound covers the widest reach, base radius plus flange, with 1.5 blocks of
            // margin.
            int rBound = Mth.ceil(baseR + flangeAmp + 1.5);
            Vec3 center = impact.add(dir.scale(a));
            int cx = Mth.floor(center.x);
            int cy = Mth.floor(center.y);
            int cz = Mth.floor(center.z);

            for (int dx = -rBound; dx <= rBound; dx++) {
                int wx = cx + dx;
                for (int dz = -rBound; dz <= rBound; dz++) {
                    int wz = cz + dz;
                    if (!level.hasChunk(wx >> 4, wz >> 4)) continue;

                    int surfaceTop = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) + 1;
                    int yMinScan = Math.max(minY, cy - rBound);
                    int yMaxScan = Math.min(Math.min(maxY, cy + rBound), surfaceTop);
                    if (yMaxScan < yMinScan) continue;

                    boolean carvedAny = false;
                    int lowestCarvedY = yMaxScan + 1;

                    for (int y = yMinScan; y <= yMaxScan; y++) {
                        double vx = wx + 0.5 - center.x;
                        double vy = y + 0.5 - center.y;
                        double vz = wz + 0.5 - center.z;
                        double alongOff = vx * dir.x + vy * dir.y + vz * dir.z;
                        if (Math.abs(alongOff) > 1.35) continue;

                        double pu = vx * bu.x + vy * bu.y + vz * bu.z;
                        double pv = vx * bv.x + vy * bv.y + vz * bv.z;
                        double perpR = Math.sqrt(pu * pu + pv * pv);
                        double crossAng = Math.atan2(pv, pu);
                        // Four fixed flange lobes, unlike the tunnel's twisting ones, scaled by
                        // this sample's flangeAmp.
                        double flange = Math.pow(Math.abs(Math.cos(2.0 * crossAng)), 4.0) * flangeAmp;
                        if (perpR > baseR + flange) continue;

                        mpos.set(wx, y, wz);
                        // Blocks within 5 blocks of the cast origin are left intact.
                        if (mpos.distToCenterSqr(state.origin.x, state.origin.y, state.origin.z) < 25.0) continue;

                        BlockState bs = level.getBlockState(mpos);
                        if (NoblePhantasmDestruction.canShatter(level, mpos, bs)) {
                            level.setBlock(mpos, Blocks.AIR.defaultBlockState(), 18);
                            carvedAny = true;
                            if (y < lowestCarvedY) lowestCarvedY = y;
                        }
                    }

                    if (carvedAny && lowestCarvedY > minY) {
                        // Past 30 blocks, one carved column in 4 is scorched instead of one in 9;
                        // rolls 0 and 1 give glowstone, 2 gives magma, and 3 to 4 leave the floor
                        // block.
                        boolean deepNeedleZone = a > 30.0;
                        if (deepNeedleZone ? RNG.nextInt(4) == 0 : RNG.nextInt(9) == 0) {
                            mpos.set(wx, lowestCarvedY - 1, wz);
                            BlockState floor = level.getBlockState(mpos);
                            if (NoblePhantasmDestruction.canScorchFloor(level, mpos, floor)) {
                                int roll = RNG.nextInt(5);
                                if (roll <= 1) {
                                    level.setBlock(mpos, Blocks.GLOWSTONE.defaultBlockState(), 18);
                                } else if (roll == 2) {
                                    level.setBlock(mpos, Blocks.MAGMA_BLOCK.defaultBlockState(), 18);
                                }
                                firePos.set(wx, lowestCarvedY, wz);
                                if (level.getBlockState(firePos).isAir() && RNG.nextInt(4) == 0) {
                                    level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 2);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
