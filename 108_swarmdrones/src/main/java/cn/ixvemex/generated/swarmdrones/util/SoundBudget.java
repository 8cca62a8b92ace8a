/*
 * Throttles sound playback per sound kind with a tick-based sliding window. Each public method
 * passes the caller's tick to its own static Window. The Window returns true and records that tick
 * only if fewer than max plays fall within the last ttl ticks, so a true result already counts as
 * a play. The windows are shared static state.
 */
package cn.ixvemex.generated.swarmdrones.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 音效预算与节流：基于 tick 的滑动窗口。
 *
 * <p>每种音效维护一个独立的 {@link Window}，{@link #canPlayBeep} 等判断是否还可放。
 */
public final class SoundBudget {

    /**
     * At most 6 beeps in any 10-tick span: ticks 0 to 5 pass, a seventh at tick 9 fails, and tick
     * 10 succeeds because tick 0 expires.
     */
    private static final Window BEEP           = new Window(6, 10L);
    private static final Window SENTRY_TRACK   = new Window(3, 10L);
    /**
     * One engine sound per 60 ticks.
     */
    private static final Window CARRIER_ENGINE = new Window(1, 60L);
    /** 核警报：240 tick 窗口内最多 3 次。 */
    private static final Window NUKE_SIREN     = new Window(3, 240L);
    /** 核弹下落音：80 tick 窗口内最多 2 次，超出跳过。 */
    private static final Window NUKE_DIVE      = new Window(2, 80L);
    /** 核弹爆炸音：40 tick 窗口内最多 2 次。 */
    private static final Window NUKE_BOOM      = new Window(2, 40L);

    private SoundBudget() {
    }

    public static boolean canPlayBeep(long ticks) {
        return BEEP.tryAcquire(ticks);
    }

    public static boolean canPlaySentryTrack(long ticks) {
        return SENTRY_TRACK.tryAcquire(ticks);
    }

    public static boolean canPlayCarrierEngine(long ticks) {
        return CARRIER_ENGINE.tryAcquire(ticks);
    }

    public static boolean canPlayNukeSiren(long ticks) {
        return NUKE_SIREN.tryAcquire(ticks);
    }

    public static boolean canPlayNukeDive(long ticks) {
        return NUKE_DIVE.tryAcquire(ticks);
    }

    public static boolean canPlayNukeBoom(long ticks) {
        return NUKE_BOOM.tryAcquire(ticks);
    }

    private static final class Window {
        private final int  max;
        private final long ttl;
        private final Deque<Long> times = new ArrayDeque<Long>();
        /** 上一次查询的 ticks 值；ticks 回退时清空窗口。 */
        private long lastTicks = Long.MIN_VALUE;

        Window(int max, long ttl) {
            this.max = max;
            this.ttl = ttl;
        }

        boolean tryAcquire(long ticks) {
            // When ticks go backwards, stored times would lie in the future and not expire until
            // the counter caught up, so the window is emptied.
            if (ticks < lastTicks) {
                times.clear();
            }
            lastTicks = ticks;
            // Stored times never decrease, so expiring from the head removes every stale entry. An
            // entry exactly ttl ticks old counts as expired.
            while (!times.isEmpty() && (ticks - times.peekFirst()) >= ttl) {
                times.pollFirst();
            }
            // A rejected call records nothing, so it does not extend the block.
            if (times.size() >= max) {
                return false;
            }
            times.addLast(ticks);
            return true;
        }
    }
}
