/*
 * Runs a timed, server-side area strike for each player. startCast picks an aim point, stores a
 * CaladbolgState in ACTIVE and freezes nearby non-player entities. tickServer then advances each
 * active state once per game tick through a fixed schedule: corridor damage, an impact, a
 * detonation, then lingering damage and an optional crater. A cast leaves ACTIVE when it
 * completes, when the caster is lost, or through stopCast, cleanupPlayer or clearAll. On the way
 * out, frozen entities are released, clients are told, and the caster is restored wherever the
 * level and player can still be found. A cooldown, stored as an absolute game time in
 * COOLDOWN_END, is set only when a cast completes normally.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Static-only holder; all mutable state lives in the two concurrent maps keyed by caster UUID, so
 * the class itself is never instantiated.
 */
public final class CaladbolgManager {
    /**
     * Casts in progress by caster UUID. An entry exists from startCast until the cast ends, so
     * isInvincible covers the whole cast.
     */
    private static final Map<UUID, CaladbolgState> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Absolute game time, in ticks, when each player may cast again; a missing entry is read as 0,
     * meaning no cooldown.
     */
    private static final Map<UUID, Long> COOLDOWN_END = new ConcurrentHashMap<>();

    /**
     * Distances in blocks: the fallback aim distance when nothing is hit, the cap for both aim
     * traces, and the horizontal half-width of the freeze box around the path midpoint.
     */
    public static final double DEFAULT_TARGET_DIST = 92.0;
    public static final double MAX_AIM_RANGE = 260.0;
    public static final double FREEZE_RADIUS = 280.0;
    /**
     * Spherical radii checked against each entity's bounding-box centre for the impact and
     * detonation; CRATER_RADIUS is the crater's horizontal radius in whole blocks.
     */
    public static final double IMPACT_RADIUS = 20.0;
    public static final double DETONATION_DAMAGE_RADIUS = 38.0;
    public static final int CRATER_RADIUS = 19;

    /**
     * Raw amounts passed to the damage calls; the corridor uses 70% of PIERCING_DAMAGE, which is
     * 840 per hit.
     */
    public static final float PIERCING_DAMAGE = 1200.0f;
    public static final float DETONATION_DAMAGE = 4800.0f;
    public static final float SUSTAINED_PLASMA_DAMAGE = 420.0f;

    // Block update flags used while carving: notify clients, skip neighbour shape updates and drops.
    private static final int FAST_CARVE_FLAGS = 50;

    private CaladbolgManager() {}

    /**
     * Stricter than isInvincible: the state must exist and must not yet be marked finished.
     */
    public static boolean isCasting(UUID playerId) {
        CaladbolgState s = ACTIVE.get(playerId);
        return s != null && !s.finished;
    }

    public static boolean isInvincible(UUID playerId) { return ACTIVE.containsKey(playerId); }

    /**
     * Measured against the game time of the player's current level; it yields 0 when no cooldown
     * is stored or the cooldown has already passed.
     */
    public static int cooldownRemainingTicks(ServerPlayer player) {
        long end = COOLDOWN_END.getOrDefault(player.getUUID(), 0L);
        return (int) Math.max(0L, end - player.serverLevel().getGameTime());
    }

    public static boolean startCast(ServerPlayer player) {
        UUID id = player.getUUID();
        // Casting is refused while RhongomyniadServerHandler reports a cinematic cast for this
        // player.
        if (RhongomyniadServerHandler.isCinematicCasting(id)) return false;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long cdEnd = COOLDOWN_END.getOrDefault(id, 0L);
        if (now < cdEnd) {
            // Rounds the remaining ticks up to whole seconds, with a minimum of 1. For example, 21
            // ticks left gives (21 + 19) / 20 = 2 seconds.
            int rem = (int) Math.max(1L, (cdEnd - now + 19L) / 20L);
            player.displayClientMessage(Component.literal("§c✦ 偽・螺旋劍＋幻想崩壞冷卻中：" + rem + " 秒"), true);
            return false;
        }
        // An active RhoAiasManager effect is dismissed before the cast begins.
        if (RhoAiasManager.isActive(id)) RhoAiasManager.dismiss(player, false);

        Vec3 origin = player.position();
        Vec3 targetCenter = resolveAimTarget(level, player);
        double hdx = targetCenter.x - origin.x, hdz = targetCenter.z - origin.z;
        // Converts the horizontal direction to the target into a yaw in degrees. If the target is
        // within 0.5 blocks horizontally, the direction is unstable, so the player's current yaw
        // is kept.
        float yaw = Math.hypot(hdx, hdz) > 0.5 ? (float)(Mth.atan2(-hdx, hdz) * 57.2957763671875) : player.getYRot();
        float pitch = player.getXRot();

        CaladbolgState state = new CaladbolgState(id, level.dimension(), origin, targetCenter, yaw, pitch);
        // The state must be registered before freezing, because captureAndFreezeEntities fills the
        // map held by this state.
        ACTIVE.put(id, state);

        // Stops the caster, clears fall distance and fire, and locks the hotbar slot; tick
        // re-applies the motion and slot locks every tick.
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0f;
        player.clearFire();
        RhongomyniadServerHandler.lockHotbarSlot(player);

        captureAndFreezeEntities(level, player, state);
        // State code 0 marks the start for clients; code 1 is sent on every end path.
        ModNetwork.sendCaladbolgState(level, state, (byte) 0);
        return true;
    }

    /**
     * Ends a cast early without starting a cooldown. Removing from ACTIVE first means tick can no
     * longer see the cast. Returns false when nothing was active.
     */
    public static boolean stopCast(ServerPlayer player) {
        CaladbolgState state = ACTIVE.remove(player.getUUID());
        if (state == null) return false;
        state.finished = true;
        // Frozen entities live in the dimension where the cast began, which may differ from the
        // player's current one. If that level is gone, release and notification are skipped, but
        // the caster is still restored.
        ServerLevel level = player.server.getLevel(state.dimension);
        if (level != null) {
            releaseFrozenEntities(level, state);
            ModNetwork.sendCaladbolgState(level, state, (byte) 1);
        }
        restorePlayerPhysics(player);
        return true;
    }

    public static void cleanupPlayer(ServerPlayer player) {
        // Also drops the cooldown, so the player has none afterwards.
        stopCast(player);
        COOLDOWN_END.remove(player.getUUID());
    }

    /**
     * Ends every cast and drops every cooldown. Casters who are not online get no physics restore.
     */
    public static void clearAll(MinecraftServer server) {
        for (CaladbolgState state : ACTIVE.values()) {
            state.finished = true;
            ServerLevel level = server.getLevel(state.dimension);
            if (level != null) {
                releaseFrozenEntities(level, state);
                ModNetwork.sendCaladbolgState(level, state, (byte) 1);
            }
            ServerPlayer p = server.getPlayerList().getPlayer(state.playerId);
            if (p != null) restorePlayerPhysics(p);
        }
        // The maps are cleared only after the loop, so every state is handled before its entry
        // disappears.
        ACTIVE.clear(); COOLDOWN_END.clear();
    }

    private static void restorePlayerPhysics(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO); player.fallDistance = 0.0f;
        // Resistance at amplifier 4 for 60 ticks (3 seconds), with no particles or icon, follows
        // every release. hurtMarked sends the zeroed velocity to the client.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 4, true, false, false));
        player.hurtMarked = true;
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
    }

    public static void tickServer(MinecraftServer server) {
        // Skips the per-level loop entirely when no cast is active.
        if (ACTIVE.isEmpty()) return;
        for (ServerLevel level : server.getAllLevels()) tick(level);
    }

    /**
     * Each state passes through one fixed schedule of its tick counter. Ticks 1 to 296 freeze
     * entities, ticks 252 to 296 apply corridor sweeps, tick 297 is the impact, tick 320 is the
     * detonation, ticks 320 to 426 bring lingering damage and carving, and tick 460 ends the cast.
     */
    private static void tick(ServerLevel level) {
        Iterator<Map.Entry<UUID, CaladbolgState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            CaladbolgState state = it.next().getValue();
            // Each level's tick walks the whole map but only advances casts that began in that
            // level, so each cast advances once per server tick.
            if (!state.dimension.equals(level.dimension())) continue;
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(state.playerId);
            // If the caster is offline, dead or in another level, the cast is aborted the same way
            // as stopCast, without a cooldown.
            if (player == null || !player.isAlive() || player.level() != level) {
                state.finished = true; releaseFrozenEntities(level, state);
                ModNetwork.sendCaladbolgState(level, state, (byte) 1);
                if (player != null) restorePlayerPhysics(player);
                it.remove(); continue;
            }

            state.tick++;
            player.setDeltaMovement(Vec3.ZERO); player.fallDistance = 0.0f;
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            // A drift of more than 0.2 blocks (0.04 squared) forces a teleport back to the origin.
            // Otherwise only rotations are set. In both cases pitch is forced to 0, not the stored
            // pitch.
            if (player.position().distanceToSqr(state.origin) > 0.04) {
                player.connection.teleport(state.origin.x, state.origin.y, state.origin.z, state.yaw, 0.0f);
            } else {
                player.setYRot(state.yaw); player.setYHeadRot(state.yaw); player.setYBodyRot(state.yaw); player.setXRot(0.0f);
            }

            // The freeze holds until tick 297. Release clears the frozen map, so the isEmpty check
            // lets it run only once.
            if (state.tick < 297) {
                maintainFrozenEntities(level, state);
            } else if (!state.frozenEntities.isEmpty()) {
                releaseFrozenEntities(level, state);
            }

            // The corridor fires on even ticks from 252 to 296, which is 23 sweeps that together
            // cover the whole path.
            if (state.tick >= 252 && state.tick < 297 && (state.tick % 2 == 0)) executeCorridorDamage(level, player, state);
            // The done flags make each one-off hit fire exactly once, even though its tick
            // condition keeps matching afterwards.
            if (state.tick >= 297 && !state.piercingImpactDone) {
                state.piercingImpactDone = true;
                executeAreaDamage(level, player, state.targetCenter, IMPACT_RADIUS, PIERCING_DAMAGE, false);
            }
            if (state.tick >= 320 && !state.detonationDone) {
                state.detonationDone = true;
                executeAreaDamage(level, player, state.targetCenter, DETONATION_DAMAGE_RADIUS, DETONATION_DAMAGE, true);
            }
            if (state.tick >= 320 && state.tick <= 426) {
                // 320 is not a multiple of 6, so the lingering hits land at ticks 324, 330 and so
                // on up to 426, which is 18 hits.
                if (state.tick % 6 == 0) executeAreaDamage(level, player, state.targetCenter, 29.64, SUSTAINED_PLASMA_DAMAGE, false);
                // Carving runs only when both griefing and terrain destruction in this level are
                // allowed. When they are not, nothing is carved.
                if (RhongomyniadManager.isGriefingEnabled() && NoblePhantasmDestruction.isTerrainDestructionAllowed(level)) {
                    carveBrokenPhantasmCraterStep(level, state);
                }
            }

            if (state.tick >= 460) {
                state.finished = true; releaseFrozenEntities(level, state);
                ModNetwork.sendCaladbolgState(level, state, (byte) 1);
                restorePlayerPhysics(player);
                boolean inUbw = UbwManager.isInActiveDomain(player.getUUID());
                // The cooldown is 200 ticks inside an active UBW domain and 400 otherwise. At 20
                // ticks per second, that is 10 or 20 seconds.
                COOLDOWN_END.put(player.getUUID(), level.getGameTime() + (inUbw ? 200L : 400L));
                ModNetwork.sendEmiyaSkillState(player);
                it.remove();
            }
        }
    }

    /**
     * Damages everything inside a box swept along the straight line from chest height at the
     * origin to the target. Each call covers the stretch travelled over the last two ticks.
     */
    private static void executeCorridorDamage(ServerLevel level, ServerPlayer caster, CaladbolgState state) {
        Vec3 start = state.origin.add(0.0, 1.45, 0.0), delta = state.targetCenter.subtract(start);
        // With a path shorter than 3 blocks there is no corridor; the later area hits still apply.
        double total = delta.length(); if (total < 3.0) return;
        Vec3 dir = delta.scale(1.0 / total);
        double span = 45.0;
        // Progress runs linearly over 45 ticks. At tick 262, for example, uPrev = 8/45 and uNow =
        // 10/45, so this call sweeps from about 18% to 22% of the path.
        double uPrev = Mth.clamp((state.tick - 2 - 252) / span, 0.0, 1.0), uNow = Mth.clamp((state.tick - 252) / span, 0.0, 1.0);
        Vec3 prevPos = start.add(dir.scale(total * uPrev)), nowPos = start.add(dir.scale(total * uNow));
        double r = 4.2;
        AABB sweep = new AABB(prevPos, nowPos).inflate(r);
        DamageSource src = level.damageSources().indirectMagic(caster, caster);
        for (Entity e : level.getEntities(caster, sweep)) {
            if (e == caster || !e.isAlive() || e.isSpectator()) continue;
            if (e instanceof LivingEntity living && !(living instanceof net.minecraft.world.entity.decoration.ArmorStand)) {
                // Clearing invulnerableTime stops vanilla post-hit invulnerability from swallowing
                // hits that arrive two ticks apart.
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, src, PIERCING_DAMAGE * 0.7f);
            } else if (e instanceof net.minecraft.world.entity.boss.EnderDragonPart part) {
                part.hurt(DamagePenetration.piercing(part.parentMob, src), PIERCING_DAMAGE * 0.7f);
            } else if (e instanceof Projectile) {
                // Projectiles caught in the path are removed, not damaged.
                e.discard();
            }
        }
    }

    /**
     * Damages living entities, excluding armor stands, and dragon parts whose bounding-box centre
     * is within radius of center, and removes projectiles in that range. The box only pre-filters
     * the search; the distance check makes it a sphere.
     */
    private static void executeAreaDamage(ServerLevel level, ServerPlayer caster, Vec3 center, double radius, float damage, boolean radialLaunch) {
        AABB box = new AABB(center, center).inflate(radius);
        DamageSource src = level.damageSources().indirectMagic(caster, caster);
        for (Entity entity : level.getEntities(caster, box)) {
            if (entity == caster || !entity.isAlive()) continue;
            Vec3 ec = entity.getBoundingBox().getCenter();
            double d = ec.distanceTo(center);
            if (d > radius) continue;
            if (entity instanceof LivingEntity living && !(living instanceof net.minecraft.world.entity.decoration.ArmorStand)) {
                // Every living entity hit is also set on fire for 8 seconds.
                living.igniteForSeconds(8.0f);
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, src, damage);
                if (radialLaunch && living.isAlive()) {
                    // Knockback weakens linearly with distance, down to a floor of 25%. At d = 19
                    // with radius 38, falloff is 0.5, so horizontal speed is 1.6 and upward speed
                    // is at least 0.55.
                    Vec3 away = ec.subtract(center); double dl = Math.max(0.1, away.length()), falloff = Mth.clamp(1.0 - d / radius, 0.25, 1.0);
                    living.setDeltaMovement(away.x / dl * 3.2 * falloff, Math.max(1.1 * falloff, away.y / dl * 2.8 * falloff), away.z / dl * 3.2 * falloff);
                    living.hurtMarked = true;
                }
            } else if (entity instanceof net.minecraft.world.entity.boss.EnderDragonPart part) {
                part.hurt(DamagePenetration.piercing(part.parentMob, src), damage);
            } else if (entity instanceof Projectile) {
                entity.discard();
            }
        }
    }

    // Carves the crater as concentric equal-area shells, advancing a few shells per tick.
    private static void carveBrokenPhantasmCraterStep(ServerLevel level, CaladbolgState state) {
        // The crater has 28 shells, and the cursor stored in the state persists across ticks, so
        // each shell is carved once.
        int totalShells = 28;
        if (state.carvedShellCursor >= totalShells) return;
        int elapsed = state.tick - 320, span = Math.max(1, 90);
        // The target shell grows with elapsed ticks over 90 ticks. At tick 320, ceil(1/90 × 28) =
        // 1 shell. By tick 409 all 28 are reached, well before carving stops at 426.
        int targetShell = Math.min(totalShells, (int) Math.ceil((elapsed + 1) / (double) span * totalShells));
        int cx = Mth.floor(state.targetCenter.x), cy = Mth.floor(state.targetCenter.y), cz = Mth.floor(state.targetCenter.z);
        int minY = level.getMinBuildHeight() + 2, maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        
        while (state.carvedShellCursor < targetShell) {
            int s = state.carvedShellCursor++;
            // Square-root radii give each shell equal area. Shell 0 spans radius 0 to about 3.59
            // blocks, and shell 27 spans about 18.66 to 19.
            double rMin = CRATER_RADIUS * Math.sqrt(s / (double) totalShells);
            double rMax = CRATER_RADIUS * Math.sqrt((s + 1) / (double) totalShells);
            int bound = (int) Math.ceil(rMax);
            for (int dx = -bound; dx <= bound; ++dx) {
                for (int dz = -bound; dz <= bound; ++dz) {
                    double hDist = Math.hypot(dx, dz);
                    if (hDist < rMin || hDist > rMax) continue;
                    int bx = cx + dx, bz = cz + dz;
                    // Leave the ground under the caster intact when the target is far enough away.
                    if (state.origin.distanceToSqr(state.targetCenter) > 400.0 && Math.hypot(bx - state.origin.x, bz - state.origin.z) < 6.0) continue;
                    LevelChunk chunk = level.getChunkSource().getChunkNow(bx >> 4, bz >> 4);
                    // Columns in unloaded chunks are skipped for good, because the cursor has
                    // already moved past their shell.
                    if (chunk == null) continue;
                    
                    double norm = hDist / (double) CRATER_RADIUS;
                    // Depth follows a hemisphere scaled to 13.68 blocks. At the centre this gives
                    // yBottom = cy − 14 and yTop = cy + 17. At the rim the depth is 0, so only cy
                    // to cy + 4 is cleared.
                    double bowlDepth = Math.sqrt(Math.max(0.0, 1.0 - norm * norm)) * 13.68;
                    int yBottom = Math.max(minY, cy - (int) Math.ceil(bowlDepth)), yTop = Math.min(maxY, cy + (int) Math.ceil(bowlDepth * 0.90) + 4);
                    
                    for (int by = yBottom; by <= yTop; ++by) {
                        mpos.set(bx, by, bz);
                        BlockState bs = chunk.getBlockState(mpos);
                        // Air is skipped, and so are blocks with negative destroy speed
                        // (unbreakable ones).
                        if (bs.isAir() || bs.getDestroySpeed(level, mpos) < 0.0f) continue;
                        // Only the bottom block of inner columns (norm below 0.85) becomes a
                        // floor. A column whose (bx + bz) & 3 is 0 gets magma, which is one column
                        // in four; the rest get blackstone.
                        if (by == yBottom && norm < 0.85) {
                            BlockState scorched = ((bx + bz) & 3) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
                            level.setBlock(mpos, scorched, FAST_CARVE_FLAGS);
                        } else {
                            level.setBlock(mpos, Blocks.AIR.defaultBlockState(), FAST_CARVE_FLAGS);
                        }
                    }
                }
            }
        }
    }

    /**
     * An entity hit wins over a block hit unless it lies more than 1.5 blocks beyond the block.
     * With no hit at all, the target is 92 blocks along the look vector, with its height clamped
     * to 8 blocks inside the build limits.
     */
    private static Vec3 resolveAimTarget(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition(), look = player.getLookAngle().normalize();
        Vec3 blockHit = traceSolidBlock(level, eye, look, MAX_AIM_RANGE);
        double blockDist = blockHit != null ? eye.distanceTo(blockHit) : MAX_AIM_RANGE;
        // The entity trace reaches 2 blocks past the block hit, so an entity standing against a
        // wall can still be chosen.
        Vec3 entityHit = traceAimEntity(level, player, eye, look, Math.min(MAX_AIM_RANGE, blockDist + 2.0));
        double entityDist = entityHit != null ? eye.distanceTo(entityHit) : Double.POSITIVE_INFINITY;
        if (entityHit != null && (blockHit == null || entityDist <= blockDist + 1.5)) return entityHit;
        if (blockHit != null) return blockHit;
        Vec3 fallback = eye.add(look.scale(DEFAULT_TARGET_DIST));
        return new Vec3(fallback.x, Mth.clamp(fallback.y, level.getMinBuildHeight() + 8.0, level.getMaxBuildHeight() - 8.0), fallback.z);
    }

    // Voxel traversal along the look ray; stops at the first solid block in a loaded chunk.
    private static Vec3 traceSolidBlock(ServerLevel level, Vec3 eye, Vec3 look, double maxDist) {
        // The look vector is normalised, so t values are distances in blocks. tdx, tdy and tdz are
        // the ray lengths needed to cross one cell on each axis. tmx, tmy and tmz are the
        // distances to the next cell boundary on each axis.
        int minY = level.getMinBuildHeight(), maxY = level.getMaxBuildHeight() - 1;
        int bx = Mth.floor(eye.x), by = Mth.floor(eye.y), bz = Mth.floor(eye.z);
        int sx = look.x > 0 ? 1 : (look.x < 0 ? -1 : 0), sy = look.y > 0 ? 1 : (look.y < 0 ? -1 : 0), sz = look.z > 0 ? 1 : (look.z < 0 ? -1 : 0);
        double tdx = sx != 0 ? Math.abs(1.0 / look.x) : Double.POSITIVE_INFINITY, tdy = sy != 0 ? Math.abs(1.0 / look.y) : Double.POSITIVE_INFINITY, tdz = sz != 0 ? Math.abs(1.0 / look.z) : Double.POSITIVE_INFINITY;
        double tmx = sx != 0 ? Math.abs(((sx > 0 ? bx + 1.0 : bx) - eye.x) / look.x) : Double.POSITIVE_INFINITY, tmy = sy != 0 ? Math.abs(((sy > 0 ? by + 1.0 : by) - eye.y) / look.y) : Double.POSITIVE_INFINITY, tmz = sz != 0 ? Math.abs(((sz > 0 ? bz + 1.0 : bz) - eye.z) / look.z) : Double.POSITIVE_INFINITY;
        Vec3 rayEnd = eye.add(look.scale(maxDist));
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        double tCur = 0.0;
        
        // The ray crosses at most one boundary per axis per block. At 260 blocks that is about 780
        // cells, so 800 iterations cover the whole range.
        for (int i = 0; i < 800 && tCur <= maxDist; ++i) {
            // Cells within 1.5 blocks of the eye are ignored, so the block the caster stands in or
            // against does not stop the trace.
            if (by >= minY && by <= maxY && tCur > 1.5) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(bx >> 4, bz >> 4);
                if (chunk == null) return null;
                mpos.set(bx, by, bz); BlockState st = chunk.getBlockState(mpos);
                if (!st.isAir() && !st.canBeReplaced() && !st.getCollisionShape(level, mpos).isEmpty() && !st.is(BlockTags.LEAVES) && !st.is(BlockTags.FLOWERS) && !st.is(BlockTags.SAPLINGS)) {
                    // Partial blocks such as slabs count only from 10 blocks out, while full
                    // blocks count at any distance. The exact point comes from clipping the
                    // block's shape; if the clip misses, the cell-entry distance is used.
                    if (tCur >= 10.0 || st.isCollisionShapeFullBlock(level, mpos)) {
                        VoxelShape shape = st.getCollisionShape(level, mpos);
                        BlockHitResult hit = shape.clip(eye, rayEnd, mpos);
                        return hit != null ? hit.getLocation() : eye.add(look.scale(tCur));
                    }
                }
            }
            if (tmx <= tmy && tmx <= tmz) { tCur = tmx; tmx += tdx; bx += sx; }
            else if (tmy <= tmz) { tCur = tmy; tmy += tdy; by += sy; }
            else { tCur = tmz; tmz += tdz; bz += sz; }
        }
        // Returns null when the trace meets an unloaded chunk or runs out of range or iterations
        // without a hit.
        return null;
    }

    /**
     * Searches in 32-block segments along the ray, each inflated by 4 blocks. It returns the
     * bounding-box centre of the entity whose inflated box the ray enters first, not the entry
     * point itself.
     */
    private static Vec3 traceAimEntity(ServerLevel level, ServerPlayer caster, Vec3 eye, Vec3 look, double maxDist) {
        Vec3 rayEnd = eye.add(look.scale(maxDist));
        Set<Integer> visited = new HashSet<>();
        double bestDist = Double.POSITIVE_INFINITY;
        Vec3 bestPos = null;
        
        for (double segStart = 0.0; segStart < maxDist; segStart += 32.0) {
            double segEnd = Math.min(maxDist, segStart + 32.0);
            AABB seg = new AABB(eye.add(look.scale(segStart)), eye.add(look.scale(segEnd))).inflate(4.0);
            for (Entity e : level.getEntities(caster, seg)) {
                // Neighbouring segments overlap, so the visited set keeps each entity from being
                // tested twice.
                if (!visited.add(e.getId()) || e == caster || !e.isAlive() || e.isSpectator()) continue;
                boolean valid = ((e instanceof LivingEntity) && !(e instanceof net.minecraft.world.entity.decoration.ArmorStand) && !(e instanceof net.minecraft.world.entity.ambient.AmbientCreature)) || (e instanceof net.minecraft.world.entity.boss.EnderDragonPart);
                if (!valid) continue;
                Vec3 center = e.getBoundingBox().getCenter();
                double proj = center.subtract(eye).dot(look);
                // Entities less than 2 blocks ahead along the look direction, or beyond the range
                // plus 2, are ignored. The caster's own tamed pets are ignored within 20 blocks.
                if (proj < 2.0 || proj > maxDist + 2.0) continue;
                if (e instanceof TamableAnimal pet && pet.isOwnedBy(caster) && proj < 20.0) continue;
                // Distant targets get a larger hitbox to make aiming easier.
                double inflate = proj < 10.0 ? 0.1 : Mth.lerp(Mth.clamp((proj - 10.0) / 50.0, 0.0, 1.0), 0.2, 1.15);
                // The padding is 0.1 below 10 blocks. From 10 to 60 blocks it grows from 0.2 to
                // 1.15; at 35 blocks it is 0.675.
                Optional<Vec3> hit = e.getBoundingBox().inflate(inflate).clip(eye, rayEnd);
                if (hit.isPresent()) {
                    double hd = eye.distanceTo(hit.get());
                    if (hd < bestDist) { bestDist = hd; bestPos = center; }
                }
            }
            // Scanning stops once the best hit lies within the range already covered.
            if (bestDist <= segEnd) break;
        }
        return bestPos;
    }

    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, CaladbolgState state) {
        Vec3 mid = state.origin.lerp(state.targetCenter, 0.5);
        // The box spans the full build height and reaches 280 blocks on each horizontal side of
        // the path midpoint.
        AABB box = new AABB(mid.x - FREEZE_RADIUS, level.getMinBuildHeight(), mid.z - FREEZE_RADIUS, mid.x + FREEZE_RADIUS, level.getMaxBuildHeight(), mid.z + FREEZE_RADIUS);
        for (Entity entity : level.getEntities(caster, box)) {
            // Players are never frozen.
            if (entity == caster || entity instanceof Player || !entity.isAlive()) continue;
            boolean hadNoAi = false;
            if (entity instanceof Mob mob) { hadNoAi = mob.isNoAi(); mob.setNoAi(true); }
            boolean hadNoGravity = entity.isNoGravity(); entity.setNoGravity(true); entity.setDeltaMovement(Vec3.ZERO);
            // The original position, rotation and prior noAi and noGravity flags are saved, so
            // release can restore each entity's own settings.
            state.frozenEntities.put(entity.getUUID(), new IshtarVenusState.FrozenEntityData(entity.position(), entity.getYRot(), entity.getXRot(), hadNoAi, hadNoGravity));
        }
    }

    private static void maintainFrozenEntities(ServerLevel level, CaladbolgState state) {
        Iterator<Map.Entry<UUID, IshtarVenusState.FrozenEntityData>> it = state.frozenEntities.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, IshtarVenusState.FrozenEntityData> e = it.next();
            Entity entity = level.getEntity(e.getKey());
            // Entities that die during the freeze are dropped; unloaded ones keep their record so
            // the release still restores them.
            if (entity == null) continue;
            if (!entity.isAlive()) { it.remove(); continue; }
            IshtarVenusState.FrozenEntityData d = e.getValue();
            // Runs every tick of the freeze: velocity, gravity and fall distance are reset and
            // rotation pinned. Projectiles are placed back exactly each tick, while other entities
            // are teleported only after drifting more than 0.2 blocks.
            entity.setDeltaMovement(Vec3.ZERO); entity.setNoGravity(true); entity.fallDistance = 0.0f;
            if (entity instanceof Projectile) entity.setPos(d.pos.x, d.pos.y, d.pos.z);
            else if (entity.position().distanceToSqr(d.pos) > 0.04) entity.teleportTo(d.pos.x, d.pos.y, d.pos.z);
            entity.setYRot(d.yRot); entity.setXRot(d.xRot);
        }
    }

    /**
     * Restores flags of entities present in this level now and of unloaded ones when they are
     * next loaded; the frozen set is cleared either way so a second release does nothing.
     */
    private static void releaseFrozenEntities(ServerLevel level, CaladbolgState state) {
        for (Map.Entry<UUID, IshtarVenusState.FrozenEntityData> e : state.frozenEntities.entrySet()) {
            IshtarVenusState.FrozenEntityData d = e.getValue();
            // The callback restores the saved flags rather than clearing them, so entities that
            // had no AI or no gravity before the cast keep those settings.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, e.getKey(), d.pos, entity -> {
                if (entity instanceof Mob mob) mob.setNoAi(d.hadNoAi);
                entity.setNoGravity(d.hadNoGravity);
            });
        }
        state.frozenEntities.clear();
    }
}
