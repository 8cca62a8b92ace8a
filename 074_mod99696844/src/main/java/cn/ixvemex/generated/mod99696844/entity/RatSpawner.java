/*
 * Spawns rats near players who stand among many villagers. A server tick handler runs on one tick
 * in 20 and rolls once for each player of each level. The roll's chance is the number of villagers
 * above a configured minimum, capped by config. The roll is skipped when enough rats already sit
 * in the same box. A passing roll tries up to 16 random points on a ring around the player, scans
 * a 9-block column at each point with canStandAt, and adds at most one rat.
 */
package cn.ixvemex.generated.mod99696844.entity;

import cn.ixvemex.generated.mod99696844.ModEntities;
import cn.ixvemex.generated.mod99696844.PlagueConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 原版村庄鼠群。村人多的区域低概率生成瘟疫鼠。
 */
@Mod.EventBusSubscriber(modid = "mod_99696844")
public final class RatSpawner {

    private RatSpawner() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so each server tick is handled once rather than twice.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        // The counter from m_129921_ taken modulo 20 gates the whole loop, so rolls happen on one
        // tick in 20.
        if (event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (Player player : level.m_6907_()) {
                rollAroundPlayer(level, player);
            }
        }
    }

    private static void rollAroundPlayer(ServerLevel level, Player player) {
        if (player.m_5833_()) {
            return;
        }
        int radius = PlagueConfig.VILLAGE_SPAWN_RADIUS.get();
        // The box reaches radius blocks sideways and 6 blocks up and down from the player's
        // bounds; the same box limits both the villager count and the rat count.
        AABB box = player.m_20191_().m_82377_(radius, 6.0, radius);
        int villagers = level.m_6443_(Villager.class, box,
                v -> v.m_6084_() && !v.m_213877_()).size();
        // Example: 12 matching villagers with a minimum of 8 give over = 4; a count of 8 or fewer
        // ends here.
        int over = villagers - PlagueConfig.VILLAGE_SPAWN_MIN_VILLAGERS.get();
        if (over <= 0) {
            return;
        }
        // 超出的村民数即为百分比概率，受上限约束
        int chance = Math.min(over, PlagueConfig.VILLAGE_SPAWN_CHANCE_CAP.get());
        // With over = 4 and a cap of 10, chance is 4, so the roll must come out below 4 to go on.
        if (level.m_213780_().m_188503_(100) >= chance) {
            return;
        }
        // Every Rat in the box counts toward the per-player limit, whatever spawned it.
        int rats = level.m_45976_(Rat.class, box).size();
        if (rats >= PlagueConfig.VILLAGE_SPAWN_MAX_NEAR_PLAYER.get()) {
            return;
        }
        spawnOneNear(level, player);
    }

    private static void spawnOneNear(ServerLevel level, Player player) {
        RandomSource random = level.m_213780_();
        // 在玩家周围 3~9 格的环上随机取点，上下 4 格内找可站立的位置
        for (int attempt = 0; attempt < 16; attempt++) {
            // Sixteen attempts bound the work; if none yields a spot, nothing spawns until a later
            // roll passes.
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = 3.0 + random.m_188500_() * 6.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * dist);
            int y = player.m_20183_().m_123342_();
            // The column is scanned top-down from y+4 to y-4, so the highest standable spot wins.
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos pos = new BlockPos(x, y + dy, z);
                if (!canStandAt(level, pos)) {
                    continue;
                }
                Rat rat = ModEntities.RAT.get().m_20615_(level);
                // A null rat ends the whole spawn, not just this attempt.
                if (rat == null) {
                    return;
                }
                rat.m_7678_(x + 0.5, pos.m_123342_(), z + 0.5, random.m_188501_() * 360.0F, 0.0F);
                // If m_6914_ rejects the rat, it is dropped and the break moves to the next
                // attempt without trying lower spots in this column.
                if (rat.m_6914_(level)) {
                    // The rat gets MOB_SUMMONED and null extra data before m_7967_ adds it to the
                    // level.
                    rat.m_6518_(level, level.m_6436_(pos),
                            MobSpawnType.MOB_SUMMONED, null, null);
                    level.m_7967_(rat);
                    return;
                }
                break;
            }
        }
    }

    /**
     * A spot qualifies when it has no fluid and an empty collision shape, and the block below has
     * no fluid and a non-empty collision shape.
     */
    private static boolean canStandAt(ServerLevel level, BlockPos pos) {
        if (!level.m_6425_(pos).m_76178_()) {
            return false;
        }
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
            return false;
        }
        BlockPos below = pos.m_7495_();
        if (!level.m_6425_(below).m_76178_()) {
            return false;
        }
        BlockState state = level.m_8055_(below);
        return !state.m_60812_(level, below).m_83281_();
    }
}
