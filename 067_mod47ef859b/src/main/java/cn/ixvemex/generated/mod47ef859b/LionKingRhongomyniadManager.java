/*
 * Runs a timed, per-player cast on the server. startCast stores a state keyed by the player's
 * UUID, pins the caster and freezes nearby non-player living entities and projectiles, and
 * tickServer advances every state by one tick. The tick count picks the phase: freezing until tick
 * 484, visual lightning from 96 to 430, one heavy pillar hit at 484 followed by lighter hits up to
 * 624, and, when block damage is allowed, a crater carved in widening rings. Once TOTAL_TICKS is
 * reached the state is marked finished and kept for a grace period. Every exit path restores
 * frozen entities and gravity.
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side lifecycle manager for Lion King Rhongomyniad.
 * Runs the timed casting sequence, freezes nearby entities, spawns lightning
 * around the caster and the target ground point, carves a conical crater and
 * applies the pillar damage.
 */
public class LionKingRhongomyniadManager {
    /**
     * Keyed by caster UUID. Finished states stay here until their grace ticks run out, which is
     * why isInvincible and isCasting can disagree.
     */
    private static final Map<UUID, LionKingRhongomyniadState> ACTIVE = new ConcurrentHashMap<>();
    private static final Random RNG = new Random();

    // Fallback horizontal distance to the target point
    public static final double DEFAULT_TARGET_DIST = 112.0D;
    /**
     * Half-width of the freeze cube, which is centred on the target point rather than on the
     * caster.
     */
    public static final double FREEZE_RADIUS = 360.0D;

    // Terrain Shatter Parameters
    public static final int CRATER_SURFACE_RADIUS = 102;
    /**
     * Also sets how far below the target the pillar damage box reaches.
     */
    public static final int CRATER_MAX_DEPTH = 96;

    // Shockwave / Pillar Damage Parameters
    public static final double PILLAR_DAMAGE_RADIUS = 116.0D;
    public static final double INITIAL_IMPACT_RADIUS = 172.0D;
    /**
     * Dealt once at tick 484 within INITIAL_IMPACT_RADIUS. The sustained value is dealt every 4
     * ticks within PILLAR_DAMAGE_RADIUS.
     */
    public static final float INITIAL_IMPACT_DAMAGE = 15_000.0F;
    public static final float SUSTAINED_PILLAR_DAMAGE = 2_000.0F;

    /**
     * True only while a state exists and has not reached TOTAL_TICKS.
     */
    public static boolean isCasting(UUID playerId) {
        LionKingRhongomyniadState state = ACTIVE.get(playerId);
        return state != null && !state.finished;
    }

    /**
     * True for the whole life of the entry, including the grace ticks after the cast finishes.
     */
    public static boolean isInvincible(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    /**
     * Returns false only when a cinematic cast is already running for this player. Otherwise it
     * stores a fresh state, pins the caster, freezes entities around the target and broadcasts
     * state code 0.
     */
    public static boolean startCast(ServerPlayer player) {
        UUID id = player.getUUID();
        if (RhongomyniadServerHandler.isCinematicCasting(id)) {
            return false;
        }

        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();
        float yaw = player.getYRot();
        // Only pitch is clamped, to ±35 degrees; yaw is stored as is and later re-applied every
        // tick.
        float pitch = Mth.clamp(player.getXRot(), -35.0F, 35.0F);

        Vec3 targetCenter = computeTargetGroundCenter(level, player, origin, yaw);

        LionKingRhongomyniadState state = new LionKingRhongomyniadState(
                id, level.dimension(), origin, targetCenter, yaw, pitch);
        ACTIVE.put(id, state);

        // Pin the caster in place for the duration of the cast
        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.fallDistance = 0.0F;
        player.clearFire();
        RhongomyniadServerHandler.lockHotbarSlot(player);

        captureAndFreezeEntities(level, player, state);
        ModNetwork.sendLionKingRhongomyniadState(level, state, (byte) 0);
        return true;
    }

    /**
     * Casts a ray from the eye along the look vector for 132 blocks (112 + 20). A block hit counts
     * only if it lies 64 to 132 blocks from the caster horizontally. For example, ground struck 40
     * blocks away is rejected, and the fallback point 112 blocks along the facing is used instead.
     */
    private static Vec3 computeTargetGroundCenter(ServerLevel level, ServerPlayer player, Vec3 origin, float yaw) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 rayEnd = eye.add(look.scale(DEFAULT_TARGET_DIST + 20.0D));

        BlockHitResult hit = level.clip(new ClipContext(
                eye, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        if (hit.getType() == HitResult.Type.BLOCK) {
            Vec3 loc = hit.getLocation();
            double horizDist = Math.hypot(loc.x - origin.x, loc.z - origin.z);
            if (horizDist >= 64.0D && horizDist <= 132.0D) {
                return new Vec3(loc.x, loc.y, loc.z);
            }
        }

        // Fallback: fixed distance along the caster's horizontal facing
        float yawRad = -yaw * Mth.DEG_TO_RAD;
        // Yaw 0 gives yawRad 0, so fx = 0 and fz = 1, and the point lies 112 blocks toward +Z. Yaw
        // 90 gives fx = -1, so the point lies toward -X.
        double fx = Mth.sin(yawRad);
        double fz = Mth.cos(yawRad);
        double tx = origin.x + fx * DEFAULT_TARGET_DIST;
        double tz = origin.z + fz * DEFAULT_TARGET_DIST;

        int surfY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(tx),
                Mth.floor(tz));
        double ty = surfY;
        // The surface height is discarded when the column is empty down to near the world bottom,
        // or when it differs from the caster's Y by more than 64. For example, a caster at y 70
        // with a surface at 150 (a difference of 80) gets ty = 70.
        if (surfY <= level.getMinBuildHeight() + 2 || Math.abs(surfY - origin.y) > 64.0D) {
            ty = origin.y;
        }
        return new Vec3(tx, ty, tz);
    }

    /**
     * Always unlocks the hotbar and restores gravity, even with no state. Returns true, unfreezes
     * and broadcasts code 1 only when a state was removed.
     */
    public static boolean stopCast(ServerPlayer player) {
        LionKingRhongomyniadState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendLionKingRhongomyniadState(player.serverLevel(), state, (byte) 1);
            return true;
        }
        return false;
    }

    /**
     * Same teardown as stopCast without a result, and it also skips the unfreeze when the player
     * has no level.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        LionKingRhongomyniadState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null && player.serverLevel() != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendLionKingRhongomyniadState(player.serverLevel(), state, (byte) 1);
        }
    }

    /**
     * Unfreezes entities only in dimensions whose level is loaded, then empties the map in every
     * case. Player gravity and hotbars are not touched here.
     */
    public static void clearAll(MinecraftServer server) {
        if (server != null) {
            for (LionKingRhongomyniadState state : ACTIVE.values()) {
                ServerLevel level = server.getLevel(state.dimension);
                if (level != null) {
                    unfreezeAllEntities(level, state);
                }
            }
        }
        ACTIVE.clear();
    }

    /**
     * Called once per server tick. Each entry is either aborted, counted down through its grace
     * period, or advanced one cast tick.
     */
    public static void tickServer(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;

        Iterator<Map.Entry<UUID, LionKingRhongomyniadState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, LionKingRhongomyniadState> entry = it.next();
            LionKingRhongomyniadState state = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(state.playerId);

            // If the caster is offline, dead or in another dimension, the cast is dropped without
            // a broadcast. Entities are unfrozen in the cast's own dimension, so they are not left
            // stuck.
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

            // For 40 grace ticks after the cast ends, fall distance keeps being cleared. This way,
            // dropping once gravity returns does not hurt the caster.
            if (state.finished) {
                state.graceRemaining--;
                player.fallDistance = 0.0F;
                if (state.graceRemaining <= 0) {
                    it.remove();
                }
                continue;
            }

            // -----------------------------------------------------------------
            // ACTIVE CASTING TICK LOCKDOWN
            // -----------------------------------------------------------------
            player.setDeltaMovement(Vec3.ZERO);
            player.setNoGravity(true);
            player.fallDistance = 0.0F;
            player.clearFire();
            player.setAirSupply(player.getMaxAirSupply());

            // Snaps the caster back only when drift exceeds 0.2 blocks (0.04 squared), which
            // avoids a teleport on every tick.
            if (player.position().distanceToSqr(state.origin) > 0.04D) {
                player.teleportTo(state.origin.x, state.origin.y, state.origin.z);
            }
            player.setYRot(state.yaw);
            player.setYBodyRot(state.yaw);
            player.setYHeadRot(state.yaw);
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            ServerLevel level = player.serverLevel();
            // Read before the increment at the end of the loop, so the phase checks see ticks 0 to
            // 737.
            int tick = state.tickAge;
            // Blocks are carved only when all three switches allow it; lightning and damage run
            // regardless.
            boolean damageBlocks = RhongomyniadManager.isGriefingEnabled()
                    && ModConfig.EXCALIBUR_DAMAGE_BLOCKS.get()
                    && NoblePhantasmDestruction.isTerrainDestructionAllowed(level);

            // -----------------------------------------------------------------
            // LIGHTNING, DAMAGE AND TERRAIN PHASES
            // -----------------------------------------------------------------
            // 1. Keep nearby entities frozen until the impact
            if (tick < 484) {
                // Rescanning every 10 ticks catches entities that wander into range. Entities
                // already recorded are skipped inside captureAndFreezeEntities.
                if (tick % 10 == 0) {
                    captureAndFreezeEntities(level, player, state);
                }
                maintainFrozenEntities(level, state);
            } else {
                // The flag makes the release at tick 484 happen once, rather than on every later
                // tick.
                if (!state.entitiesUnfrozen) {
                    unfreezeAllEntities(level, state);
                }
            }

            // 2. Periodic lightning around the caster, later around the target
            if (tick >= 96
                    && tick <= 430
                    && (tick % 28 == 0)) {
                // The ticks that fire are the 12 multiples of 28 from 112 to 420. The last three
                // (364, 392, 420) land within ±19 blocks of the target; the rest land within ±10
                // of the caster.
                Vec3 boltAnchor = tick >= 356
                        ? state.targetCenter
                        : state.origin;
                double spread = tick >= 356 ? 38.0D : 20.0D;
                spawnVisualLightning(level, boltAnchor.add((RNG.nextDouble() - 0.5D) * spread, 0.0D, (RNG.nextDouble() - 0.5D) * spread));
            }

            // 3. Dense sustained and initial pillar blasts at the target ground point
            if (tick == 484) {
                // The heavy hit pushes entities outward. It is followed by 18 bolts, spaced 20
                // degrees apart, at random radii of 14 to 62 blocks.
                applyVerticalPillarDamage(level, player, state, INITIAL_IMPACT_DAMAGE, INITIAL_IMPACT_RADIUS, true);
                for (int b = 0; b < 18; b++) {
                    double ang = b * (Math.PI * 2.0D / 18.0D);
                    double r = 14.0D + RNG.nextDouble() * 48.0D;
                    spawnVisualLightning(level, state.targetCenter.add(Math.cos(ang) * r, 0.0D, Math.sin(ang) * r));
                }
            }
            // Ticks 485 to 624 give 35 damage pulses (488, 492, ..., 624) and 12 bolts (492, 504,
            // ..., 624) at random radii of 12 to 70.
            if (tick > 484 && tick <= 624) {
                if (tick % 4 == 0) {
                    applyVerticalPillarDamage(level, player, state, SUSTAINED_PILLAR_DAMAGE, PILLAR_DAMAGE_RADIUS, false);
                }
                if (tick % 12 == 0) {
                    double ang = RNG.nextDouble() * Math.PI * 2.0D;
                    double r = 12.0D + RNG.nextDouble() * 58.0D;
                    spawnVisualLightning(level, state.targetCenter.add(Math.cos(ang) * r, 0.0D, Math.sin(ang) * r));
                }
            }

            // 4. Stepped concentric conical crater terrain sculpting
            if (damageBlocks
                    && tick >= 484
                    && tick < 628
                    && (tick % 2 == 0)) {
                // Even ticks 484 to 626 give steps 0 to 71. Each step covers the ring from
                // step*102/72 to (step+1)*102/72 using integer division: step 0 is 0..1, step 2 is
                // 2..4, step 71 is 100..102. The width per step is about 1.42, so each ring adds
                // at least one block of radius. Boundary distances fall in two neighbouring rings,
                // and that column is simply re-checked.
                int step = (tick - 484) / 2;
                int rIn = (step * CRATER_SURFACE_RADIUS) / 72;
                int rOut = ((step + 1) * CRATER_SURFACE_RADIUS) / 72;
                if (rOut > rIn) {
                    vaporizeConicalCraterShell(level, state, rIn, rOut);
                }
            }

            // Incremented after all phases, so TOTAL_TICKS of 738 means ticks 0 to 737 have been
            // processed when the cast ends.
            state.tickAge++;

            // On completion the state stays in ACTIVE as finished, so isInvincible remains true
            // through the grace period while isCasting turns false.
            if (state.tickAge >= LionKingRhongomyniadState.TOTAL_TICKS) {
                unfreezeAllEntities(level, state);
                state.finished = true;
                state.graceRemaining = LionKingRhongomyniadState.GRACE_TICKS;
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                player.setNoGravity(false);
                player.setDeltaMovement(Vec3.ZERO);
                ModNetwork.sendLionKingRhongomyniadState(level, state, (byte) 1);
            }
        }
    }

    /**
     * Clears every column whose horizontal distance from the target lies in [rIn, rOut]. Each
     * cleared column gets a bottom depth from a conical profile, and its floor block may be
     * replaced with scorched material.
     */
    private static void vaporizeConicalCraterShell(ServerLevel level, LionKingRhongomyniadState state, int rIn, int rOut) {
        int cx = Mth.floor(state.targetCenter.x);
        int cy = Mth.floor(state.targetCenter.y);
        int cz = Mth.floor(state.targetCenter.z);
        int casterX = Mth.floor(state.origin.x);
        int casterZ = Mth.floor(state.origin.z);
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        // Clearing reaches at most 120 blocks above the target point, and never past the build
        // limit.
        int skyClearCap = Math.min(maxY, cy + 120);
        int rInSq = rIn * rIn;
        int rOutSq = rOut * rOut;
        double maxR = CRATER_SURFACE_RADIUS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dx = -rOut; dx <= rOut; dx++) {
            for (int dz = -rOut; dz <= rOut; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq < rInSq || distSq > rOutSq) continue;

                int wx = cx + dx;
                int wz = cz + dz;
                long cDx = wx - casterX;
                long cDz = wz - casterZ;
                // Spare the columns within 10 blocks of the caster
                if (cDx * cDx + cDz * cDz <= 100L) continue;

                // frac is the column's distance as a fraction of the full radius of 102, clamped
                // to 0..1.
                double dist = Math.sqrt(distSq);
                double frac = Mth.clamp(dist / maxR, 0.0D, 1.0D);

                int bottomY;
                // Columns within 55% of the radius (under about 56 blocks) are cleared to the
                // world bottom. Beyond that the depth tapers to a minimum of 4 at the rim. For
                // example, with dist 80, cy 64 and minY -64, frac is 0.784, the profile is about
                // 0.70, and depth is round(128 × 0.70) = 90. That gives bottomY near -26, give or
                // take the noise.
                if (frac < 0.55D) {
                    bottomY = minY;
                } else {
                    double rimFrac = (frac - 0.55D) / 0.45D;
                    double profile = Math.pow(1.0D - rimFrac * rimFrac, 1.12D);
                    // Adds a wavy offset of -3 to 3 blocks so the slope is not perfectly smooth.
                    int noise = (int) Math.round(Math.sin(wx * 0.19D) * Math.cos(wz * 0.19D) * 3.0D);
                    int depth = Math.max(4, (int) Math.round(Math.max(CRATER_MAX_DEPTH, cy - minY) * profile));
                    bottomY = Math.max(minY, cy - depth + noise);
                }

                // Each column is cleared from at least 16 blocks above the target, or from 2 above
                // its own world surface if that is higher, capped by skyClearCap.
                int colTop = Math.min(skyClearCap,
                        Math.max(cy + 16, level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) + 2));

                // Blocks are cleared top-down. Air and blocks that canShatter rejects are skipped.
                // Flag 2 sends the change to clients without notifying neighbouring blocks.
                for (int wy = colTop; wy >= bottomY; wy--) {
                    pos.set(wx, wy, wz);
                    BlockState bs = level.getBlockState(pos);
                    if (bs.isAir() || !NoblePhantasmDestruction.canShatter(level, pos, bs)) {
                        continue;
                    }
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                }

                // Inner columns cleared down to minY have no block beneath their bottom, so only
                // the sloped band can get a scorched floor.
                if (bottomY - 1 >= minY) {
                    pos.set(wx, bottomY - 1, wz);
                    BlockState floor = level.getBlockState(pos);
                    if (NoblePhantasmDestruction.canScorchFloor(level, pos, floor)) {
                        // The material pick comes from the block coordinates rather than RNG, so
                        // the same floor position always gives the same material. Magma is
                        // possible only below frac 0.72 (hash under 16) and crying obsidian only
                        // below frac 0.80 (hash under 24). Otherwise the hash picks obsidian under
                        // 54, blackstone under 82, and basalt for the rest.
                        int hash = Math.abs((wx * 73_856_093) ^ (wz * 19_349_663) ^ ((bottomY - 1) * 83_492_791)) % 100;
                        BlockState charred;
                        if (frac < 0.72D && hash < 16) {
                            charred = Blocks.MAGMA_BLOCK.defaultBlockState();
                        } else if (frac < 0.80D && hash < 24) {
                            charred = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                        } else if (hash < 54) {
                            charred = Blocks.OBSIDIAN.defaultBlockState();
                        } else if (hash < 82) {
                            charred = Blocks.BLACKSTONE.defaultBlockState();
                        } else {
                            charred = Blocks.BASALT.defaultBlockState();
                        }
                        level.setBlock(pos, charred, 2);
                    }
                }
            }
        }
    }

    /**
     * Entities are gathered from a box running from CRATER_MAX_DEPTH + 16 below the target to 160
     * above it. The square box is then narrowed to a circle of the given radius.
     */
    private static void applyVerticalPillarDamage(ServerLevel level, ServerPlayer caster, LionKingRhongomyniadState state,
                                                  float damage, double radius, boolean initialShock) {
        Vec3 c = state.targetCenter;
        AABB box = new AABB(
                c.x - radius,
                c.y - CRATER_MAX_DEPTH - 16.0D,
                c.z - radius,
                c.x + radius,
                c.y + 160.0D,
                c.z + radius);

        List<Entity> targets = level.getEntities(caster, box, e ->
                e.isAlive() && !e.isSpectator() && e != caster && !e.isAlliedTo(caster));

        DamageSource src = level.damageSources().indirectMagic(caster, caster);

        for (Entity entity : targets) {
            double horizDist = Math.hypot(entity.getX() - c.x, entity.getZ() - c.z);
            if (horizDist > radius) continue;

            // The multiplier falls linearly from 1.0 at the centre to 0.55 at the edge. For
            // example, a sustained pulse with radius 116 at 58 blocks gives 1 - 0.225 = 0.775, so
            // 2000 × 0.775 = 1550 damage.
            float falloff = (float) Mth.clamp(1.0D - ((horizDist / radius) * 0.45D), 0.45D, 1.0D);
            float finalDmg = damage * falloff;

            if (entity instanceof LivingEntity living) {
                // Resetting the invulnerability timer lets a pulse every 4 ticks land instead of
                // being absorbed by the window left by the previous hit.
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, src, finalDmg);
                living.igniteForSeconds(8.0F);
                // Apply radial shockwave knockback for the initial splash strike
                if (initialShock && horizDist > 2.0) {
                    // Builds a unit outward direction for the push (2.6 horizontal, 1.2 up).
                    // Entities within 2 blocks are skipped, which avoids dividing by a near-zero
                    // distance. hurtMarked makes the new velocity reach the client.
                    double nx = (entity.getX() - c.x) / horizDist;
                    double nz = (entity.getZ() - c.z) / horizDist;
                    living.push(nx * 2.6D, 1.2D, nz * 2.6D);
                    living.hurtMarked = true;
                }
            } else if (entity instanceof EnderDragonPart part) {
                // Dragon parts are not LivingEntity, so they are hit directly, with a piercing
                // source built around their parent.
                part.hurt(DamagePenetration.piercing(part.parentMob, src), finalDmg);
            }
        }
    }

    /**
     * The cube is centred on the target, extends 360 blocks each way, and excludes players.
     * Original AI and gravity flags are recorded only the first time a UUID is seen. A later
     * rescan would otherwise overwrite them with the frozen values, and unfreezing would then
     * leave mobs stuck.
     */
    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, LionKingRhongomyniadState state) {
        AABB box = new AABB(state.targetCenter, state.targetCenter).inflate(FREEZE_RADIUS);
        List<Entity> nearby = level.getEntities(caster, box, e ->
                e.isAlive() && !(e instanceof Player) && (e instanceof LivingEntity || e instanceof Projectile));

        for (Entity e : nearby) {
            if (state.frozenEntities.containsKey(e.getUUID())) {
                continue;
            }
            boolean wasNoAi = e instanceof Mob mob && mob.isNoAi();
            boolean wasNoGravity = e.isNoGravity();
            float headRot = e instanceof LivingEntity le ? le.getYHeadRot() : e.getYRot();

            state.frozenEntities.put(e.getUUID(), new RhongomyniadCastState.FrozenEntityRecord(
                    e.position(),
                    e.getYRot(),
                    e.getXRot(),
                    headRot,
                    wasNoAi,
                    wasNoGravity));

            if (e instanceof Mob mob) {
                mob.setNoAi(true);
            }
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            e.hurtMarked = true;
        }
    }

    /**
     * Re-applies the freeze every tick to each recorded entity that is loaded and alive. An entity
     * is moved back only if it drifted more than 0.05 blocks, and its recorded rotations are
     * re-applied.
     */
    private static void maintainFrozenEntities(ServerLevel level, LionKingRhongomyniadState state) {
        for (var entry : state.frozenEntities.entrySet()) {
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

    private static void unfreezeAllEntities(ServerLevel level, LionKingRhongomyniadState state) {
        // After one release the map is empty and the flag is set, so repeated calls from the tick
        // loop, stopCast or clearAll do nothing.
        if (state.entitiesUnfrozen && state.frozenEntities.isEmpty()) {
            return;
        }
        for (var entry : state.frozenEntities.entrySet()) {
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            // Entities that have unloaded get their flags back when they are next loaded.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, entry.getKey(), rec.pos, e -> {
                if (e instanceof Mob mob) {
                    mob.setNoAi(rec.wasNoAi);
                }
                e.setNoGravity(rec.wasNoGravity);
            });
        }
        // Emptying the map after queuing the restores stops maintainFrozenEntities from
        // re-freezing anything.
        state.frozenEntities.clear();
        state.entitiesUnfrozen = true;
    }

    /**
     * Visual-only bolts give the effect without the fire and damage of a real strike.
     */
    private static void spawnVisualLightning(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(pos.x, pos.y, pos.z);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }
}
