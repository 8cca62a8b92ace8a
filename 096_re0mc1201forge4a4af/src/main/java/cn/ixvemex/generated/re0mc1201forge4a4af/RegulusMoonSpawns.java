/*
 * Blocks every mob spawn on the moon except the four player-driven spawn types, and leaves other
 * dimensions alone. Both handlers apply the same isMoon and isPlayerPlaced tests: onPositionCheck
 * denies at the position check, and onFinalizeSpawn cancels anything that still reaches
 * finalization.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 月球上只允许玩家放置的生物生成（刷怪蛋、命令、发射器、桶），其余生成一律拦下。
 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegulusMoonSpawns {

    private RegulusMoonSpawns() {
    }

    /** 在「站位判定」这一步就拒绝所有非玩家放置的生成。 */
    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (!isMoon(event.getLevel())) {
            return;
        }
        if (isPlayerPlaced(event.getSpawnType())) {
            return;
        }
        event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!isMoon(event.getLevel())) {
            return;
        }
        if (isPlayerPlaced(event.getSpawnType())) {
            return;
        }
        // 兜底：没被 PositionCheck 拦下的生成在定型前取消。
        event.setSpawnCancelled(true);
    }

    /**
     * A null accessor counts as not the moon; the dimension test itself is left to
     * RegulusMoon.isMoon.
     */
    private static boolean isMoon(ServerLevelAccessor accessor) {
        return accessor != null && RegulusMoon.isMoon(accessor.m_6018_());
    }

    /**
     * Any spawn type other than these four returns false and is blocked on the moon.
     */
    private static boolean isPlayerPlaced(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.SPAWN_EGG
                || spawnType == MobSpawnType.COMMAND
                || spawnType == MobSpawnType.DISPENSER
                || spawnType == MobSpawnType.BUCKET;
    }
}
