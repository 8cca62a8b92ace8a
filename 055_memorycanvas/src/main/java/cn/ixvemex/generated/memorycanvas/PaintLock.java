/*
 * Keeps per-key locks in two static maps, one for owner and one for expiry time, with every public
 * method synchronized on the class. tryAcquire takes a free or expired key, lets the current owner
 * through without extending its time, and sweeps stale entries at most once a minute. release and
 * releaseAllFor drop locks without looking at expiry. currentOwner may still report an owner whose
 * lock has expired but not yet been swept.
 */
package cn.ixvemex.generated.memorycanvas;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 服务端画布锁：每个键同一时间只属于一个持有者，锁带过期时间。
 */
public final class PaintLock {

    private PaintLock() {}

    /** 键 -> 持有者 */
    private static final Map<String, String> OWNER = new HashMap<>();
    /** 键 -> 过期时刻（毫秒） */
    private static final Map<String, Long> EXPIRES = new HashMap<>();

    /** 过期项清理的最小间隔 */
    private static final long SWEEP_INTERVAL_MS = 60_000L;
    /**
     * Starting at zero means the first tryAcquire always sweeps.
     */
    private static long lastSweep = 0;

    /**
     * 尝试给键上锁。键空闲或已过期时锁定到 now + ttl 并返回 true；
     * 未过期时仅当持有者相同返回 true（不续期）。每隔 {@link #SWEEP_INTERVAL_MS} 顺带清理过期项。
     */
    public static synchronized boolean tryAcquire(String key, String ownerName, long ttlMs) {
        long now = System.currentTimeMillis();
        if (now - lastSweep >= SWEEP_INTERVAL_MS) {
            sweepExpired(now);
            lastSweep = now;
        }
        String current = OWNER.get(key);
        Long exp = EXPIRES.get(key);
        // Example: a ttl of 30000 at now 1000 sets expiry to 31000. Another owner at 20000 gets
        // false; the same owner gets true, but expiry stays 31000. From 31000 onward, anyone takes
        // the key.
        if (current == null || exp == null || now >= exp) {
            OWNER.put(key, ownerName);
            EXPIRES.put(key, now + ttlMs);
            return true;
        }
        return current.equals(ownerName);
    }

    /** 清理已过期或缺少持有者的锁项。 */
    private static void sweepExpired(long now) {
        Iterator<Map.Entry<String, Long>> it = EXPIRES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            Long exp = e.getValue();
            // An entry survives only if it is unexpired and still has an owner. Everything else is
            // removed from both maps.
            if (exp != null && now < exp && OWNER.containsKey(e.getKey())) continue;
            it.remove();
            OWNER.remove(e.getKey());
        }
        // 去掉没有过期时刻的持有者项
        OWNER.keySet().removeIf(k -> !EXPIRES.containsKey(k));
    }

    /** 释放一个键的锁（不检查持有者）。 */
    public static synchronized void release(String key) {
        OWNER.remove(key);
        EXPIRES.remove(key);
    }

    /** 键的当前持有者，没有则 null（不检查过期）。 */
    public static synchronized String currentOwner(String key) {
        return OWNER.get(key);
    }

    /** 释放某持有者的全部锁。 */
    public static synchronized void releaseAllFor(String ownerName) {
        // After owners are removed, expiry times left without an owner are dropped to keep both
        // maps in step.
        OWNER.entrySet().removeIf(e -> e.getValue().equals(ownerName));
        EXPIRES.keySet().removeIf(key -> !OWNER.containsKey(key));
    }

    /**
     * Counts owner entries, including expired ones that have not been swept yet.
     */
    public static synchronized int size() { return OWNER.size(); }
}
