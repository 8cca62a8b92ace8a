/*
 * Keeps a static, thread-safe map from entity id to the latest erosion amplifier and the time that
 * value arrived. Entries older than three seconds count as gone and are pruned lazily when isEmpty
 * or percent reads them, so a mark stays alive only while fresh values keep arriving through
 * apply.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持有「哪些实体正处于侵蚀 + 当前侵蚀百分比」，条目按接收时间过期剔除。
 */
public final class EschatonErosionSync {

    /** 条目寿命（毫秒）：超过即视为失活。 */
    private static final long LIFETIME_MS = 3000L;

    private record Mark(int amplifier, long receivedAt) {
    }

    private static final Map<Integer, Mark> MARKS = new ConcurrentHashMap<>();

    private EschatonErosionSync() {
    }

    public static void apply(int entityId, int amplifier) {
        // A negative amplifier deletes the mark outright instead of storing it.
        if (amplifier < 0) {
            MARKS.remove(entityId);
        } else {
            MARKS.put(entityId, new Mark(amplifier, System.currentTimeMillis()));
        }
    }

    public static void clear() {
        MARKS.clear();
    }

    /** 是否存在任一有效标记；顺带剔除已过期条目。 */
    public static boolean isEmpty() {
        if (MARKS.isEmpty()) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Stale marks are removed only here or in percent; nothing prunes the map on a timer.
        MARKS.values().removeIf(m -> now - m.receivedAt() > LIFETIME_MS);
        return MARKS.isEmpty();
    }

    /** 指定实体当前侵蚀百分比；未标记或已过期返回 0。 */
    public static int percent(int entityId) {
        Mark m = MARKS.get(entityId);
        if (m == null) {
            return 0;
        }
        if (System.currentTimeMillis() - m.receivedAt() > LIFETIME_MS) {
            MARKS.remove(entityId);
            return 0;
        }
        // Amplifier 0 gives 10 percent, 4 gives 50 and 9 gives 100; larger amplifiers go past 100.
        return (m.amplifier() + 1) * 10;
    }
}
