/*
 * Makes one flea spawn attempt beside a rat, called from Rat's periodic tick. trySpawnFrom passes
 * gates in order, any of which ends the attempt: server level, minimum rat count, flea cap, a
 * random roll, findSpot and entity creation. Only when all pass is the flea positioned, given
 * m_6518_ and added to the level.
 */
package cn.ixvemex.generated.mod99696844.entity;

import cn.ixvemex.generated.mod99696844.ModEntities;
import cn.ixvemex.generated.mod99696844.PlagueConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * 在老鼠附近按概率生成跳蚤。老鼠所在区块的老鼠数量须达到配置下限；
 * 区块内跳蚤数量不超过配置上限，也不超过“老鼠数量 - 1”（至少 1）。
 * 老鼠越多，生成概率越高（最高 0.9）。
 */
public final class FleaSpawner {

    private FleaSpawner() {
    }

    public static void trySpawnFrom(Rat rat) {
        Level level = rat.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ChunkPos chunk = new ChunkPos(rat.m_20183_());
        // Covers the rat's whole chunk column between the level's m_141937_ and m_151558_ heights;
        // the +1.0 keeps the last block inside.
        AABB chunkBox = new AABB(
                chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                chunk.m_45608_() + 1.0D, level.m_151558_(), chunk.m_45609_() + 1.0D);

        int rats = level.m_45976_(Rat.class, chunkBox).size();
        int minRats = PlagueConfig.FLEA_MIN_RATS.get();
        if (rats < minRats) {
            return;
        }
        int fleas = level.m_45976_(Flea.class, chunkBox).size();
        // Example: FLEA_MAX_PER_CHUNK 4 with 3 rats gives min(4, 2) = 2; with 1 rat the cap is
        // still 1.
        int cap = Math.min(PlagueConfig.FLEA_MAX_PER_CHUNK.get(), Math.max(1, rats - 1));
        if (fleas >= cap) {
            return;
        }
        double base = PlagueConfig.FLEA_SPAWN_CHANCE.get() / 100.0D;
        // Each rat beyond the minimum adds half the base: base 0.1, minimum 2 and 4 rats give 0.1
        // × 2.0 = 0.2.
        double chance = Math.min(0.9D, base * (1.0D + (rats - minRats) * 0.5D));
        if (level.m_213780_().m_188500_() >= chance) {
            return;
        }

        BlockPos spot = findSpot(serverLevel, rat.m_20183_());
        if (spot == null) {
            return;
        }
        Flea flea = ModEntities.FLEA.get().m_20615_(serverLevel);
        if (flea == null) {
            return;
        }
        // Centred on the block with a random yaw of 0–360.
        flea.m_7678_(
                spot.m_123341_() + 0.5D,
                spot.m_123342_(),
                spot.m_123343_() + 0.5D,
                serverLevel.m_213780_().m_188501_() * 360.0F, 0.0F);
        flea.m_6518_(serverLevel, serverLevel.m_6436_(spot), MobSpawnType.MOB_SUMMONED, null, null);
        serverLevel.m_7967_(flea);
    }

    /** 在 origin 周围随机找一个空的、下方有碰撞箱的位置。 */
    @Nullable
    private static BlockPos findSpot(ServerLevel level, BlockPos origin) {
        // Up to 12 random columns within ±3 of origin; each is scanned from one above down to two
        // below, and the first match wins.
        for (int i = 0; i < 12; i++) {
            int dx = level.m_213780_().m_188503_(7) - 3;
            int dz = level.m_213780_().m_188503_(7) - 3;
            BlockPos base = origin.m_7918_(dx, 0, dz);
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos spot = base.m_7918_(0, dy, 0);
                if (level.m_8055_(spot).m_60812_(level, spot).m_83281_()
                        && !level.m_8055_(spot.m_7495_()).m_60812_(level, spot.m_7495_()).m_83281_()) {
                    return spot;
                }
            }
        }
        return null;
    }
}
