/*
 * Runs a timed area attack for each player on the server. startCast builds a BabylonDominionState,
 * freezes mobs and projectiles around the aimed point and stores the state in ACTIVE. tickServer
 * then moves each state forward once per server tick. During a cast the caster is pinned to the
 * origin and yaw, and frozen entities stay still until about 8 seconds. From 8.1 seconds the
 * scheduled shots land in impactOrder, dealing sphere damage and carving small craters. One large
 * cylinder pulse fires at 12.68 seconds, and the cast ends at tick 360. Every ending sends packet
 * code 1, against code 0 at start, and only a normal finish for a non-creative caster sets a
 * cooldown.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.EnderMan;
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
import net.neoforged.neoforge.entity.PartEntity;

public final class BabylonDominionManager {
    /**
     * Keyed by caster UUID. An entry exists from startCast until the cast ends, and each ending
     * path removes it.
     */
    private static final Map<UUID, BabylonDominionState> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Holds the absolute game time at which each player's cooldown ends. COOLDOWN_TICKS of 240
     * gives 12 seconds at 20 ticks per second.
     */
    private static final Map<UUID, Long> COOLDOWN_END = new ConcurrentHashMap<>();
    private static final int COOLDOWN_TICKS = 240;

    /**
     * Half-width of the cube, not sphere, around targetCenter in which entities are frozen at
     * start.
     */
    private static final double FREEZE_RADIUS = 140.0D;
    private static final float CLUSTER_DAMAGE = 92.0F;
    private static final float COLOSSAL_DAMAGE = 260.0F;
    private static final float ZENITH_CLIMAX_DAMAGE = 720.0F;

    /**
     * Block budget for one processArrivingStrikes call, shared by every crater carved in that
     * call.
     */
    private static final int MAX_BLOCKS_PER_TICK = 240;
    /**
     * Flags passed to every setBlock in carveMicroCrater.
     */
    private static final int FAST_CARVE_FLAGS = 50;

    private BabylonDominionManager() {
    }

    /**
     * True only while an entry exists and its finished flag is still false.
     */
    public static boolean isCasting(UUID playerId) {
        BabylonDominionState s = ACTIVE.get(playerId);
        return s != null && !s.finished;
    }

    /**
     * True whenever an entry exists, whatever the finished flag says.
     */
    public static boolean isInvincible(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    /**
     * Returns false for a null, dead or spectating player, during a cinematic cast in
     * RhongomyniadServerHandler, or while on cooldown; otherwise it stores a new state and returns
     * true.
     */
    public static boolean startCast(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        UUID id = player.getUUID();
        if (RhongomyniadServerHandler.isCinematicCasting(id)) {
            return false;
        }

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // Players with instabuild (creative) skip the cooldown check.
        if (!player.getAbilities().instabuild) {
            long cdEnd = COOLDOWN_END.getOrDefault(id, 0L);
            if (now < cdEnd) {
                // Rounds the remaining ticks up to whole seconds, with a minimum of 1. For
                // example, 21 ticks left gives (21 + 19) / 20 = 2 seconds.
                int rem = (int) Math.max(1L, (cdEnd - now + 19L) / 20L);
                player.displayClientMessage(
                        Component.literal("\u00a76\u2726 王之財寶・萬寶全開冷卻中：" + rem + " 秒"), true);
                return false;
            }
        }

        GateOfBabylonAbility.close(level, player);

        Vec3 origin = player.position();
        Vec3 targetCenter = resolveAimTarget(level, player);
        double hdx = targetCenter.x - origin.x;
        double hdz = targetCenter.z - origin.z;
        // Faces from origin toward the target once they are more than 0.5 blocks apart
        // horizontally, with the radian result scaled to degrees. A target straight along +z gives
        // yaw 0, and one along +x gives -90; closer targets keep the player's own yaw.
        float yaw = Math.hypot(hdx, hdz) > 0.5
                ? (float) (Mth.atan2(-hdx, hdz) * 57.2957763671875)
                : player.getYRot();
        float pitch = player.getXRot();

        // The seed feeds the state constructor, which builds the shot list from it.
        long seed = level.random.nextLong();
        BabylonDominionState state = new BabylonDominionState(
                id, level.dimension(), seed, origin, targetCenter, yaw, pitch);
        ACTIVE.put(id, state);

        // Stops motion, fall damage and burning and locks the hotbar slot, all of which
        // restorePlayerPhysics later undoes or resets.
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        player.clearFire();
        RhongomyniadServerHandler.lockHotbarSlot(player);

        // The freeze area is centered on the aimed target, not on the caster.
        captureAndFreezeEntities(level, player, state);

        ModNetwork.sendBabylonDominionState(level, state, (byte) 0);
        return true;
    }

    /**
     * Ends a cast early without setting a cooldown and returns false if none is active. Frozen
     * entities are released only when the cast's level still exists, but the caster's physics are
     * restored either way.
     */
    public static boolean stopCast(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        BabylonDominionState state = ACTIVE.remove(player.getUUID());
        if (state == null) {
            return false;
        }
        state.finished = true;
        ServerLevel level = player.server.getLevel(state.dimension);
        if (level != null) {
            releaseFrozenEntities(level, state);
            ModNetwork.sendBabylonDominionState(level, state, (byte) 1);
        }
        restorePlayerPhysics(player);
        return true;
    }

    /**
     * Besides ending any cast, this drops the player's cooldown entry.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        stopCast(player);
        if (player != null) {
            COOLDOWN_END.remove(player.getUUID());
        }
    }

    /**
     * Ends every cast on the server and wipes all cooldowns. Physics are restored only for casters
     * still found online.
     */
    public static void clearAll(MinecraftServer server) {
        for (BabylonDominionState state : ACTIVE.values()) {
            state.finished = true;
            ServerLevel level = server.getLevel(state.dimension);
            if (level != null) {
                releaseFrozenEntities(level, state);
                ModNetwork.sendBabylonDominionState(level, state, (byte) 1);
            }
            ServerPlayer p = server.getPlayerList().getPlayer(state.playerId);
            if (p != null) {
                restorePlayerPhysics(p);
            }
        }
        ACTIVE.clear();
        COOLDOWN_END.clear();
    }

    /**
     * Grants 60 ticks of Resistance at amplifier 4, hidden as ambient with no particles or icon.
     * hurtMarked flags the zeroed velocity for syncing to the client, and the hotbar lock is
     * released.
     */
    private static void restorePlayerPhysics(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE, 60, 4, true, false, false));
        player.hurtMarked = true;
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
    }

    /**
     * Each tick(level) handles only the states in that level's dimension, so every state advances
     * exactly once per server tick.
     */
    public static void tickServer(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            tick(level);
        }
    }

    private static void tick(ServerLevel level) {
        Iterator<Map.Entry<UUID, BabylonDominionState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            BabylonDominionState state = it.next().getValue();
            if (!state.dimension.equals(level.dimension())) {
                continue;
            }
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(state.playerId);
            // A caster who is offline, dead or in another level ends the cast at once, with no
            // cooldown.
            if (player == null || !player.isAlive() || player.level() != level) {
                state.finished = true;
                releaseFrozenEntities(level, state);
                ModNetwork.sendBabylonDominionState(level, state, (byte) 1);
                if (player != null) {
                    restorePlayerPhysics(player);
                }
                it.remove();
                continue;
            }

            // The tick count goes up before the time is read, so the first tick sees t = 0.05.
            state.tick++;
            double t = state.elapsedSec();

            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
            // Pins the caster to the start position and yaw on every tick; pitch is not forced.
            player.setPos(state.origin.x, state.origin.y, state.origin.z);
            player.setYRot(state.yaw);
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            // t < 8.02 holds through tick 160 (8.0 s). Tick 161 (8.05 s) releases the frozen
            // entities once, guarded by frozenReleased.
            if (t < 8.02) {
                keepEntitiesFrozen(level, state);
            } else if (!state.frozenReleased) {
                state.frozenReleased = true;
                releaseFrozenEntities(level, state);
            }

            // Strikes begin at tick 162, the first tick where t reaches 8.1.
            if (t >= 8.1) {
                processArrivingStrikes(level, player, state, t);
            }
            // Fires once, at tick 254 (12.7 s), the first tick at or past 12.68.
            if (!state.zenithBlastTriggered
                    && t >= 12.68) {
                state.zenithBlastTriggered = true;
                executeZenithClimaxPulse(level, player, state);
            }

            // Tick 360 is 18 seconds after start. The cooldown is written only on this natural
            // finish and only for non-creative casters.
            if (state.tick >= 360) {
                state.finished = true;
                releaseFrozenEntities(level, state);
                if (!player.getAbilities().instabuild) {
                    COOLDOWN_END.put(state.playerId, level.getGameTime() + COOLDOWN_TICKS);
                }
                ModNetwork.sendBabylonDominionState(level, state, (byte) 1);
                restorePlayerPhysics(player);
                it.remove();
            }
        }
    }

    /**
     * impactOrder is walked through nextImpactCursor, which persists across ticks, so each shot is
     * handled once. The loop stops at the first shot due later than t, which relies on impactOrder
     * being sorted by impact time. Every shot already due is handled in the same tick, including
     * any due before 8.1 seconds.
     */
    private static void processArrivingStrikes(
            ServerLevel level,
            ServerPlayer caster,
            BabylonDominionState state,
            double t
    ) {
        int blockBudget = MAX_BLOCKS_PER_TICK;
        // Blocks break only when the config allows it and the level permits terrain destruction.
        boolean allowBlockDamage = ModConfig.DAMAGE_BLOCKS.get()
                && NoblePhantasmDestruction.isTerrainDestructionAllowed(level);

        int impactsThisTick = 0;
        while (state.nextImpactCursor < state.impactOrder.length) {
            int shotIdx = state.impactOrder[state.nextImpactCursor];
            BabylonDominionData.VaultShot shot = state.shots.get(shotIdx);
            if (shot.impactSec() > t) {
                break;
            }
            state.nextImpactCursor++;
            impactsThisTick++;

            int ix = Mth.floor(shot.aimPoint().x);
            int iz = Mth.floor(shot.aimPoint().z);
            double surfaceY = shot.aimPoint().y;
            // Drops the hit onto the top surface only when the column is loaded and its height is
            // above the minimum. Otherwise the shot's own aim height is kept.
            if (level.isLoaded(new BlockPos(ix, level.getMinBuildHeight(), iz))) {
                int topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ix, iz);
                if (topY > level.getMinBuildHeight()) {
                    surfaceY = topY;
                }
            }
            Vec3 hitPos = new Vec3(shot.aimPoint().x, surfaceY, shot.aimPoint().z);

            // Only cluster or colossal shots act here, and colossal wins if both flags are set:
            // radius 8.5, 260 damage, knockback 1.05 and crater radius 4. Clusters get 5.5, 92,
            // 0.65 and radius 2.
            if (shot.majorCluster() || shot.colossal()) {
                double hitRadius = shot.colossal() ? 8.5 : 5.5;
                float dmg = shot.colossal() ? COLOSSAL_DAMAGE : CLUSTER_DAMAGE;
                damageEntitiesInSphere(level, caster, hitPos, hitRadius, dmg, shot.colossal() ? 1.05 : 0.65);
                if (allowBlockDamage && blockBudget > 0) {
                    int craterR = shot.colossal() ? 4 : 2;
                    // Subtracts the blocks actually broken, so later shots in the same tick get
                    // what is left.
                    blockBudget -= carveMicroCrater(level, BlockPos.containing(hitPos), craterR, blockBudget);
                }
            }
        }

        // On every fourth tick with at least one impact, a cylinder of radius 50 and half-height
        // 34 around targetCenter deals 78 damage.
        if (impactsThisTick > 0 && state.tick % 4 == 0) {
            damageEntitiesInCylinder(level, caster, state.targetCenter, 50.0, 34.0, 78.0F, 0.35);
        }
    }

    private static void executeZenithClimaxPulse(
            ServerLevel level,
            ServerPlayer caster,
            BabylonDominionState state
    ) {
        // A single blast: radius 52, half-height 42, 720 damage, knockback 1.35.
        damageEntitiesInCylinder(level, caster, state.targetCenter, 52.0, 42.0, ZENITH_CLIMAX_DAMAGE, 1.35);
    }

    /**
     * The box query narrows the candidates, then each entity's feet position must lie within the
     * true sphere. Dragon parts are checked separately afterward.
     */
    private static void damageEntitiesInSphere(
            ServerLevel level,
            ServerPlayer caster,
            Vec3 center,
            double radius,
            float damage,
            double knockback
    ) {
        AABB box = new AABB(center, center).inflate(radius);
        double rSq = radius * radius;
        List<Entity> hits = level.getEntities(caster, box, e -> canDamage(e, caster));
        for (Entity entity : hits) {
            if (entity.position().distanceToSqr(center) > rSq) {
                continue;
            }
            applyNoblePhantasmDamage(level, caster, entity, center, damage, knockback);
        }
        damageDragonParts(level, caster, box, center, rSq, damage);
    }

    /**
     * The radius test is horizontal only; the vertical reach is limited by the box's half-height.
     */
    private static void damageEntitiesInCylinder(
            ServerLevel level,
            ServerPlayer caster,
            Vec3 center,
            double radius,
            double halfHeight,
            float damage,
            double knockback
    ) {
        AABB box = new AABB(
                center.x - radius, center.y - halfHeight, center.z - radius,
                center.x + radius, center.y + halfHeight, center.z + radius);
        double rSq = radius * radius;
        List<Entity> hits = level.getEntities(caster, box, e -> canDamage(e, caster));
        for (Entity entity : hits) {
            double dx = entity.getX() - center.x;
            double dz = entity.getZ() - center.z;
            if (dx * dx + dz * dz > rSq) {
                continue;
            }
            applyNoblePhantasmDamage(level, caster, entity, center, damage, knockback);
        }
        damageDragonParts(level, caster, box, center, rSq, damage);
    }

    /**
     * Looks for dragons in the box grown by 10 blocks. Each live part within a 3D distance of
     * sqrt(rSq + 64) from center is hit. A cluster's 5.5 radius gives rSq 30.25, so parts up to
     * about 9.7 blocks away are struck.
     */
    private static void damageDragonParts(
            ServerLevel level,
            ServerPlayer caster,
            AABB box,
            Vec3 center,
            double rSq,
            float damage
    ) {
        List<EnderDragon> dragons = level.getEntitiesOfClass(
                EnderDragon.class, box.inflate(10.0), d -> d.isAlive() && !d.isSpectator());
        for (EnderDragon dragon : dragons) {
            for (PartEntity<?> part : dragon.getParts()) {
                if (part == null || !part.isAlive()) {
                    continue;
                }
                if (part.position().distanceToSqr(center) <= rSq + 64.0) {
                    DamageSource src = level.damageSources().playerAttack(caster);
                    part.hurt(DamagePenetration.piercing(part, src), damage);
                }
            }
        }
    }

    /**
     * Endermen take a player-attack source and other targets take magic damage. Clearing
     * invulnerableTime lets several hits in one tick all land. Knockback pushes away from center
     * horizontally at knockback × 0.55 and upward at 0.24 × knockback; colossal hits give 0.5775
     * and 0.252. Targets within 0.1 blocks horizontally get no sideways push.
     */
    private static void applyNoblePhantasmDamage(
            ServerLevel level,
            ServerPlayer caster,
            Entity target,
            Vec3 center,
            float damage,
            double knockback
    ) {
        DamageSource src = target instanceof EnderMan
                ? level.damageSources().playerAttack(caster)
                : level.damageSources().magic();
        if (target instanceof LivingEntity living) {
            living.invulnerableTime = 0;
            DamagePenetration.hurt(living, src, damage);
            Vec3 away = living.position().subtract(center);
            double horiz = Math.hypot(away.x, away.z);
            double kx = horiz > 0.1 ? (away.x / horiz) * knockback * 0.55 : 0.0;
            double kz = horiz > 0.1 ? (away.z / horiz) * knockback * 0.55 : 0.0;
            living.push(kx, 0.24 * knockback, kz);
        } else if (target instanceof EnderDragonPart) {
            target.hurt(DamagePenetration.piercing(target, level.damageSources().playerAttack(caster)), damage);
        }
    }

    /**
     * Excludes the caster, dead or spectating entities, armor stands, ambient creatures, the
     * caster's own tamed animals and creative players. Of the rest, only living entities and
     * dragon parts pass.
     */
    private static boolean canDamage(Entity entity, ServerPlayer caster) {
        if (entity == null || entity == caster || !entity.isAlive() || entity.isSpectator()) {
            return false;
        }
        if (entity instanceof ArmorStand || entity instanceof AmbientCreature) {
            return false;
        }
        if (entity instanceof TamableAnimal tame && caster.getUUID().equals(tame.getOwnerUUID())) {
            return false;
        }
        if (entity instanceof Player p && p.isCreative()) {
            return false;
        }
        return entity instanceof LivingEntity || entity instanceof EnderDragonPart;
    }

    /**
     * Scans layers from dy = radius down to -max(1, radius - 1). Vertical distance is weighted by
     * 1.45, which flattens the bowl, and the scan stops once budget is spent. For radius 2, the
     * top layer is empty (5.8 > 4.35), dy = 1 gives 9 cells, dy = 0 gives 13 and dy = -1 gives 9,
     * so at most 31 blocks. Returns the count broken.
     */
    private static int carveMicroCrater(ServerLevel level, BlockPos center, int radius, int budget) {
        if (budget <= 0) {
            return 0;
        }
        int broken = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int rSq = radius * radius;
        int yDown = Math.max(1, radius - 1);
        int yUp = radius;
        for (int dy = yUp; dy >= -yDown && broken < budget; dy--) {
            for (int dx = -radius; dx <= radius && broken < budget; dx++) {
                for (int dz = -radius; dz <= radius && broken < budget; dz++) {
                    double distSq = dx * dx + dz * dz + dy * dy * 1.45;
                    if (distSq > rSq + 0.35) {
                        continue;
                    }
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    // Skips unloaded positions, positions below the build floor, air, source
                    // fluids and any block that NoblePhantasmDestruction refuses to shatter.
                    if (!level.isLoaded(cursor) || cursor.getY() < level.getMinBuildHeight()) {
                        continue;
                    }
                    BlockState bs = level.getBlockState(cursor);
                    if (bs.isAir() || bs.getFluidState().isSource()) {
                        continue;
                    }
                    if (!NoblePhantasmDestruction.canShatter(level, cursor, bs)) {
                        continue;
                    }
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), FAST_CARVE_FLAGS);
                    broken++;
                }
            }
        }
        return broken;
    }

    /**
     * Casts a 132-block ray from the eye that ignores fluids. A hit keeps its height, and its
     * horizontal distance is clamped to 26–42 along the same bearing, so a hit 100 blocks away
     * lands 42 out. A miss, or a hit under 1 block away horizontally, uses 38 blocks along the
     * flat facing. The point then snaps to the loaded surface height, or falls back to the
     * player's Y.
     */
    private static Vec3 resolveAimTarget(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 flatFwd = BabylonDominionData.horizontalForward(player.getYRot());
        Vec3 end = eye.add(look.scale(132.0));
        BlockHitResult clip = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 candidate;
        if (clip.getType() != HitResult.Type.MISS) {
            Vec3 hit = clip.getLocation();
            double dx = hit.x - player.getX();
            double dz = hit.z - player.getZ();
            double horizDist = Math.hypot(dx, dz);
            if (horizDist < 1.0) {
                candidate = player.position().add(flatFwd.scale(38.0));
            } else {
                double clampedDist = Mth.clamp(horizDist, 26.0, 42.0);
                candidate = new Vec3(
                        player.getX() + (dx / horizDist) * clampedDist,
                        hit.y,
                        player.getZ() + (dz / horizDist) * clampedDist);
            }
        } else {
            candidate = player.position().add(flatFwd.scale(38.0));
        }
        int bx = Mth.floor(candidate.x);
        int bz = Mth.floor(candidate.z);
        if (level.isLoaded(new BlockPos(bx, level.getMinBuildHeight(), bz))) {
            int surfY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
            if (surfY > level.getMinBuildHeight()) {
                return new Vec3(candidate.x, surfY, candidate.z);
            }
        }
        return new Vec3(candidate.x, player.getY(), candidate.z);
    }

    /**
     * Mobs that already have no AI and projectiles that already ignore gravity are skipped and
     * left unrecorded. Release therefore only undoes flags that this cast set itself.
     */
    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, BabylonDominionState state) {
        AABB area = new AABB(state.targetCenter, state.targetCenter).inflate(FREEZE_RADIUS);
        for (Entity e : level.getEntities(caster, area)) {
            if (e instanceof Mob mob && !mob.isNoAi()) {
                mob.setNoAi(true);
                mob.setDeltaMovement(Vec3.ZERO);
                state.frozenMobs.add(mob.getUUID());
            } else if (e instanceof Projectile proj && !proj.isNoGravity()) {
                proj.setNoGravity(true);
                proj.setDeltaMovement(Vec3.ZERO);
                state.frozenNoGravity.add(proj.getUUID());
            }
        }
    }

    /**
     * Zeroes the recorded entities' velocity each tick while frozen. IDs not found in this level,
     * or dead, are skipped.
     */
    private static void keepEntitiesFrozen(ServerLevel level, BabylonDominionState state) {
        for (UUID id : state.frozenMobs) {
            Entity e = level.getEntity(id);
            if (e != null && e.isAlive()) {
                e.setDeltaMovement(Vec3.ZERO);
            }
        }
        for (UUID id : state.frozenNoGravity) {
            Entity e = level.getEntity(id);
            if (e != null && e.isAlive()) {
                e.setDeltaMovement(Vec3.ZERO);
            }
        }
    }

    /**
     * Both sets are emptied after the pass, so the later call at cast end does nothing once the
     * release at 8.05 s has run.
     */
    private static void releaseFrozenEntities(ServerLevel level, BabylonDominionState state) {
        for (UUID id : state.frozenMobs) {
            // Entities are looked up by UUID in this level. Ones not found get their flag back
            // when they are next loaded, and the sets are cleared either way.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, id, null, e -> {
                if (e instanceof Mob mob) {
                    mob.setNoAi(false);
                }
            });
        }
        state.frozenMobs.clear();
        for (UUID id : state.frozenNoGravity) {
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, id, null, e -> e.setNoGravity(false));
        }
        state.frozenNoGravity.clear();
    }
}
