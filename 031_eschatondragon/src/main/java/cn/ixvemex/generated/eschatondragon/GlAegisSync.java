/*
 * A client-side table of active shields, holding one start and end game-time window per entity id.
 * apply opens a window, alpha turns a window into a faded opacity, remainingTicks reads the local
 * player's window, and logout clears the table. Expired entries are removed only when alpha is
 * asked about them.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * GL 护盾同步表：每个实体一条活跃区间(开始/结束游戏时间)。
 *
 * <p>客户端按游戏时间自行计算淡入淡出。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class GlAegisSync {

    private static final float FADE_IN_TICKS = 6f;
    private static final float FADE_OUT_TICKS = 24f;

    /** entityId -> {startGameTime, endGameTime} */
    private static final Map<Integer, long[]> ACTIVE = new ConcurrentHashMap<>();

    private GlAegisSync() {
    }

    static void apply(int entityId, int durationTicks) {
        Minecraft mc = Minecraft.getInstance();
        // Durations of zero or less are ignored. A second apply for the same entity replaces its
        // window, which restarts the fade-in.
        if (mc.level == null || durationTicks <= 0) return;
        long now = mc.level.getGameTime();
        ACTIVE.put(entityId, new long[]{now, now + durationTicks});
    }

    /** 当前整体透明度(0~1，含淡入淡出)，同时顺手剔除过期项。 */
    static float alpha(int entityId, long gameTime) {
        long[] span = ACTIVE.get(entityId);
        if (span == null) return 0f;
        if (gameTime >= span[1]) {
            ACTIVE.remove(entityId);
            return 0f;
        }
        float inAlpha = Mth.clamp((gameTime - span[0]) / FADE_IN_TICKS, 0f, 1f);
        float outAlpha = Mth.clamp((span[1] - gameTime) / FADE_OUT_TICKS, 0f, 1f);
        // For a window from 1000 to 1200, the fade-in gives 3/6 = 0.5 at tick 1003, and the
        // fade-out gives 12/24 = 0.5 at tick 1188. In between, both clamp to 1.
        return Math.min(inAlpha, outAlpha);
    }

    /** 是否有任何护盾活跃。 */
    static boolean hasAny() {
        return !ACTIVE.isEmpty();
    }

    /** 本地玩家护盾的剩余 tick 数。 */
    static int remainingTicks() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return 0;
        long[] span = ACTIVE.get(mc.player.getId());
        if (span == null) return 0;
        // Clamped at 0 because an ended window can still be in the map until alpha removes it.
        return (int) Math.max(0, span[1] - mc.level.getGameTime());
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
    }
}
