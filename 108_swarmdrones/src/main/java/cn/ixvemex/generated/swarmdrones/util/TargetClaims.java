package cn.ixvemex.generated.swarmdrones.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 目标分配会话（TargetClaims）。
 *
 * <p>按实体 id 记录哪个会话占用了该目标、占用到何时以及占用次数。
 * 槽位在 {@link #TTL_TICKS} tick 内未被本会话重新 claim 即视为过期。
 *
 * <p>纯静态集合 ({@link HashMap})，无同步。
 */
public final class TargetClaims {

    /** 槽位 TTL（ticks；1 秒 = 20 tick）。 */
    public static final int TTL_TICKS = 600;

    /**
     * 会话内三元组：
     * - 0 index = sessionId
     * - 1 index = 槽位过期绝对 tick
     * - 2 index = 当前持有本会话 claim 计数（首次为 1）
     */
    private static final Map<Integer, long[]> CLAIMS = new HashMap<Integer, long[]>();

    private TargetClaims() {
    }

    /**
     * 给 {@code entityId} 占用一个槽位。
     *
     * <ul>
     * <li>已被本会话持有且未过期 → 刷新过期时间并计数加 1；</li>
     * <li>其他情况（未 claim、已过期或被其他会话持有）→ 新建槽位覆盖。</li>
     * </ul>
     *
     * @param entityId           目标实体 id；负数表示无效目标（忽略）
     * @param sessionId          会话 id
     * @param currentAbsoluteTick 当前绝对 tick
     */
    public static void claim(int entityId, long sessionId, long currentAbsoluteTick) {
        // Negative ids are ignored here and in release, but countOf and releaseIfOwned do not
        // check for them.
        if (entityId < 0) return;
        long[] record = CLAIMS.get(entityId);
        // A claim is refreshed only when the same session holds the slot and it is still
        // unexpired. An expired or foreign slot is replaced, and its count restarts at 1.
        if (record != null && record[0] == sessionId && record[1] > currentAbsoluteTick) {
            // The expiry slides to 600 ticks after the latest claim, which is 30 s.
            record[1] = currentAbsoluteTick + TTL_TICKS;
            record[2] += 1L;
            return;
        }
        CLAIMS.put(entityId, new long[] {sessionId, currentAbsoluteTick + TTL_TICKS, 1L});
    }

    /** 当前会话对 {@code entityId} 累计 claim 次数；过期时移除并返回 0。 */
    public static int countOf(int entityId, long sessionId, long currentAbsoluteTick) {
        long[] record = CLAIMS.get(entityId);
        if (record == null) return 0;
        // Once the expiry tick is reached the slot counts as expired, matching the strict
        // greater-than check in claim and the check in prune. A read of an expired slot also
        // removes it.
        if (record[1] <= currentAbsoluteTick) {
            CLAIMS.remove(entityId);
            return 0;
        }
        // The count is narrowed from long to int, and a slot held by another session reads as 0.
        return record[0] == sessionId ? (int) record[2] : 0;
    }

    /**
     * 当前会话是否已 claim 过该实体（且未过期）。
     */
    public static boolean isClaimed(int entityId, long sessionId, long currentAbsoluteTick) {
        return countOf(entityId, sessionId, currentAbsoluteTick) > 0;
    }

    /** 强制释放该实体的槽位，不论所属会话。 */
    public static void release(int entityId) {
        if (entityId < 0) return;
        CLAIMS.remove(entityId);
    }

    /**
     * 释放指定会话名下的一份 claim：计数减 1，归零时移除槽位。
     *
     * @param entityId 目标实体 id
     * @param sessionId 会话 id
     */
    public static void releaseIfOwned(int entityId, long sessionId) {
        long[] record = CLAIMS.get(entityId);
        // This does not check expiry, so an expired slot owned by this session is still
        // decremented and may be removed.
        if (record == null || record[0] != sessionId) return;
        record[2] -= 1L;
        if (record[2] <= 0L) {
            CLAIMS.remove(entityId);
        }
    }

    /**
     * 清理已过期槽位。
     */
    public static void prune(long currentAbsoluteTick) {
        // Removal goes through the iterator so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Integer, long[]>> it = CLAIMS.entrySet().iterator();
        while (it.hasNext()) {
            long[] meta = it.next().getValue();
            if (meta[1] <= currentAbsoluteTick) {
                it.remove();
            }
        }
    }

    /** 当前账本大小。 */
    public static int size() {
        return CLAIMS.size();
    }
}
