/*
 * When an entity that TfthCompat accepts as a flesh mother joins a server level, the code gives it
 * a spawn deadline and queues it for that level's dimension. At the end of each server tick, due
 * entries whose mother is loaded and alive spawn one flesh maiden near it, unless a live maiden is
 * already loaded in any dimension. The deadline sits in the mother's persistent data and survives
 * reloads, but the in-memory queue does not; it is rebuilt only as mothers join again. Death
 * events remove queue entries, and entries whose mother stays unloaded long after the deadline are
 * dropped.
 */
package cn.ixvemex.generated.modd4d33478.compat;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;
import cn.ixvemex.generated.modd4d33478.config.FleshMaidenSettings;
import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;
import cn.ixvemex.generated.modd4d33478.entity.FleshSpire;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 血肉母体进入世界时打上截止时间戳，到期后在母体附近召唤一只血肉娘 —— 仅当
 * 【TFTH 已加载】 且 【场上没有任何存活的血肉娘】 才触发。
 *
 * 截止时间戳存放在母体的 persistent data 里，重新进入世界时沿用已有的戳。
 */
@Mod.EventBusSubscriber(modid = "mod_d4d33478")
public final class FleshMaidenSpawner {
    private static final Logger LOGGER = LogManager.getLogger("FleshMaidenAddon");

    private static final long DELAY_TICKS = 1200L;        // 60s 后召唤
    /**
     * Only entries whose mother cannot be found in the level are dropped this way, and only once
     * game time is strictly past deadline plus this value.
     */
    private static final long EXPIRY_TICKS = 36000L;      // 母体不在已加载区域时，超过截止时间 30 分钟后放弃
    private static final String STAMP_KEY = "flesh_maiden_deadline";
    private static final double ANNOUNCE_RANGE = 32.0;

    private FleshMaidenSpawner() {}

    /**
     * Equality comes from the record components, so list.remove(pending) finds the matching entry
     * even in a list other than the tick snapshot.
     */
    private record Pending(UUID motherId, long deadline) {}

    /**
     * One list per dimension key. The list type lets the join and death handlers call removeIf
     * while the tick handler holds a snapshot.
     */
    private static final Map<ResourceKey<Level>, List<Pending>> PENDING = new ConcurrentHashMap<>();

    /**
     * Spans ±3e7 on every axis, so the class query returns every loaded maiden in a level,
     * whatever its position.
     */
    private static final AABB EVERYWHERE =
            new AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7);

    /** 所有维度中是否存在存活的血肉娘。 */
    private static boolean maidenAliveAnywhere(MinecraftServer server) {
        // Returns on the first living maiden found. Only entities the level currently has loaded
        // are seen.
        if (server == null) return false;
        for (ServerLevel level : server.m_129785_()) {
            for (FleshMaidenEntity maiden
                    : level.m_45976_(FleshMaidenEntity.class, EVERYWHERE)) {
                if (maiden.m_6084_()) return true;
            }
        }
        return false;
    }

    /** 母体进入世界时登记截止时间；场上已有存活的血肉娘时清除时间戳。 */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        // Client-side levels are skipped, so deadlines and queue entries exist only on the server.
        if (level.m_5776_()) return;
        if (!TfthCompat.isPresent()) return;
        if (!(event.getEntity() instanceof LivingEntity mother)) return;
        if (!TfthCompat.isFleshMother(mother.m_6095_())) return;
        CompoundTag data = mother.getPersistentData();
        // A mother that joins while a maiden lives has its stamp cleared and is not queued, so it
        // can spawn a maiden later only if it joins again.
        if (level instanceof ServerLevel serverLevel
                && maidenAliveAnywhere(serverLevel.m_7654_())) {
            data.m_128473_(STAMP_KEY);
            return;
        }
        long deadline;
        if (data.m_128441_(STAMP_KEY)) {
            // 已有戳（例如读档后重新进入）——沿用原截止时间
            deadline = data.m_128454_(STAMP_KEY);
        } else {
            // For example, a mother that joins at game time 5000 gets deadline 6200.
            deadline = level.m_46467_() + DELAY_TICKS;
            data.m_128356_(STAMP_KEY, deadline);
        }
        // 同一母体重新进入时替换旧的登记
        List<Pending> list = PENDING.computeIfAbsent(level.m_46472_(), k -> new CopyOnWriteArrayList<>());
        // Removing by UUID first leaves at most one entry per mother in this dimension's list.
        list.removeIf(p -> p.motherId().equals(mother.m_20148_()));
        list.add(new Pending(mother.m_20148_(), deadline));
    }

    /** 实体死亡时移除对应的登记。 */
    @SubscribeEvent
    public static void onMotherDeath(LivingDeathEvent event) {
        // Runs for every dying living entity. A non-mother's UUID matches nothing, so nothing is
        // removed.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!TfthCompat.isPresent()) return;
        UUID id = event.getEntity().m_20148_();
        for (List<Pending> list : PENDING.values()) {
            list.removeIf(p -> p.motherId().equals(id));
        }
    }

    /** 每个服务器 tick 结束时检查到期的登记。 */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to the END phase makes the check run once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) {
            List<Pending> list = PENDING.get(level.m_46472_());
            if (list == null || list.isEmpty()) continue;
            long now = level.m_46467_();
            // The loop walks a snapshot, so the removals below do not disturb iteration.
            for (Pending pending : List.copyOf(list)) {
                // With deadline 6200, the entry is skipped at time 6199 and handled from 6200 on.
                if (now < pending.deadline()) continue; // 尚未到期
                // Returns null when no entity with this UUID is loaded in this level.
                Entity mother = level.m_8791_(pending.motherId());
                if (mother instanceof LivingEntity living && living.m_6084_()) {
                    if (maidenAliveAnywhere(server)) {
                        // 场上已有血肉娘，取消这只母体的产出
                        if (list.remove(pending)) {
                            living.getPersistentData().m_128473_(STAMP_KEY);
                            LOGGER.info("场上已有血肉娘，取消这只母体的娘化产出"
                                    + "（母体升二阶段不会再产第二只）");
                        }
                        continue;
                    }
                    // The entry and stamp are removed before spawning, so a spawn that throws is
                    // not retried on the next tick.
                    if (!list.remove(pending)) continue;
                    living.getPersistentData().m_128473_(STAMP_KEY);
                    try {
                        spawnMaiden(level, living);
                    } catch (Throwable t) {
                        // 召唤失败只记录日志，不影响游戏
                        LOGGER.error("召唤娘化血肉母体失败（已跳过，不影响游戏）", t);
                    }
                } else if (mother == null && now > pending.deadline() + EXPIRY_TICKS) {
                    // 母体长期不在已加载区域，放弃这条登记
                    list.remove(pending);
                }
            }
            // Dropping empty lists lets the PENDING.isEmpty() early return skip whole ticks.
            if (list.isEmpty()) PENDING.remove(level.m_46472_());
        }
    }

    /** 在母体附近召唤血肉娘，附带粒子、音效与提示。 */
    private static void spawnMaiden(ServerLevel level, LivingEntity mother) {
        BlockPos spot = findSpawnSpot(level, mother);
        // 关闭了城堡内召唤时，出生点落在城堡内则跳过
        if (!FleshMaidenSettings.allowSummonInCastle(level)
                && FleshSpire.positionInsideAnyCastle(level, spot)) {
            LOGGER.info("城堡内召唤血肉娘的开关已关闭：出生点 {} 落在竣工城堡墙圈内，跳过这次召唤",
                    spot);
            announceBlocked(level, mother);
            return;
        }
        FleshMaidenEntity maiden = GeneratedMod.FLESH_MAIDEN.get().m_20615_(level);
        // If creation returns null, nothing is spawned, and the entry and stamp are already gone.
        if (maiden == null) return;
        maiden.bindToMother(mother);
        // Adding 0.5 centres the maiden on the block, and the yaw is a random value from 0 up to
        // 360 degrees.
        maiden.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, level.m_213780_().m_188501_() * 360F, 0F);
        DifficultyInstance difficulty = level.m_6436_(mother.m_20183_());
        // Difficulty is read at the mother's block, not at the spawn spot.
        maiden.m_6518_(level, difficulty, MobSpawnType.MOB_SUMMONED, null, null);
        level.m_47205_(maiden);
        level.m_142346_(maiden, GameEvent.f_238175_, spot);
        // Spawns 20 particles just above the spot, spread 0.4/0.5/0.4 with speed 0.05.
        level.m_8767_(ParticleTypes.f_123755_,
                spot.m_123341_() + 0.5, spot.m_123342_() + 0.6, spot.m_123343_() + 0.5,
                20, 0.4, 0.5, 0.4, 0.05);
        // A null player means every nearby player hears the sound. The mother's sound source sets
        // which volume slider applies.
        level.m_5594_(null, spot, spawnSound(level), mother.m_5720_(), 1.0F, 1.0F);
        announce(level, mother);
    }

    /** 优先使用 TFTH 的孵化音效，取不到时退回原版音效。 */
    private static SoundEvent spawnSound(ServerLevel level) {
        try {
            Registry<SoundEvent> sounds = BuiltInRegistries.f_256894_;
            // A lookup by id in the sound registry. The TFTH sound is used only when that mod has
            // registered it.
            SoundEvent parent = sounds.m_7745_(new ResourceLocation(
                    "the_flesh_that_hates", "incubator_spawn"));
            if (parent != null) return parent;
        } catch (Throwable ignored) {}
        return SoundEvents.f_12644_;
    }

    /** 向母体附近的玩家发送血肉娘出现的提示。 */
    private static void announce(ServerLevel level, LivingEntity mother) {
        Component message = Component.m_237115_("mod_d4d33478.maiden.emerges");
        for (ServerPlayer player : level.m_6907_()) {
            // Compares squared distance against 32² = 1024 to avoid a square root. A player 30
            // blocks away (900) gets the message, and one 33 away (1089) does not. Only players in
            // the mother's level are checked.
            if (player.m_20280_(mother) <= ANNOUNCE_RANGE * ANNOUNCE_RANGE) {
                player.m_5661_(message, false);
            }
        }
    }

    /** 向母体附近的玩家发送召唤因城堡被拦下的提示。 */
    private static void announceBlocked(ServerLevel level, LivingEntity mother) {
        Component message = Component.m_237115_(
                "mod_d4d33478.maiden.blocked_by_castle");
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20280_(mother) <= ANNOUNCE_RANGE * ANNOUNCE_RANGE) {
                player.m_5661_(message, false);
            }
        }
    }

    /** 在母体周围 2~6 格内寻找可站立的位置，找不到时退回母体所在位置。 */
    private static BlockPos findSpawnSpot(ServerLevel level, LivingEntity mother) {
        BlockPos origin = mother.m_20183_();
        RandomSource random = level.m_213780_();
        // Tries up to 32 random columns. Each failure just draws a new angle and radius.
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // The radius falls in [2, 6). Rounding can still give an offset of 6, as with angle 0
            // and radius 5.6, which gives x +6.
            double radius = 2.0 + random.m_188500_() * 4.0;
            BlockPos probe = origin.m_7918_(
                    (int) Math.round(Math.cos(angle) * radius),
                    0,
                    (int) Math.round(Math.sin(angle) * radius));
            // The heightmap gives the top surface of that column, so the probe's y value does not
            // matter.
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            if (isStandable(level, ground)) return ground;
        }
        BlockPos fallback = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin);
        // If the column above the mother also fails, the mother's own position is returned even
        // though it is not standable.
        return isStandable(level, fallback) ? fallback : origin;
    }

    /**
     * Needs a loaded position, a block below whose top face is sturdy, and an empty block at the
     * spot and the one above it, which is room for a two-block-tall mob.
     */
    private static boolean isStandable(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) return false;
        BlockState below = level.m_8055_(pos.m_7495_());
        if (!below.m_60783_(level, pos.m_7495_(), Direction.UP)) return false;
        return level.m_46859_(pos) && level.m_46859_(pos.m_7494_());
    }
}
