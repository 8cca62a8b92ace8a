/*
 * Spawns up to the configured number of villagers at random spots around a player. spawnNear picks
 * a random angle and distance, and findStandable scans a short column there for a height where
 * canStand finds two clear blocks over support. It then creates the villager, places it, runs its
 * spawn setup and adds it to the level, retrying until enough have spawned or the attempt budget
 * runs out.
 */
package cn.ixvemex.generated.modid2324chatvilla.follow;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

/** 召唤：在玩家附近生成最多 {@code SUMMON_COUNT} 个村民。纯 server 实体生成。 */
public final class VillagerSummon {

    private VillagerSummon() {
    }

    /** 在 player 周围可站立位置生成最多 {@link VDConfig#SUMMON_COUNT} 个村民，返回实际生成数量。 */
    public static int spawnNear(ServerPlayer player) {
        int want = VDConfig.SUMMON_COUNT.get();
        int range = VDConfig.SEARCH_RANGE.get();
        ServerLevel level = player.m_284548_();
        RandomSource rng = level.m_213780_();
        int spawned = 0;
        int tries = 0;
        // The budget is 24 tries per wanted villager, so want=3 allows 72; rejected spots and
        // rejected adds both use up tries.
        while (spawned < want && tries < want * 24) {
            tries++;
            double ang = rng.m_188500_() * (Math.PI * 2);
            // Distance runs from 2 to range blocks, so range 16 gives 2 plus [0,14); when range is
            // 3 or less the spread is held at 1, giving 2..3.
            double dist = 2 + rng.m_188500_() * Math.max(1, range - 2);
            double x = player.m_20185_() + Math.cos(ang) * dist;
            double z = player.m_20189_() + Math.sin(ang) * dist;
            BlockPos pos = findStandable(level, x, z, Mth.m_14107_(player.m_20186_()));
            if (pos == null) continue;
            Entity raw = EntityType.f_20492_.m_20615_(level);
            if (!(raw instanceof Villager villager)) continue;
            villager.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, rng.m_188501_() * 360f, 0f);
            villager.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            villager.m_21530_();    // 不被自然清除
            // Only villagers the level accepts are counted in the returned total.
            if (level.m_7967_(villager)) {
                spawned++;
            }
        }
        return spawned;
    }

    /** 在 (x,z) 附近竖向搜索一个可站立格（双格净空 + 脚下有支撑），找不到返回 null。 */
    private static BlockPos findStandable(ServerLevel level, double x, double z, int baseY) {
        int ix = Mth.m_14107_(x);
        int iz = Mth.m_14107_(z);
        // Scans from 3 above the player's block height down to 4 below and returns the highest
        // fitting spot.
        for (int dy = 3; dy >= -4; dy--) {
            int y = baseY + dy;
            if (canStand(level, ix, y, iz)) {
                return new BlockPos(ix, y, iz);
            }
        }
        return null;
    }

    private static boolean canStand(ServerLevel level, int x, int y, int z) {
        // 脚部 + 头部两格净空
        double half = 0.3;
        // The body box is 0.6 wide and almost two blocks tall, lifted 0.02 so the floor block does
        // not count as a collision.
        AABB body = new AABB(x + 0.5 - half, y + 0.02, z + 0.5 - half,
                x + 0.5 + half, y + 1.95, z + 0.5 + half);
        if (level.m_186434_(null, body).iterator().hasNext()) {
            return false;
        }
        // 脚下一格有方块支撑
        AABB ground = new AABB(x + 0.15, y - 1.0, z + 0.15, x + 0.85, y, z + 0.85);
        // Support is checked with a slightly inset box in the block below, and any collision shape
        // there counts.
        return level.m_186434_(null, ground).iterator().hasNext();
    }
}
