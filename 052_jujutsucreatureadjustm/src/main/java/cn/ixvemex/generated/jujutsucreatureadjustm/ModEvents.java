/*
 * Server-side spawn control. Handlers for placement checks, candidate spawn lists, finalized
 * spawns and entity joins apply SpawnWeightStore's global multiplier, per-id weights, environment
 * rules and nearby caps, and use SpawnDataStore for list rewrites and extra-copy counts. Extra
 * mobs come from two paths: spawnExtras copies a mob that has just passed FinalizeSpawn, and a
 * heartbeat every 40 ticks calls tryForcedSpawn near each player. Both paths set the thread-local
 * SPAWNING_EXTRA flag while they add mobs. The handlers here then skip those mobs instead of
 * re-rolling them or spawning further extras. Spawn data is captured again on server level load
 * and on datapack sync.
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 服务端事件：把调整后的刷怪权重/频率应用到生物刷怪。
 */
@Mod.EventBusSubscriber(modid = JujutsuCreatureAdjustment.MOD_ID)
public final class ModEvents {
    /** 服务端补刷怪物时置位，让其他事件处理跳过这些补出来的怪。 */
    private static final ThreadLocal<Boolean> SPAWNING_EXTRA = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private ModEvents() {}

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Server levels only; client levels are captured in ClientEvents.
        if (event.getLevel() instanceof Level level && !level.m_5776_()) {
            SpawnDataStore.captureAndApply(level.m_9598_(), "服务端");
        }
    }

    /** 数据包同步（如 /reload）后，为每个维度重新抓取刷怪数据。 */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        MinecraftServer server = event.getPlayerList().m_7873_();
        for (ServerLevel level : server.m_129785_()) {
            SpawnDataStore.captureAndApply(level.m_9598_(), "服务端");
        }
    }

    /** 自然类生成的放置检查：环境规则不符时拒绝。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        // Mobs placed by spawnExtras or tryForcedSpawn skip this check; both paths run their own
        // environment checks.
        if (SPAWNING_EXTRA.get().booleanValue()) {
            return;
        }
        MobSpawnType type = event.getSpawnType();
        // Spawn eggs, spawners, commands and other spawn types outside isNaturalish are left
        // alone.
        if (!isNaturalish(type)) {
            return;
        }
        ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(event.getEntityType());
        if (rid == null) {
            return;
        }
        if (SpawnWeightStore.blockedByEnvironment(rid.toString(), event.getLevel(), event.getPos())) {
            // DENY vetoes the placement. Otherwise the result is left untouched, so the remaining
            // placement logic still decides.
            event.setResult(Event.Result.DENY);
        }
    }

    /** 按权重重写候选刷怪列表，并剔除环境规则不符的条目。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
        // 只在服务端处理
        if (event.getLevel().m_5776_()) {
            return;
        }
        LevelAccessor accessor = event.getLevel();
        BlockPos pos = event.getPos();
        float global = SpawnWeightStore.globalMultiplier();

        // 全局倍率 <= 0 时清空列表
        if (global <= 0.0F) {
            clearList(event);
            return;
        }

        RandomSource random = accessor.m_213780_();
        // 先把原版列表抄出来，之后增删都改副本，最后再统一写回
        List<MobSpawnSettings.SpawnerData> snapshot =
                new ArrayList<>(event.getSpawnerDataList());
        // An empty candidate list is left as it is, since there is nothing to rewrite or filter.
        if (snapshot.isEmpty()) {
            return;
        }

        // A second copy is edited so that snapshot keeps the original entries, which are removed
        // from the event later.
        List<MobSpawnSettings.SpawnerData> rewritten = new ArrayList<>(snapshot);
        // changed reports whether the rewrite altered the list; the environment filter below ORs
        // in its own removals.
        boolean changed = SpawnDataStore.rewritePotentialSpawns(rewritten, random);

        // 按坐标和世界状态剔除环境规则不符的条目
        for (int i = rewritten.size() - 1; i >= 0; i--) {
            // Walking from the end means remove(i) never shifts an index still to be visited.
            // Entries whose type has no registry id are kept.
            ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(rewritten.get(i).f_48404_);
            if (rid != null && SpawnWeightStore.blockedByEnvironment(rid.toString(), accessor, pos)) {
                rewritten.remove(i);
                changed = true;
            }
        }

        if (!changed) {
            // 没有变化就保留原列表
            return;
        }
        // Every original entry is removed through the event and then each rewritten entry is
        // added. For example, snapshot [A, B] and rewritten [A2, C] leave the event holding A2 and
        // C.
        for (MobSpawnSettings.SpawnerData old : snapshot) {
            event.removeSpawnerData(old);
        }
        for (MobSpawnSettings.SpawnerData neu : rewritten) {
            event.addSpawnerData(neu);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Already-cancelled spawns and mobs from this class's own extra paths are skipped. Without
        // the flag check, each copy made by spawnExtras would roll for more copies.
        if (event.getLevel().m_5776_() || event.isSpawnCancelled() || SPAWNING_EXTRA.get().booleanValue()) {
            return;
        }
        // 只处理自然类生成
        if (!isNaturalish(event.getSpawnType())) {
            return;
        }
        EntityType<?> entityType = event.getEntity().m_6095_();
        ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (rid == null) {
            return;
        }
        String id = rid.toString();
        // Converts the event's double coordinates to a block position for the block-based rule
        // checks.
        BlockPos pos = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());

        // The checks run in order: environment, nearby cap, global multiplier and probability,
        // then extras. The first one that fails cancels the spawn.
        if (SpawnWeightStore.blockedByEnvironment(id, event.getLevel(), pos)) {
            event.setSpawnCancelled(true);
            return;
        }

        // The code allows this to be null. Randomness then comes from the entity's own level, and
        // no extras are spawned.
        ServerLevel serverLevel = event.getLevel().m_6018_();

        // 附近同类数量超过上限时取消
        if (SpawnWeightStore.overNearbyCap(serverLevel, entityType, rid, event.getX(), event.getY(), event.getZ())) {
            event.setSpawnCancelled(true);
            return;
        }

        float global = SpawnWeightStore.globalMultiplier();
        if (global <= 0.0F) {
            // 0：禁刷
            event.setSpawnCancelled(true);
            return;
        }
        RandomSource random = serverLevel == null
                ? event.getEntity().m_9236_().m_213780_()
                : serverLevel.m_213780_();

        // 不满 100% 按概率放行
        if (global < 1.0F && random.m_188501_() >= global) {
            event.setSpawnCancelled(true);
            return;
        }

        boolean inTable = SpawnDataStore.isInSpawnTable(id);
        // For ids in the spawn table, only SpawnDataStore's extraCopies count is spawned; unlike
        // the branch below, the global surplus above 1 is not added.
        if (inTable) {
            // 在刷怪表里的生物这里只负责补刷份数
            int extras = SpawnDataStore.extraCopies(id, random);
            if (extras > 0 && serverLevel != null) {
                spawnExtras(serverLevel, event.getEntity(), extras, random);
            }
            return;
        }

        // 不在刷怪表里的生物自己掷骰决定是否取消，再算补刷
        if (SpawnDataStore.shouldCancelCustomSpawn(entityType, random)) {
            event.setSpawnCancelled(true);
            return;
        }
        int extras = SpawnDataStore.extraCopies(id, random);
        // 全局倍率 > 1 时额外补刷
        if (global > 1.0F) {
            // With global at 2.3, extraFromGlobal adds 1, plus one more with a 30% chance.
            extras += extraFromGlobal(global, random);
        }
        if (extras > 0 && serverLevel != null) {
            spawnExtras(serverLevel, event.getEntity(), extras, random);
        }
    }

    /**
     * 新加入世界的自然类 Mob 在全局或单项权重为 0 时取消；从存档加载的不受限制。
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onJoin(EntityJoinLevelEvent event) {
        // Mobs loaded from disk are excluded, so saved mobs survive when weights are set to zero.
        if (event.getLevel().m_5776_() || event.loadedFromDisk() || SPAWNING_EXTRA.get().booleanValue()) {
            return;
        }
        Entity entity = event.getEntity();
        // 只处理 Mob
        if (!(entity instanceof Mob mob)) {
            return;
        }
        MobSpawnType type = mob.getSpawnType();
        // 生成方式已知且不是自然类就放行
        if (type != null && !isNaturalish(type)) {
            return;
        }
        ResourceLocation rid = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        if (rid == null) {
            return;
        }
        String id = rid.toString();
        // 全局为 0 时取消
        if (SpawnWeightStore.getGlobalPercent() <= 0) {
            event.setCanceled(true);
            return;
        }
        Double ow = SpawnWeightStore.get(id);
        // null means the id has no per-entity weight; only an explicit weight at or below zero
        // cancels.
        if (ow != null && ow <= 0.0) {
            event.setCanceled(true);
            return;
        }
    }

    /**
     * 低频心跳：把单独配了频率或规则的生物在玩家附近刷到世上。
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server tick, at the END phase.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        // 补刷进行中不触发心跳
        if (SPAWNING_EXTRA.get().booleanValue()) {
            return;
        }
        // 和平难度或刷怪游戏规则关闭时不刷
        if (level.m_46791_() == Difficulty.PEACEFUL
                || !level.m_46469_().m_46207_(GameRules.f_46134_)) {
            return;
        }
        if (SpawnWeightStore.getGlobalPercent() <= 0) {
            return;
        }
        // 每 40 tick 算一次
        if (level.m_46467_() % 40L != 0L) {
            return;
        }
        List<String> ids = SpawnWeightStore.specialSpawnIds();
        if (ids.isEmpty()) {
            return;
        }
        // The loop runs over a copy of the player list; spectators are skipped below.
        List<ServerPlayer> players = new ArrayList<>(level.m_6907_());
        if (players.isEmpty()) {
            return;
        }
        RandomSource random = level.m_213780_();
        for (ServerPlayer player : players) {
            if (player.m_5833_()) {
                continue;
            }
            // At most three forced spawns per player per heartbeat. Only successful spawns count,
            // and the cap is checked both between ids and between copies.
            int spawnedThisPlayer = 0;
            for (String id : ids) {
                if (spawnedThisPlayer >= 3) {
                    break;
                }
                Double ow = SpawnWeightStore.get(id);
                if (ow != null && ow <= 0.0) {
                    continue;
                }
                // 倍率不够高又没有生成规则的生物跳过
                boolean hasRule = SpawnWeightStore.hasRule(id);
                // chance is the per-id spawn chance times the global multiplier. At 1.05 or below,
                // only ids with a spawn rule go on.
                float chance = SpawnDataStore.spawnChance(id) * SpawnWeightStore.globalMultiplier();
                if (chance <= 1.05F && !hasRule) {
                    continue;
                }
                ResourceLocation rid = ResourceLocation.m_135820_(id);
                if (rid == null) {
                    continue;
                }
                EntityType<?> type = BuiltInRegistries.f_256780_.m_6612_(rid).orElse(null);
                if (type == null) {
                    continue;
                }
                MobCategory category = type.m_20674_();
                // Types in the MISC category, and types that fail their own flag check, are never
                // forced.
                if (category == MobCategory.MISC
                        || !type.m_20654_()) {
                    continue;
                }
                float roll;
                int copies;
                if (!(chance <= 1.05F)) {
                    // For example, chance 2.0 gives roll = min(0.85, 0.18 + 0.25) = 0.43, and
                    // copies = min(4, 1 + 1) = 2. roll reaches its 0.85 ceiling at chance 3.68.
                    roll = Math.min(0.85F, 0.18F + (chance - 1.0F) * 0.25F);
                    copies = Math.min(4, 1 + extraFromGlobal(chance, random));
                } else {
                    // 只有规则、倍率不高：按昼夜/光照给较低的概率，每次一只
                    SpawnWeightStore.SpawnRule rule = SpawnWeightStore.getRule(id);
                    boolean dayish = "day".equals(rule.time) || "bright".equals(rule.light);
                    roll = dayish ? 0.70F : 0.12F;
                    // spawnChance is clamped to the range 0.2 to 1. A day or bright rule with
                    // spawnChance 0.5 gives 0.35; a night rule never drops below 0.12 × 0.2 =
                    // 0.024.
                    roll *= Math.min(1.0F, java.lang.Math.max(0.20F, SpawnDataStore.spawnChance(id)));
                    copies = 1;
                }
                // The id proceeds only when the random float is at most roll.
                if (random.m_188501_() > roll) {
                    continue;
                }
                for (int i = 0; i < copies && spawnedThisPlayer < 3; i++) {
                    if (tryForcedSpawn(level, player, type, id, random)) {
                        spawnedThisPlayer++;
                    }
                }
            }
        }
    }

    /**
     * 给定玩家附近找落点；所有条件校验通过后，标记 SPAWNING_EXTRA 刷一只，让其他事件处理跳过它。
     */
    private static boolean tryForcedSpawn(
            ServerLevel level,
            ServerPlayer player,
            EntityType<?> type,
            String id,
            RandomSource random
    ) {
        // Each offset is uniform in -24 to 24. When both are within 7, they are pushed outward, so
        // (3, -5) becomes (15, -13); this keeps spawns away from the player's immediate square.
        int dx = random.m_188503_(49) - 24;
        int dz = random.m_188503_(49) - 24;
        if (Math.abs(dx) < 8 && Math.abs(dz) < 8) {
            dx += dx >= 0 ? 12 : -12;
            dz += dz >= 0 ? 8 : -8;
        }
        int x = Mth.m_14107_(player.m_20185_()) + dx;
        int z = Mth.m_14107_(player.m_20189_()) + dz;
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        SpawnWeightStore.SpawnRule rule = SpawnWeightStore.getRule(id);
        int y;
        if ("underground".equals(rule.place)) {
            // Underground spawns land 8 to 31 blocks below the surface, but never lower than eight
            // above the level's minimum height.
            y = Math.max(level.m_141937_() + 8, surface - 8 - random.m_188503_(24));
        } else {
            y = surface;
        }
        BlockPos pos = new BlockPos(x, y, z);
        // Gives up when either of the level's position checks fails.
        if (!level.m_46749_(pos) || !level.m_201918_(pos)) {
            return false;
        }
        // 环境规则不符就不刷
        if (SpawnWeightStore.blockedByEnvironment(id, level, pos)) {
            return false;
        }
        // 附近同类超过上限就不刷
        if (SpawnWeightStore.overNearbyCapAny(level, type, x + 0.5, y, z + 0.5)) {
            return false;
        }
        // 落点 3 格内有非旁观玩家就不刷，避免贴脸冒
        AABB nearbyPlayers = new AABB(
                x - 3.0, y - 3.0, z - 3.0, x + 3.0, y + 3.0, z + 3.0);
        if (!level.m_6443_(ServerPlayer.class, nearbyPlayers,
                p -> !p.m_5833_()).isEmpty()) {
            return false;
        }
        // 必须落到原版自然刷怪认可的落点（放置类型+地面/液面），否则空中/流体里也会冒
        SpawnPlacements.Type placement =
                SpawnPlacements.m_21752_(type);
        if (!NaturalSpawner.m_47051_(placement, level, pos, type)) {
            // 地表点不行就向下最多找 6 格
            boolean ok = false;
            // dy 0 re-tests the original point, so this loop tries only five new positions below
            // it. The first one accepted replaces pos.
            for (int dy = 0; dy < 6; dy++) {
                BlockPos tryPos = pos.m_6625_(dy);
                if (NaturalSpawner.m_47051_(placement, level, tryPos, type)) {
                    pos = tryPos;
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                return false;
            }
        }
        // 落点可能变了，用真正刷的位置复核一次环境规则
        if (SpawnWeightStore.blockedByEnvironment(id, level, pos)) {
            return false;
        }
        // 脚下须为非空气的实心方块
        BlockState below = level.m_8055_(pos.m_7495_());
        if (below.m_60795_() || !below.m_280296_()) {
            return false;
        }
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
            return false;
        }
        // The collision box uses the original x and z with the possibly lowered y.
        if (!level.m_45772_(type.m_20585_(x + 0.5, pos.m_123342_(), z + 0.5))) {
            return false;
        }
        Entity created = type.m_20615_(level);
        // A created entity that is not a Mob is discarded, so no stray entity is left behind.
        if (!(created instanceof Mob mob)) {
            if (created != null) {
                created.m_146870_();
            }
            return false;
        }
        mob.m_7678_(x + 0.5, pos.m_123342_(), z + 0.5, random.m_188501_() * 360.0F, 0.0F);
        // A mob that fails its own level check is discarded before the flag is set.
        if (!mob.m_6914_(level)) {
            mob.m_146870_();
            return false;
        }
        // The flag stays set across finalize and add, so this class's handlers skip the mob.
        // finally clears it on every return path, including exceptions.
        SPAWNING_EXTRA.set(Boolean.TRUE);
        try {
            mob.m_6518_(level, level.m_6436_(pos),
                    MobSpawnType.NATURAL, null, null);
            if (!level.m_7967_(mob)) {
                mob.m_146870_();
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            mob.m_146870_();
            JujutsuCreatureAdjustment.LOGGER.debug("条件补刷失败：{}", e.toString());
            return false;
        } finally {
            SPAWNING_EXTRA.set(Boolean.FALSE);
        }
    }

    /**
     * The four spawn types counted as natural; every handler here uses this same set.
     */
    private static boolean isNaturalish(MobSpawnType type) {
        return type == MobSpawnType.NATURAL
                || type == MobSpawnType.CHUNK_GENERATION
                || type == MobSpawnType.PATROL
                || type == MobSpawnType.STRUCTURE;
    }

    /** 清空候选刷怪列表。 */
    private static void clearList(LevelEvent.PotentialSpawns event) {
        List<MobSpawnSettings.SpawnerData> list = event.getSpawnerDataList();
        // 倒序删除
        for (int i = list.size() - 1; i >= 0; i--) {
            // Removal goes through the event. Walking from the end keeps the index valid if
            // removal shrinks the list being read.
            event.removeSpawnerData(list.get(i));
        }
    }

    /** 按倍率超出 1 的部分算补刷份数，小数部分按概率多补一份，最多 4 份。 */
    private static int extraFromGlobal(float global, RandomSource random) {
        // With 1.6, n is 0 and becomes 1 with a 60% chance. With 7.0, n is 6, which is capped to
        // 4. Any value of 1 or less yields 0.
        float extra = java.lang.Math.max(0.0F, global - 1.0F);
        int n = (int) extra;
        if (random.m_188501_() < (extra - n)) {
            n++;
        }
        return java.lang.Math.min(4, n);
    }

    private static void spawnExtras(
            ServerLevel level,
            Mob original,
            int extras,
            RandomSource random
    ) {
        // The flag covers the whole batch, so finalizing and adding each copy does not re-enter
        // this class's handlers.
        SPAWNING_EXTRA.set(Boolean.TRUE);
        try {
            EntityType<?> type = original.m_6095_();
            double ox = original.m_20185_();
            double oy = original.m_20186_();
            double oz = original.m_20189_();
            float yaw = original.m_146908_();
            ResourceLocation rid =
                    BuiltInRegistries.f_256780_.m_7981_(type);
            // An empty id skips the environment check for the copies.
            String id = rid == null ? "" : rid.toString();
            for (int i = 0; i < extras; i++) {
                // Copies land within 1.75 blocks of the original on x and z, at the original's
                // height.
                double dx = (random.m_188500_() - 0.5) * 3.5;
                double dz = (random.m_188500_() - 0.5) * 3.5;
                // The first copy over the nearby cap ends the whole batch, whereas a non-Mob or
                // environment-blocked copy only skips itself.
                if (SpawnWeightStore.overNearbyCapAny(level, type, ox + dx, oy, oz + dz)) {
                    return;
                }
                Entity copy = type.m_20615_(level);
                if (!(copy instanceof Mob extra)) {
                    if (copy != null) {
                        copy.m_146870_();
                    }
                    continue;
                }
                extra.m_7678_(ox + dx, oy, oz + dz, yaw, 0.0F);
                // 补刷的怪也按环境规则检查一遍
                BlockPos p = extra.m_20183_();
                if (!id.isEmpty() && SpawnWeightStore.blockedByEnvironment(id, level, p)) {
                    extra.m_146870_();
                    continue;
                }
                // Each copy is finalized as NATURAL while the flag is set, so onFinalizeSpawn
                // returns early for it.
                extra.m_6518_(level, level.m_6436_(p),
                        MobSpawnType.NATURAL, null, null);
                if (!level.m_7967_(extra)) {
                    extra.m_146870_();
                }
            }
        } catch (RuntimeException e) {
            // 补刷出错只记日志，不影响服务端
            JujutsuCreatureAdjustment.LOGGER.debug("额外刷怪失败：{}", e.toString());
        } finally {
            SPAWNING_EXTRA.set(Boolean.FALSE);
        }
    }
}
