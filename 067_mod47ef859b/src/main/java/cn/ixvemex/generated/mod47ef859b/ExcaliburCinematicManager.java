/*
 * Runs a server-side timed cinematic per player: the player is pinned in place while nearby mobs
 * and projectiles are frozen, then a beam phase deals repeated damage, carves a widening canyon,
 * and detonates a spherical crater at the beam's far end. startCast records an
 * ExcaliburCinematicState in a shared map keyed by player UUID, and tickServer advances every
 * entry once per server tick, running each effect only inside its own window of tickAge. Once an
 * entry is finished it stays in the map for a short grace countdown before removal. stopCast,
 * cleanupPlayer and clearAll remove entries early, and each of them restores frozen entities
 * first.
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

public class ExcaliburCinematicManager {

    /**
     * One entry per casting player, kept through the grace period as well. tickServer iterates it
     * while start and stop calls add and remove entries, and the concurrent map lets its
     * iterator's remove() and those calls run without a ConcurrentModificationException.
     */
    private static final Map<UUID, ExcaliburCinematicState> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Shared source for lightning scatter and for the random scorch, magma, glowstone and fire
     * rolls while carving.
     */
    private static final Random RNG = new Random();

    public static final double DEFAULT_BEAM_LENGTH = 148.0D;
    public static final double FREEZE_RADIUS = 240.0D;
    public static final double MIN_BEAM_DAMAGE_RADIUS = 32.0D;
    public static final double MAX_CANYON_HALF_WIDTH = 37.0D;
    public static final int FINAL_CRATER_RADIUS = 48;
    /**
     * 48 + 38 = 86 blocks: the spherical radius around the impact centre in which the final blast
     * damage lands.
     */
    public static final double FINAL_BLAST_DAMAGE_RADIUS = FINAL_CRATER_RADIUS + 38.0D;

    public static final float FINAL_BURST_DAMAGE = 3500.0F;

    /**
     * The configured length is clamped to 110..148, so a config of 200 yields 148 and 50 yields
     * 110.
     */
    public static double effectiveBeamLength() {
        return Mth.clamp(ModConfig.EXCALIBUR_LENGTH.get(), 110.0D, DEFAULT_BEAM_LENGTH);
    }

    /**
     * Takes 32% of the configured damage with a floor of 320. A config of 1000 gives 320 (from the
     * floor), and 2000 gives 640.
     */
    public static float effectivePerHitDamage() {
        return Math.max(320.0F, ModConfig.EXCALIBUR_DAMAGE.get().floatValue() * 0.32F);
    }

    /**
     * Becomes false as soon as the cast is marked finished, even though the entry lingers during
     * the grace countdown.
     */
    public static boolean isCasting(UUID playerId) {
        ExcaliburCinematicState state = ACTIVE.get(playerId);
        return state != null && !state.finished;
    }

    /** 施法期间及结束后的缓冲期内均视为无敌。 */
    public static boolean isInvincible(UUID playerId) {
        // Unlike isCasting, this is still true while a finished entry counts down its grace ticks,
        // because the entry is only removed when graceRemaining reaches zero.
        return ACTIVE.containsKey(playerId);
    }

    /**
     * Refuses to start while the other cinematic reports a cast for this player. Otherwise it
     * snapshots position, yaw and clamped pitch into a new state. Byte 0 tells clients that the
     * cinematic began.
     */
    public static boolean startCast(ServerPlayer player) {
        UUID id = player.getUUID();
        if (RhongomyniadServerHandler.isCinematicCasting(id)) {
            return false;
        }

        Vec3 origin = player.position();
        float yaw = player.getYRot();
        // Pitch is limited to -35..30 degrees, so the beam direction stored in the state can never
        // point steeply up or down.
        float pitch = Mth.clamp(player.getXRot(), -35.0F, 30.0F);
        double beamLength = effectiveBeamLength();

        ExcaliburCinematicState state = new ExcaliburCinematicState(
                id, player.level().dimension(), origin, yaw, pitch, beamLength);
        // put replaces any earlier entry for the same player.
        ACTIVE.put(id, state);

        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.fallDistance = 0.0F;
        player.clearFire();
        RhongomyniadServerHandler.lockHotbarSlot(player);

        // Freezes an initial set right away, instead of waiting for the first tick, so entities
        // cannot move before the first tickServer pass.
        captureAndFreezeEntities(player.serverLevel(), player, state);
        ModNetwork.sendExcaliburCinematicState(player.serverLevel(), state, (byte) 0);
        return true;
    }

    /**
     * Removes the entry and restores the player unconditionally, then unfreezes entities and sends
     * byte 1 (end) only when a cast existed. It returns whether one did.
     */
    public static boolean stopCast(ServerPlayer player) {
        ExcaliburCinematicState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendExcaliburCinematicState(player.serverLevel(), state, (byte) 1);
            return true;
        }
        return false;
    }

    /**
     * Same teardown as stopCast, but it also tolerates a player without a server level and returns
     * nothing.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        ExcaliburCinematicState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null && player.serverLevel() != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendExcaliburCinematicState(player.serverLevel(), state, (byte) 1);
        }
    }

    /**
     * Unfreezes entities through each state's own dimension rather than a player's level, so it
     * also works for casters who are offline. The map is cleared even when server is null.
     */
    public static void clearAll(MinecraftServer server) {
        if (server != null) {
            for (ExcaliburCinematicState state : ACTIVE.values()) {
                ServerLevel level = server.getLevel(state.dimension);
                if (level != null) {
                    unfreezeAllEntities(level, state);
                }
            }
        }
        ACTIVE.clear();
    }

    /**
     * Returns immediately when nothing is active. Each entry then goes through three stages: abort
     * if the caster is gone, count down grace if finished, or otherwise run the timeline for this
     * tickAge and advance it by one.
     */
    public static void tickServer(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, ExcaliburCinematicState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ExcaliburCinematicState> entry = it.next();
            ExcaliburCinematicState state = entry.getValue();

            ServerPlayer player = server.getPlayerList().getPlayer(state.playerId);
            // An offline, dead or dimension-changed caster aborts the cast. Entities are restored
            // in the cast's original dimension, which may differ from where the player is now.
            if (player == null || !player.isAlive() || !player.level().dimension().equals(state.dimension)) {
                ServerLevel dimLevel = server.getLevel(state.dimension);
                if (dimLevel != null) {
                    unfreezeAllEntities(dimLevel, state);
                }
                if (player != null) {
                    player.setNoGravity(false);
                }
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                it.remove();
                continue;
            }

            // During the grace countdown the player is free to move, and only fall damage is
            // suppressed. With 30 grace ticks the entry is removed on the 30th tick after
            // finishing.
            if (state.finished) {
                state.graceRemaining--;
                player.fallDistance = 0.0F;
                if (state.graceRemaining <= 0) {
                    it.remove();
                }
                continue;
            }

            // Reapplied every tick so that knockback, gravity, drowning and fire cannot act on the
            // caster during the cast.
            player.setDeltaMovement(Vec3.ZERO);
            player.setNoGravity(true);
            player.fallDistance = 0.0F;
            player.clearFire();
            player.setAirSupply(player.getMaxAirSupply());
            // Snaps back only after drifting more than 0.2 blocks (0.04 is 0.2 squared), which
            // avoids a teleport packet on every tick.
            if (player.position().distanceToSqr(state.origin) > 0.04D) {
                player.teleportTo(state.origin.x, state.origin.y, state.origin.z);
            }
            player.setYRot(state.yaw);
            player.setYBodyRot(state.yaw);
            player.setYHeadRot(state.yaw);
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            ServerLevel level = player.serverLevel();
            int tick = state.tickAge;
            // Terrain is carved only when the config allows block damage and
            // NoblePhantasmDestruction also permits it for this level.
            boolean damageBlocks = ModConfig.EXCALIBUR_DAMAGE_BLOCKS.get()
                    && NoblePhantasmDestruction.isTerrainDestructionAllowed(level);

            // 光柱出现前持续冻结周围实体，之后统一解冻
            if (tick < 360) {
                // Rescans every 10 ticks so that entities that wander in are also frozen.
                // maintainFrozenEntities pins everything already captured on every tick. At tick
                // 360 or later unfreezeAllEntities runs once, since it sets entitiesUnfrozen.
                if (tick % 10 == 0) {
                    captureAndFreezeEntities(level, player, state);
                }
                maintainFrozenEntities(level, state);
            } else if (!state.entitiesUnfrozen) {
                unfreezeAllEntities(level, state);
            }

            // Every 24 ticks from 84 to 230 gives ticks 84, 108, ..., 228, which is seven visual
            // bolts scattered within ±9 blocks of the origin.
            if (tick >= 84 && tick <= 230
                    && tick % 24 == 0) {
                spawnVisualLightning(level, state.origin.add(
                        (RNG.nextDouble() - 0.5D) * 18.0D, 0.0D, (RNG.nextDouble() - 0.5D) * 18.0D));
            }

            // The beam phase covers ticks 360..536. Damage lands on even ticks, which is 89 hits
            // in total, and each hit uses the current config value.
            if (tick >= 360 && tick <= 536) {
                if (tick % 2 == 0) {
                    float perHit = effectivePerHitDamage();
                    applyBeamDamage(level, player, state, perHit, false);
                }

                // Even ticks 360..468 give stepIndex 0..54, which is exactly the 55 slices, so the
                // canyon reaches full length at tick 468.
                if (damageBlocks && tick <= 468 && (tick % 2) == 0) {
                    int stepIndex = (tick - 360) / 2;
                    carveHolyCanyonSlice(level, state, stepIndex, 55);
                }

                // Bolts march outward along the beam as time passes. At tick 448 with a 148-block
                // beam, frac is 0.5 and the bolt lands 12 + 0.5 × 136 = 80 blocks out.
                if (tick % 10 == 0) {
                    double frac = (tick - 360) / 176.0D;
                    Vec3 boltPos = state.origin.add(state.getBeamDirection().scale(12.0D + frac * (state.beamLength - 12.0D)));
                    spawnVisualLightning(level, boltPos);
                }
            }

            // Fires once. Its own applyBeamDamage and the regular even-tick beam hit both run on
            // tick 436.
            if (tick == 436) {
                applyFinalDetonationDamage(level, player, state);
                Vec3 impactCenter = getImpactCenter(state);
                for (int b = 0; b < 10; b++) {
                    spawnVisualLightning(level, impactCenter.add(
                            (RNG.nextDouble() - 0.5D) * 52.0D, 0.0D, (RNG.nextDouble() - 0.5D) * 52.0D));
                }
            }

            // 弹坑分 44 步由内向外逐层扩张到最终半径
            if (damageBlocks && tick >= 430 && tick < 518 && (tick % 2) == 0) {
                // Step 0..43 grows the shell in radius. For example step 10 gives rIn = 480/44 =
                // 10 and rOut = 528/44 = 12, and step 43 gives 46..48.
                int step = (tick - 430) / 2;
                int rIn = (step * FINAL_CRATER_RADIUS) / 44;
                int rOut = ((step + 1) * FINAL_CRATER_RADIUS) / 44;
                if (rOut > rIn) {
                    carveCraterShell(level, state, rIn, rOut);
                }
            }

            state.tickAge++;
            // Tick 883 ends the cast. The player and entities are released, grace is set to 30
            // ticks, and byte 1 tells clients that it ended.
            if (state.tickAge >= 883) {
                unfreezeAllEntities(level, state);
                state.finished = true;
                state.graceRemaining = 30;
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                player.setNoGravity(false);
                player.setDeltaMovement(Vec3.ZERO);
                ModNetwork.sendExcaliburCinematicState(level, state, (byte) 1);
            }
        }
    }

    /**
     * Half-width grows from base to maxR along the beam, following ratio^0.85. With base 10, maxR
     * = max(37, 28) = 37. At the midpoint, 0.5^0.85 ≈ 0.555 gives about 25 blocks.
     */
    private static double canyonRadiusAt(double distance, double totalLength) {
        double ratio = Mth.clamp(distance / Math.max(1.0D, totalLength), 0.0D, 1.0D);
        double base = Math.max(10.0D, ModConfig.EXCALIBUR_HALF_WIDTH.get());
        double maxR = Math.max(MAX_CANYON_HALF_WIDTH, base + 18.0D);
        return Mth.lerp(Math.pow(ratio, 0.85D), base, maxR);
    }

    /**
     * The beam starts 1.5 blocks above the origin, and the impact point is beamLength along the
     * beam direction from there.
     */
    public static Vec3 getImpactCenter(ExcaliburCinematicState state) {
        Vec3 start = state.origin.add(0.0D, 1.5D, 0.0D);
        return start.add(state.getBeamDirection().scale(state.beamLength));
    }

    /**
     * Captures entities in a cube of ±240 blocks centred 75 blocks down the beam. It records each
     * entity's pose and original NoAi and NoGravity flags once, so later unfreezing can restore
     * them.
     */
    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, ExcaliburCinematicState state) {
        Vec3 center = state.origin.add(state.getBeamDirection().scale(75.0D));
        AABB box = new AABB(center, center).inflate(FREEZE_RADIUS);
        // Players are never frozen. Only living entities and projectiles qualify, and the caster
        // is excluded by the level query.
        List<Entity> nearby = level.getEntities(caster, box, candidate -> candidate.isAlive()
                && !(candidate instanceof Player)
                && (candidate instanceof LivingEntity || candidate instanceof Projectile));

        for (Entity e : nearby) {
            // Skipping entities that are already recorded keeps their first snapshot. Otherwise
            // the rescan would overwrite wasNoAi with the true value that this method set.
            if (state.frozenEntities.containsKey(e.getUUID())) {
                continue;
            }
            boolean wasNoAi = e instanceof Mob mob && mob.isNoAi();
            boolean wasNoGravity = e.isNoGravity();
            float headRot = e instanceof LivingEntity le ? le.getYHeadRot() : e.getYRot();
            state.frozenEntities.put(e.getUUID(), new RhongomyniadCastState.FrozenEntityRecord(
                    e.position(), e.getYRot(), e.getXRot(), headRot, wasNoAi, wasNoGravity));

            if (e instanceof Mob mob) {
                mob.setNoAi(true);
            }
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            // hurtMarked makes the server send the zeroed velocity to clients.
            e.hurtMarked = true;
        }
    }

    /**
     * Entities that are unloaded or dead are skipped, but their records are kept for the later
     * restore. Living entities are reset to their recorded pose and NoAi flag.
     */
    private static void maintainFrozenEntities(ServerLevel level, ExcaliburCinematicState state) {
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            Entity e = level.getEntity(entry.getKey());
            if (e == null || !e.isAlive()) {
                continue;
            }
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            if (e instanceof Mob mob && !mob.isNoAi()) {
                mob.setNoAi(true);
            }
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            // Moves the entity back only when it drifted more than 0.05 blocks (0.0025 is 0.05
            // squared).
            if (e.position().distanceToSqr(rec.pos) > 0.0025D) {
                e.setPos(rec.pos.x, rec.pos.y, rec.pos.z);
            }
            e.setYRot(rec.yRot);
            e.setXRot(rec.xRot);
            if (e instanceof LivingEntity le) {
                le.setYHeadRot(rec.yHeadRot);
                le.setYBodyRot(rec.yRot);
            }
            e.fallDistance = 0.0F;
            e.hurtMarked = true;
        }
    }

    private static void unfreezeAllEntities(ServerLevel level, ExcaliburCinematicState state) {
        // Makes repeated calls cheap. After the first unfreeze the map is empty and the flag is
        // set, so the finish step, stopCast and clearAll do nothing more.
        if (state.entitiesUnfrozen && state.frozenEntities.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            // Entities not currently loaded get their flags back when they are next loaded.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, entry.getKey(), rec.pos, e -> {
                if (e instanceof Mob mob) {
                    mob.setNoAi(rec.wasNoAi);
                }
                e.setNoGravity(rec.wasNoGravity);
            });
        }
        state.frozenEntities.clear();
        state.entitiesUnfrozen = true;
    }

    private static void spawnVisualLightning(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(pos.x, pos.y, pos.z);
            // Visual-only bolts produce the flash and sound but do not damage, ignite or convert
            // anything.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }

    /**
     * Tests each candidate against a capsule around the beam segment. It projects the entity
     * centre onto the beam, clamps the projection to the segment, and compares the perpendicular
     * distance with a radius that follows the canyon width, plus half the entity's width.
     */
    private static void applyBeamDamage(ServerLevel level, ServerPlayer caster, ExcaliburCinematicState state,
                                        float damage, boolean finalBurst) {
        Vec3 start = state.origin.add(0.0D, 1.5D, 0.0D);
        Vec3 dir = state.getBeamDirection();
        Vec3 end = start.add(dir.scale(state.beamLength));
        // The query box must cover the widest radius tested below. It is 49 (normal) or 56 (final
        // burst), plus 4.
        double maxSweep = Math.max(49.0D, finalBurst ? FINAL_CRATER_RADIUS + 8.0D : MIN_BEAM_DAMAGE_RADIUS);
        AABB sweepBox = new AABB(start, end).inflate(maxSweep + 4.0D);

        List<Entity> candidates = level.getEntities(caster, sweepBox, e -> e.isAlive() && e != caster);
        DamageSource magicSource = level.damageSources().indirectMagic(caster, caster);

        for (Entity entity : candidates) {
            Vec3 entityCenter = entity.getBoundingBox().getCenter();
            Vec3 toEntity = entityCenter.subtract(start);
            double along = toEntity.dot(dir);
            // Entities up to 3 blocks behind the start or 20 past the end are still considered.
            // Their distance is then measured from the nearest beam endpoint.
            if (along < -3.0D || along > state.beamLength + 20.0D) {
                continue;
            }
            Vec3 closest = start.add(dir.scale(Mth.clamp(along, 0.0D, state.beamLength)));
            double perpDist = entityCenter.distanceTo(closest);

            // Near the start with base 10, canyonR is 16, so the normal radius is max(32, 16) =
            // 32. The final burst uses max(52, 22) = 52 there.
            double canyonR = canyonRadiusAt(along, state.beamLength) + 6.0D;
            double radius = finalBurst
                    ? Math.max(FINAL_CRATER_RADIUS + 4.0D, canyonR + 6.0D)
                    : Math.max(MIN_BEAM_DAMAGE_RADIUS, canyonR);
            if (perpDist > radius + entity.getBbWidth() * 0.5D) {
                continue;
            }

            if (entity instanceof LivingEntity living) {
                // Clearing the damage cooldown lets a hit every 2 ticks register, because
                // otherwise the usual invulnerability window would absorb most hits.
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, magicSource, damage);
                living.igniteForSeconds(10.0F);
                double push = finalBurst ? 4.8D : 1.6D;
                // Pushes along the beam horizontally and keeps any stronger upward motion already
                // present.
                living.setDeltaMovement(dir.x * push, Math.max(living.getDeltaMovement().y, finalBurst ? 2.0D : 0.55D), dir.z * push);
                living.hurtMarked = true;
            } else if (entity instanceof EnderDragonPart part) {
                part.parentMob.invulnerableTime = 0;
                part.hurt(DamagePenetration.piercing(part, magicSource), damage);
            }
        }
    }

    /**
     * Two damage passes in one tick: a 2400-damage final-burst beam capsule, then 3500 damage to
     * every living entity within 86 blocks of the impact centre.
     */
    private static void applyFinalDetonationDamage(ServerLevel level, ServerPlayer caster, ExcaliburCinematicState state) {
        applyBeamDamage(level, caster, state, 2400.0F, true);

        Vec3 impactCenter = getImpactCenter(state);
        AABB blastBox = new AABB(impactCenter, impactCenter).inflate(FINAL_BLAST_DAMAGE_RADIUS);
        DamageSource magicSource = level.damageSources().indirectMagic(caster, caster);

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, blastBox, e -> e != caster && e.isAlive())) {
            double dist = target.position().distanceTo(impactCenter);
            if (dist <= FINAL_BLAST_DAMAGE_RADIUS) {
                target.invulnerableTime = 0;
                DamagePenetration.hurt(target, magicSource, FINAL_BURST_DAMAGE);
                Vec3 away = target.position().subtract(impactCenter);
                // An entity standing almost exactly on the centre has no usable outward direction,
                // so it is pushed straight up.
                if (away.lengthSqr() < 1.0E-4D) {
                    away = new Vec3(0.0D, 1.0D, 0.0D);
                } else {
                    away = away.normalize();
                }
                target.push(away.x * 5.2D, 2.6D, away.z * 5.2D);
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Carves slice sliceIdx of totalSlices between 5 blocks and beamLength. With L = 148, each
     * slice spans 143/55 = 2.6 blocks, stepD is 1.3, and three cross-sections are cut at dStart,
     * +1.3 and +2.6.
     */
    private static void carveHolyCanyonSlice(ServerLevel level, ExcaliburCinematicState state, int sliceIdx, int totalSlices) {
        Vec3 start = state.origin.add(0.0D, 1.5D, 0.0D);
        Vec3 dir = state.getBeamDirection();
        double maxCarveDist = state.beamLength;

        double dStart = 5.0D + (maxCarveDist - 5.0D) * sliceIdx / totalSlices;
        double dEnd = 5.0D + (maxCarveDist - 5.0D) * (sliceIdx + 1) / totalSlices;

        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos firePos = new BlockPos.MutableBlockPos();

        // The 1.2-block minimum keeps the number of cross-sections small on short slices.
        double stepD = Math.max(1.2D, (dEnd - dStart) * 0.5D);
        for (double d = dStart; d <= dEnd + 0.01D; d += stepD) {
            double rOut = canyonRadiusAt(d, maxCarveDist);
            int rInt = Mth.ceil(rOut);
            double rSq = rOut * rOut;
            Vec3 center = start.add(dir.scale(d));

            int cx = Mth.floor(center.x);
            int cy = Mth.floor(center.y);
            int cz = Mth.floor(center.z);

            for (int dx = -rInt; dx <= rInt; dx++) {
                int dxSq = dx * dx;
                int wx = cx + dx;
                for (int dz = -rInt; dz <= rInt; dz++) {
                    int horizSq = dxSq + dz * dz;
                    if (horizSq > rSq) {
                        continue;
                    }
                    int wz = cz + dz;
                    // Columns in chunks that are not loaded are skipped, so carving never forces
                    // chunk loads.
                    if (!level.hasChunk(wx >> 4, wz >> 4)) {
                        continue;
                    }

                    // Dividing by 1.8 flattens each cross-section vertically. The cut extends 0.72
                    // × maxDy below the centre and maxDy + 6 above it, but never above the surface
                    // or the build limit.
                    int maxDy = (int) Math.sqrt((rSq - horizSq) / 1.8D);
                    int yBot = Math.max(minY, cy - (int) (maxDy * 0.72D));
                    int surfaceTop = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) + 1;
                    int yTop = Math.min(Math.min(maxY, cy + maxDy + 6), surfaceTop);
                    if (yTop < yBot) {
                        continue;
                    }

                    for (int y = yBot; y <= yTop; y++) {
                        mpos.set(wx, y, wz);
                        // 保留施法者脚下的方块
                        if (mpos.distToCenterSqr(state.origin.x, state.origin.y, state.origin.z) < 20.0D) {
                            // distToCenterSqr below 20 spares every block within about 4.5 blocks
                            // of the cast origin.
                            continue;
                        }
                        BlockState bs = level.getBlockState(mpos);
                        if (NoblePhantasmDestruction.canShatter(level, mpos, bs)) {
                            // Flag 18 sends the change to clients while skipping neighbour shape
                            // updates. This keeps mass removal from cascading block updates.
                            level.setBlock(mpos, Blocks.AIR.defaultBlockState(), 18);
                        }
                    }

                    // About 1 in 12 column floors is scorched: 1/6 chance glowstone, 1/6 magma,
                    // and a 1/3 chance of fire on the air above.
                    if (yBot > minY && RNG.nextInt(12) == 0) {
                        mpos.set(wx, yBot - 1, wz);
                        BlockState floor = level.getBlockState(mpos);
                        if (NoblePhantasmDestruction.canScorchFloor(level, mpos, floor)) {
                            int roll = RNG.nextInt(6);
                            if (roll == 0) {
                                level.setBlock(mpos, Blocks.GLOWSTONE.defaultBlockState(), 18);
                            } else if (roll == 1) {
                                level.setBlock(mpos, Blocks.MAGMA_BLOCK.defaultBlockState(), 18);
                            }
                            firePos.set(wx, yBot, wz);
                            if (level.getBlockState(firePos).isAir() && RNG.nextInt(3) == 0) {
                                level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes only blocks whose squared distance from the impact centre lies in innerR²..outerR².
     * Successive calls with growing radii hollow out the sphere in layers.
     */
    private static void carveCraterShell(ServerLevel level, ExcaliburCinematicState state, int innerR, int outerR) {
        Vec3 impact = getImpactCenter(state);
        int cx = Mth.floor(impact.x);
        int cy = Mth.floor(impact.y);
        int cz = Mth.floor(impact.z);
        int innerSq = innerR * innerR;
        int outerSq = outerR * outerR;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos firePos = new BlockPos.MutableBlockPos();

        for (int dx = -outerR; dx <= outerR; dx++) {
            int wx = cx + dx;
            for (int dz = -outerR; dz <= outerR; dz++) {
                int hSq = dx * dx + dz * dz;
                if (hSq > outerSq) {
                    continue;
                }
                int wz = cz + dz;
                if (!level.hasChunk(wx >> 4, wz >> 4)) {
                    continue;
                }

                // Lower half-extent is cut to 0.58 of the span, so the crater is shallower below
                // the impact centre than above it, and is capped at the surface.
                int ySpan = (int) Math.sqrt(outerSq - hSq);
                int yLow = Math.max(minY, cy - (int) (ySpan * 0.58D));
                int surfaceTop = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) + 1;
                int yHigh = Math.min(Math.min(maxY, cy + ySpan), surfaceTop);
                if (yHigh < yLow) {
                    continue;
                }

                for (int y = yLow; y <= yHigh; y++) {
                    int dy = y - cy;
                    int dSq = hSq + dy * dy;
                    if (dSq < innerSq || dSq > outerSq) {
                        continue;
                    }
                    mpos.set(wx, y, wz);
                    if (mpos.distToCenterSqr(state.origin.x, state.origin.y, state.origin.z) < 20.0D) {
                        continue;
                    }
                    BlockState bs = level.getBlockState(mpos);
                    if (NoblePhantasmDestruction.canShatter(level, mpos, bs)) {
                        level.setBlock(mpos, Blocks.AIR.defaultBlockState(), 18);
                    }
                }

                // 仅在弹坑外圈几层留下灼烧痕迹
                if (outerR >= FINAL_CRATER_RADIUS - 8 && yLow > minY && RNG.nextInt(10) == 0) {
                    // The outerR >= 40 test limits scorching to the last steps. There, 1 in 10
                    // columns has its floor checked, with a 1/4 chance of glowstone and 1/3 of
                    // fire above.
                    mpos.set(wx, yLow - 1, wz);
                    BlockState floor = level.getBlockState(mpos);
                    if (NoblePhantasmDestruction.canScorchFloor(level, mpos, floor)) {
                        if (RNG.nextInt(4) == 0) {
                            level.setBlock(mpos, Blocks.GLOWSTONE.defaultBlockState(), 18);
                        }
                        firePos.set(wx, yLow, wz);
                        if (level.getBlockState(firePos).isAir() && RNG.nextInt(3) == 0) {
                            level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 2);
                        }
                    }
                }
            }
        }
    }

}
