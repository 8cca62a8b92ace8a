/*
 * Keeps, per entity id, the game time at which that entity's attack swing window ends, and reports
 * whether that time is still ahead. begin writes the end time and isSwinging compares against it,
 * both reading time through gameTime(), which clears the map whenever time goes backwards.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * 跟踪当前处于攻击挥舞窗口内的实体。
 *
 * 由 {@link ClientAnimLogic} 在起播时调用 {@link #begin}（窗口 = attackIntervalTicks，最长 400 tick）。
 * 表较大时在新条目写入时清理过期条目，防极端情况堆积。
 */
public final class GolemSwingTracker {

    private GolemSwingTracker() {}

    /** 实体 id → 挥舞结束 gameTime（exclusive）。 */
    private static final Map<Integer, Long> UNTIL = new ConcurrentHashMap<>();

    /** 上一次见到的 gameTime —— 游戏时间倒流时整表清空（旧窗口按旧时钟会迟迟不过期）。 */
    private static long lastSeenGameTime;

    /** 把实体标记为「挥舞中」窗口长 ticks（窗口内 isSwinging==true）。 */
    public static void begin(Entity entity, int ticks) {
        if (entity == null) return;
        long now = gameTime();
        // Clamped to 1..400 ticks; e.g. ticks 0 at time 1000 ends at 1001, and ticks 1000 ends at
        // 1400.
        long end = now + Math.max(1, Math.min(ticks, 400));
        Long prev = UNTIL.put(entity.m_19879_(), end);
        // A purge is attempted only when this id had no live window, and purgeExpired skips maps
        // under 128 entries.
        if (prev == null || prev <= now) purgeExpired(now);
    }

    /** 该实体当前是否处于挥舞窗口内。 */
    public static boolean isSwinging(Entity entity) {
        if (entity == null) return false;
        Long end = UNTIL.get(entity.m_19879_());
        return end != null && end > gameTime();
    }

    /** 清空全部追踪（客户端登出时调用）。 */
    public static void clear() { UNTIL.clear(); }

    private static void purgeExpired(long now) {
        if (UNTIL.size() < 128) return;
        UNTIL.entrySet().removeIf(e -> e.getValue() <= now);
    }

    // gameTime 单调性守卫：游戏时间倒退时，旧 UNTIL 全是「未来窗口」，整表清空。
    private static long gameTime() {
        Minecraft mc = Minecraft.m_91087_();
        // With no world, time reads as 0, so once a world has been seen, losing it also clears the
        // map.
        long gt = (mc.f_91073_ == null) ? 0 : mc.f_91073_.m_46467_();
        if (gt < lastSeenGameTime) UNTIL.clear();
        lastSeenGameTime = gt;
        return gt;
    }
}
