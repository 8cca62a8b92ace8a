/*
 * Applies the world plan to the running server. It fits the overworld border to the plan radius,
 * filters spawns against each cell's rules and counts their failures, and periodically spawns a
 * cell's forced entities near players. Every handler shares three static collections: a set of
 * warning keys already reported, a queue of warning texts waiting to be broadcast, and failure
 * counters per cell and entity. Failures feed the counters, a counter reaching the threshold
 * produces a warning, and the server tick drains the queue into chat. All three collections are
 * cleared before a server starts and after it stops.
 */
package cn.ixvemex.generated.generatedmod.worldgen;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "custom_world_planner", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlannerWorldEvents {
    /**
     * Failures counted per cell and entity before a warning is raised.
     */
    private static final int SPAWN_FAILURE_WARNING_THRESHOLD = 24;
    /**
     * Ticks between forced spawn rounds; 40 ticks is two seconds at 20 ticks per second.
     */
    private static final int FORCED_SPAWN_INTERVAL = 40;
    /**
     * Maximum number of cells sampled per player per round.
     */
    private static final int FORCED_SPAWN_SAMPLES = 12;
    /**
     * Block distance searched around a player on each horizontal axis.
     */
    private static final int FORCED_SPAWN_RANGE = 96;
    /**
     * A key stays here until the collections are cleared, so each warning appears at most once per
     * server run.
     */
    private static final Set<String> REPORTED_WARNINGS = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<String> PENDING_WARNINGS = new ConcurrentLinkedQueue<>();
    private static final ConcurrentHashMap<String, Integer> SPAWN_FAILURES = new ConcurrentHashMap<>();

    private PlannerWorldEvents() {}

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Static state outlives a server, so it is emptied before a new one starts.
        REPORTED_WARNINGS.clear();
        PENDING_WARNINGS.clear();
        SPAWN_FAILURES.clear();
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel overworld = event.getServer().m_129783_();
        // Acts only when the overworld uses the planner generator.
        if (overworld == null || !(overworld.m_7726_().m_8481_() instanceof PlannerChunkGenerator generator)) return;
        double diameter = generator.plan().radius() * 2.0D;
        overworld.m_6857_().m_61949_(0.0D, 0.0D);
        // The border is centred on the origin and sized to the plan's diameter, e.g. radius 1000
        // gives 2000 blocks across.
        overworld.m_6857_().m_61917_(diameter);
        // Derived as radius/16 and clamped to 5..32. Radius 1000 gives 62, capped to 32; radius
        // 128 gives 8.
        overworld.m_6857_().m_61952_(Math.min(32, Math.max(5, generator.plan().radius() / 16)));
        GeneratedMod.LOGGER.info("已启用世界规划方案 {}，半径 {} 格", generator.plan().name(), generator.plan().radius());
    }

    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        // Only looks at natural or chunk-generation attempts that the default placement check has
        // already rejected.
        if (event.getDefaultResult() || !isForcedSpawnAttempt(event.getSpawnType())) return;
        ServerLevel level = event.getLevel().m_6018_();
        PlannerChunkGenerator generator = plannerGenerator(level);
        if (generator == null) return;
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntityType());
        RuntimePlan.RuntimeCell cell = generator.plan().cellAtBlock(event.getPos().m_123341_(), event.getPos().m_123343_());
        // A rejection counts as a forced-spawn failure only at the cell's forced height and only
        // for one of its forced entities.
        if (entityId != null && cell != null && event.getPos().m_123342_() == cell.forcedEntityHeight()
            && cell.forcedEntities().contains(entityId)) recordSpawnFailure(cell, entityId);
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        ServerLevel level = event.getLevel().m_6018_();
        PlannerChunkGenerator generator = plannerGenerator(level);
        // Spawns of types not listed in isControlledSpawn are left alone.
        if (generator == null || !isControlledSpawn(event.getSpawnType())) return;
        // Coordinates are floored to blocks, so -0.5 becomes -1 rather than 0.
        int blockX = (int) Math.floor(event.getX());
        int blockY = (int) Math.floor(event.getY());
        int blockZ = (int) Math.floor(event.getZ());
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (entityId == null) return;
        RuntimePlan.RuntimeCell cell = generator.plan().cellAtBlock(blockX, blockZ);
        if (cell != null && cell.forcedEntities().contains(entityId)) {
            // Natural and chunk-generation spawns of a forced entity are held to the cell's forced
            // height. Other controlled types may appear at any height, subject to the plan check
            // below.
            if (isForcedSpawnAttempt(event.getSpawnType()) && blockY != cell.forcedEntityHeight()) {
                event.setSpawnCancelled(true);
                return;
            }
            // A spawn at the forced height resets the failure count. Forced spawns made by
            // trySpawnInCell reach this handler through ForgeEventFactory.onFinalizeSpawn with
            // type NATURAL.
            if (blockY == cell.forcedEntityHeight()) SPAWN_FAILURES.remove(forcedEntityKey(cell, entityId));
        }
        // Any controlled spawn that the plan disallows in this column is cancelled, whether or not
        // it is a forced entity.
        if (!generator.plan().allowsEntity(blockX, blockZ, entityId)) event.setSpawnCancelled(true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The handler fires in two phases; only END is handled, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        int tick = event.getServer().m_129921_();
        // Forced spawning runs every 40 ticks, and only while the server reports a count above
        // zero.
        if (event.getServer().m_7416_() > 0 && tick % FORCED_SPAWN_INTERVAL == 0) {
            tickForcedEntitySpawns(event.getServer().m_129783_());
        }
        // Warnings go out every 20 ticks, at most three per batch, so seven queued warnings take
        // three batches (3, 3, 1).
        if (tick % 20 != 0) return;
        for (int sent = 0; sent < 3; sent++) {
            String message = PENDING_WARNINGS.poll();
            if (message == null) break;
            event.getServer().m_6846_().m_240416_(
                Component.m_237110_("custom_world_planner.worldgen.warning_prefix", new Object[]{message})
                    .m_130940_(ChatFormatting.YELLOW), false
            );
        }
    }

    private static void tickForcedEntitySpawns(ServerLevel level) {
        PlannerChunkGenerator generator = plannerGenerator(level);
        // Needs the planner generator on this level and the checked game rule to be enabled.
        if (generator == null || !level.m_46469_().m_46207_(GameRules.f_46134_)) return;
        for (ServerPlayer player : level.m_6907_()) {
            // Players who fail either state check are skipped. Each remaining player gets at most
            // one spawn per round.
            if (player.m_5833_() || !player.m_6084_()) continue;
            trySpawnNearPlayer(level, generator.plan(), player);
        }
    }

    private static void trySpawnNearPlayer(ServerLevel level, RuntimePlan plan, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        int playerX = Mth.m_14107_(player.m_20185_());
        int playerZ = Mth.m_14107_(player.m_20189_());
        // The cell range covers the player's ±96 block window. With cellSize 32 and playerX 10,
        // floorDiv(-86, 32) = -3 and floorDiv(106, 32) = 3, giving seven columns.
        int minCellX = Math.floorDiv(playerX - FORCED_SPAWN_RANGE, plan.cellSize());
        int maxCellX = Math.floorDiv(playerX + FORCED_SPAWN_RANGE, plan.cellSize());
        int minCellZ = Math.floorDiv(playerZ - FORCED_SPAWN_RANGE, plan.cellSize());
        int maxCellZ = Math.floorDiv(playerZ + FORCED_SPAWN_RANGE, plan.cellSize());
        List<RuntimePlan.RuntimeCell> candidates = new ArrayList<>(FORCED_SPAWN_SAMPLES);
        int matched = 0;
        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                RuntimePlan.RuntimeCell cell = plan.cellAtGrid(cellX, cellZ);
                if (cell == null || cell.forcedEntities().isEmpty()) continue;
                // Reservoir sampling: the first 12 matching cells are kept, and the n-th later one
                // replaces a random slot with probability 12/n. This gives every matching cell the
                // same chance of being sampled.
                if (++matched <= FORCED_SPAWN_SAMPLES) {
                    candidates.add(cell);
                } else {
                    int replacement = random.m_188503_(matched);
                    if (replacement < FORCED_SPAWN_SAMPLES) candidates.set(replacement, cell);
                }
            }
        }
        // Fisher-Yates shuffle, needed because the first 12 slots would otherwise stay in scan
        // order.
        for (int index = candidates.size() - 1; index > 0; index--) {
            int swap = random.m_188503_(index + 1);
            RuntimePlan.RuntimeCell temporary = candidates.get(index);
            candidates.set(index, candidates.get(swap));
            candidates.set(swap, temporary);
        }
        for (RuntimePlan.RuntimeCell cell : candidates) {
            // Each cell rolls its weight as a percent chance, so weight 25 passes on 0..24 out of
            // 0..99. The first successful spawn ends the round.
            if (random.m_188503_(100) < cell.forcedEntityWeight() && trySpawnInCell(level, plan, player, cell, random)) return;
        }
    }

    /**
     * Tries to place one of the cell's forced entities at the cell's fixed height, inside both the
     * plan square and the player's window. It returns true only when the level accepts the mob.
     */
    private static boolean trySpawnInCell(
        ServerLevel level,
        RuntimePlan plan,
        ServerPlayer player,
        RuntimePlan.RuntimeCell cell,
        RandomSource random
    ) {
        int spawnY = cell.forcedEntityHeight();
        // Heights outside the dimension's build range are reported once and skipped.
        if (spawnY < level.m_141937_() || spawnY >= level.m_151558_()) {
            reportGenerationWarning("entity-height:" + cell.x() + ":" + cell.z(),
                "区域格 " + cell.x() + ", " + cell.z() + " 的强制生物高度 Y=" + spawnY + " 超出当前维度可生成范围，已暂停该格刷新。");
            return false;
        }
        // Computed as long so that a large cell index times cellSize cannot overflow int.
        long rawMinX = (long) cell.x() * plan.cellSize();
        long rawMinZ = (long) cell.z() * plan.cellSize();
        // Cell bounds are clipped to the plan square: cellSize 64, cell x -2 and radius 100 give
        // raw -128..-65, clipped to -100..-65.
        int cellMinX = (int) Math.max(-plan.radius(), rawMinX);
        int cellMinZ = (int) Math.max(-plan.radius(), rawMinZ);
        int cellMaxX = (int) Math.min(plan.radius(), rawMinX + plan.cellSize() - 1L);
        int cellMaxZ = (int) Math.min(plan.radius(), rawMinZ + plan.cellSize() - 1L);
        // Intersects the clipped cell with the player's ±96 window. An empty intersection ends the
        // attempt.
        int nearMinX = Math.max(cellMinX, Mth.m_14107_(player.m_20185_()) - FORCED_SPAWN_RANGE);
        int nearMinZ = Math.max(cellMinZ, Mth.m_14107_(player.m_20189_()) - FORCED_SPAWN_RANGE);
        int nearMaxX = Math.min(cellMaxX, Mth.m_14107_(player.m_20185_()) + FORCED_SPAWN_RANGE);
        int nearMaxZ = Math.min(cellMaxZ, Mth.m_14107_(player.m_20189_()) + FORCED_SPAWN_RANGE);
        if (nearMinX > nearMaxX || nearMinZ > nearMaxZ) return false;
        List<ResourceLocation> ids = cell.forcedEntities();
        // One forced entity is picked uniformly from the cell's list.
        ResourceLocation entityId = ids.get(random.m_188503_(ids.size()));
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        // Missing or non-summonable types are warned about once under the shared key and skipped.
        if (entityType == null || !entityType.m_20654_()) {
            reportGenerationWarning(forcedEntityKey(cell, entityId),
                "区域格 " + cell.x() + ", " + cell.z() + " 的强制生物 " + entityId + " 已不存在或不能生成，已跳过刷新。");
            return false;
        }
        // The local cap is 1 + weight/20, clamped to 1..6: weight 50 gives 3, and weight 200 gives
        // 11, capped to 6.
        int localCap = Math.max(1, Math.min(6, 1 + cell.forcedEntityWeight() / 20));
        AABB nearbyBounds = new AABB(nearMinX, level.m_141937_(), nearMinZ,
            nearMaxX + 1.0D, level.m_151558_(), nearMaxZ + 1.0D);
        // Counts living mobs of any of the cell's forced types in the clipped area, over the full
        // build height.
        int existing = level.m_6443_(Mob.class, nearbyBounds, nearbyMob -> {
            ResourceLocation mobId = ForgeRegistries.ENTITY_TYPES.getKey(nearbyMob.m_6095_());
            return nearbyMob.m_6084_() && mobId != null && cell.forcedEntities().contains(mobId);
        }).size();
        if (existing >= localCap) return false;
        // Makes up to eight tries at random columns, all at the fixed forced height. A column that
        // fails any of the three position checks just moves on to the next try.
        for (int positionAttempt = 0; positionAttempt < 8; positionAttempt++) {
            int spawnX = randomBetween(random, nearMinX, nearMaxX);
            int spawnZ = randomBetween(random, nearMinZ, nearMaxZ);
            BlockPos spawnPos = new BlockPos(spawnX, spawnY, spawnZ);
            if (!level.m_46805_(spawnPos) || !level.m_143340_(spawnPos)
                || !SpawnPlacements.m_217074_(entityType, level, MobSpawnType.NATURAL, spawnPos, random)) continue;
            Entity created = entityType.m_20615_(level);
            // A type that does not create a Mob stops the whole cell, since no other position
            // would help.
            if (!(created instanceof Mob mob)) {
                reportGenerationWarning(forcedEntityKey(cell, entityId),
                    "区域格 " + cell.x() + ", " + cell.z() + " 的 " + entityId + " 不是可自然刷新的生物，已跳过刷新。");
                return false;
            }
            // Centred in the block, with a random yaw.
            mob.m_7678_(spawnX + 0.5D, spawnY, spawnZ + 0.5D, random.m_188501_() * 360.0F, 0.0F);
            if (ForgeEventFactory.checkSpawnPosition(mob, level, MobSpawnType.NATURAL) && mob.m_6914_(level)) {
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(spawnPos), MobSpawnType.NATURAL, null, null);
                // A cancellation from a finalize handler counts as a failure, and the next
                // position is tried. This includes onFinalizeSpawn above when the plan disallows
                // the entity.
                if (mob.isSpawnCancelled()) {
                    mob.m_146870_();
                    recordSpawnFailure(cell, entityId);
                    continue;
                }
                // Only a successful add clears the counter; otherwise the mob is discarded and the
                // failure recorded.
                if (level.m_8860_(mob)) {
                    SPAWN_FAILURES.remove(forcedEntityKey(cell, entityId));
                    return true;
                }
                mob.m_146870_();
                recordSpawnFailure(cell, entityId);
            } else {
                mob.m_146870_();
                recordSpawnFailure(cell, entityId);
            }
        }
        return false;
    }

    private static int randomBetween(RandomSource random, int minimum, int maximum) {
        // The range is inclusive, and callers keep minimum <= maximum, which the empty-window
        // check ensures. For example, 3..5 gives 3 plus a draw from 0..2.
        return minimum == maximum ? minimum : minimum + random.m_188503_(maximum - minimum + 1);
    }

    private static void recordSpawnFailure(RuntimePlan.RuntimeCell cell, ResourceLocation entityId) {
        String failureKey = forcedEntityKey(cell, entityId);
        // merge starts a new key at 1 and adds 1 to an existing one.
        int failures = SPAWN_FAILURES.merge(failureKey, 1, Integer::sum);
        if (failures >= SPAWN_FAILURE_WARNING_THRESHOLD) {
            // The counter restarts after a warning. reportGenerationWarning ignores keys it has
            // already seen, so later thresholds under the same key add no new message until the
            // collections are cleared.
            SPAWN_FAILURES.remove(failureKey);
            reportGenerationWarning(failureKey, "区域格 " + cell.x() + ", " + cell.z()
                + " 在确定高度 Y=" + cell.forcedEntityHeight() + " 连续多次不满足 " + entityId + " 的地形、液体、亮度或碰撞条件；强制生物画笔会继续重试。");
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        REPORTED_WARNINGS.clear();
        PENDING_WARNINGS.clear();
        SPAWN_FAILURES.clear();
    }

    /** Warnings are emitted once per key, then broadcast to players in small batches. */
    public static void reportGenerationWarning(String key, String message) {
        // Set.add returns true only for a new key, so each key is logged and queued once;
        // onServerTick drains the queue.
        if (REPORTED_WARNINGS.add(key)) {
            GeneratedMod.LOGGER.warn("[世界规划器] {}", message);
            PENDING_WARNINGS.add(message);
        }
    }

    private static PlannerChunkGenerator plannerGenerator(ServerLevel level) {
        // Returns the generator only for the level whose dimension key equals Level.f_46428_ and
        // whose chunk source uses the planner generator. Otherwise it returns null, and every
        // caller then does nothing.
        return level != null && level.m_46472_().equals(Level.f_46428_)
            && level.m_7726_().m_8481_() instanceof PlannerChunkGenerator generator ? generator : null;
    }

    private static String forcedEntityKey(RuntimePlan.RuntimeCell cell, ResourceLocation entityId) {
        // The failure counters and the warning dedupe both use this key, so they refer to the same
        // cell and entity. For example, cell (3, -1) and minecraft:zombie give
        // entity:3:-1:minecraft:zombie.
        return "entity:" + cell.x() + ":" + cell.z() + ":" + entityId;
    }

    private static boolean isForcedSpawnAttempt(MobSpawnType type) {
        // These two types are the only ones held to the forced height and counted in placement
        // checks.
        return type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION;
    }

    private static boolean isControlledSpawn(MobSpawnType type) {
        return switch (type) {
            // Any other spawn type skips the plan filter in onFinalizeSpawn entirely.
            case NATURAL, CHUNK_GENERATION, STRUCTURE, PATROL, REINFORCEMENT, JOCKEY, SPAWNER -> true;
            default -> false;
        };
    }
}
