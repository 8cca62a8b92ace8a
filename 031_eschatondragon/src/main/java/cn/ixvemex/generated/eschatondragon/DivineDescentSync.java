/*
 * Tracks the client-side sky-crack state from server updates passed to apply() and from a per-tick
 * call to tick(). apply() opens a new cycle when the session id changes, or on an
 * inactive-to-active edge when the id is 0, and that new cycle restarts DivineDescentShatterFx and
 * DivineDescentSubtitle. When activity stops, apply() switches to closing. tick() counts down the
 * remaining ticks and starts closing on its own after 3 s without an update. All timing uses
 * wall-clock milliseconds, and each read method computes its value on demand from startMillis or
 * closeStartMillis.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * 客户端：天降神罚期间"天空被打碎"的开启/收回状态。
 *
 * <p>服务端的包通过 {@link #apply} 推进状态；激活结束或超过 3 秒未收到包时转入收回，
 * 收回在客户端本地计时。
 *
 * <p>渲染层读 {@link #skyCrack()}（裂纹程度 0→1→0）和 {@link #skyFlash()}（起始与收回末尾的闪白）。
 */
public final class DivineDescentSync {
    private DivineDescentSync() {}

    /** 裂纹蔓延时长（秒）。 */
    public static final float CRACK_SECONDS = 2.5f;

    /** 从裂开收回到完好的时长（秒），用于客户端本地计时。 */
    public static final float CLOSE_SECONDS = CRACK_SECONDS;

    /** 起始闪白长度（秒）。 */
    public static final float FLASH_SECONDS = 0.35f;

    /** 处于激活状态（蔓延中）。 */
    private static volatile boolean active;
    /** 正在收回裂缝。 */
    private static volatile boolean closing;
    /** 剩余 tick；{@code -1} 表示尚不知道。 */
    private static volatile int remainingTicks = -1;
    /** 收到上一包的时刻；用来在断连后自行收回。 */
    private static volatile long lastUpdateMillis;

    /** 蔓延开始的时刻。 */
    private static volatile long startMillis;
    /** 收回开始的时刻（本地计时）。 */
    private static volatile long closeStartMillis;
    /** 进入收回那一刻的裂纹程度（中途打断时从当前程度开始愈合）。 */
    private static volatile float closeStartCrack;

    /** 当前会话标识；变了即视为新一轮。{@code 0} 表示无标识，改用边沿判定。 */
    private static volatile long session = Long.MIN_VALUE;

    /** 应用一包。 */
    public static void apply(boolean isActive, int remaining, boolean mend, long newSession) {
        // One timestamp is shared by every field this packet writes.
        long now = System.currentTimeMillis();

        // Mend without activity jumps straight to a heal from full crack (closeStartCrack 1), even
        // if the sky was not cracked before. Setting session to 0 with active false means the next
        // active packet, with any id, counts as a new cycle.
        if (mend && !isActive) {
            // 只收回，不当作开场。
            active = false;
            closing = true;
            closeStartMillis = now;
            closeStartCrack = 1f;
            remainingTicks = remaining;
            lastUpdateMillis = now;
            session = 0;
            return;
        }

        if (isActive) {
            // 无标识（session=0）时用"不活→活"的边沿判定；有标识时按标识变化判定。
            boolean newCast = newSession == 0 ? !active : newSession != session;
            if (newCast) {
                // 新一轮：从头蔓延
                startMillis = now;
                closing = false;
                // 音效、震屏与字幕在新一轮开始时起播
                DivineDescentShatterFx.start();
                DivineDescentSubtitle.start();
            }
            session = newSession;
            active = true;
        } else {
            // Closing starts only on the active-to-inactive transition, so further inactive
            // packets do not restart the close timer.
            if (active) {
                // 被打断：从当前裂纹程度开始收回
                closing = true;
                closeStartMillis = now;
                // This is read while active is still true, so the crack is measured from
                // startMillis. Stopping 1.25 s in gives 0.5, which then heals to 0 over 2.5 s.
                closeStartCrack = skyCrack(now);
            }
            active = false;
        }
        // The server's count overwrites the local countdown on every packet.
        remainingTicks = remaining;
        lastUpdateMillis = now;
    }

    /** 清空全部状态。 */
    public static void reset() {
        active = false;
        closing = false;
        // Timestamps are left as they are. Apart from activationMillis, every reader returns a
        // neutral value once neither active nor closing is set.
        remainingTicks = -1;
        session = Long.MIN_VALUE;
    }

    /** 客户端 tick：激活中倒数剩余 tick；断连够久自行转入收回。 */
    public static void tick() {
        long now = System.currentTimeMillis();

        // 暂停时冻结计时，恢复后不"跑飞"。
        if (Minecraft.getInstance().isPaused()) {
            // The watchdog baseline moves forward during a pause, so a long pause does not trigger
            // the 3 s self-close on resume.
            if (active) lastUpdateMillis = now;   // 把断连看门狗的基线顺延
            return;
        }

        if (active) {
            // A local countdown of one per tick, floored at 0; the next packet resynchronises it.
            if (remainingTicks > 0) remainingTicks--;
            // 超过 3 秒没收到包 → 自行转入收回
            if (now - lastUpdateMillis > 3000L) {
                // The self-close heals from the current crack, which is measured while active is
                // still true.
                closing = true;
                closeStartMillis = now;
                closeStartCrack = skyCrack(now);
                active = false;
                remainingTicks = -1;
            }
            return;
        }

        // 不活：走完收回动画就彻底收起
        if (closing && now - closeStartMillis >= (long) (CLOSE_SECONDS * 1000f)) {
            // After 2500 ms the sky is hidden; by then skyCrack has already reached 0.
            closing = false;
        }
    }

    public static boolean active() {
        return active;
    }

    /** 剩余 tick；{@code -1} 表示尚不知道。 */
    public static int remainingTicks() {
        return remainingTicks;
    }

    /**
     * 天空是否处于"裂着/正在裂/正在愈合"（含收回动画）。
     */
    public static boolean skyVisible() {
        return active || closing;
    }

    /** 最近一次蔓延开始的毫秒时刻。 */
    public static long activationMillis() {
        return startMillis;
    }

    /** 距蔓延开始的秒数；天空不可见时为 {@code -1}。 */
    public static float shardSeconds() {
        if (!active && !closing) return -1f;
        // This keeps counting through the close, because startMillis is not reset when closing
        // begins.
        return (System.currentTimeMillis() - startMillis) / 1000f;
    }

    /**
     * 碎块的生成时刻上限（距蔓延开始的秒数）。
     *
     * @return {@link Float#MAX_VALUE}=不设上限；收回期=收回开始的时刻；天空不可见时=负值
     */
    public static float shardSpawnCutoff() {
        if (active) return Float.MAX_VALUE;
        // For example, closing 1.8 s after the crack began gives 1.8, so only shards timed before
        // the close remain.
        if (closing) return (closeStartMillis - startMillis) / 1000f;
        return -1f;
    }

    /**
     * 裂纹程度 [0,1]：激活时从 0 蔓延到 1，收回期从进入收回时的程度线性衰减到 0。
     */
    public static float skyCrack() {
        return skyCrack(System.currentTimeMillis());
    }

    private static float skyCrack(long now) {
        if (active) {
            // Rises linearly to 1 at 2.5 s and then holds.
            float k = (now - startMillis) / 1000f / CRACK_SECONDS;
            return Mth.clamp(k, 0f, 1f);
        }
        if (closing) {
            float k = (now - closeStartMillis) / 1000f / CLOSE_SECONDS;
            // Linear heal: a start crack of 0.6 is at 0.3 after 1.25 s of the 2.5 s close.
            return Mth.clamp(closeStartCrack * (1f - k), 0f, 1f);
        }
        return 0f;
    }

    /**
     * 闪白亮度（0 不闪）：蔓延开始时闪一次，收回末尾再闪一次。
     */
    public static float skyFlash() {
        long now = System.currentTimeMillis();
        if (active) {
            float s = (now - startMillis) / 1000f;
            // A flash during the first 0.35 s of spreading, peaking at 1 when 0.175 s have passed.
            return pulse(s, 0f, FLASH_SECONDS);
        }
        if (closing) {
            float s = (now - closeStartMillis) / 1000f;
            // A second flash during the last 0.35 s of the close, from 2.15 s to 2.5 s.
            return pulse(s, CLOSE_SECONDS - 0.35f, CLOSE_SECONDS);
        }
        return 0f;
    }

    private static float pulse(float t, float start, float end) {
        if (t <= start || t >= end) return 0f;
        // A half sine over the window: it is 0 at both edges and outside the window, and 1 at the
        // midpoint.
        return Mth.sin((t - start) / (end - start) * Mth.PI);
    }

    /** 色差强度：随裂纹程度爬升，叠加缓慢的呼吸起伏。 */
    public static float chromatic() {
        if (!skyVisible()) return 0f;
        long now = System.currentTimeMillis();
        float ramp;
        // This uses the same ramp as skyCrack, computed inline.
        if (active) {
            float k = (now - startMillis) / 1000f / CRACK_SECONDS;
            ramp = Mth.clamp(k, 0f, 1f);
        } else {
            float t = (now - closeStartMillis) / 1000f / CLOSE_SECONDS;
            ramp = Mth.clamp(closeStartCrack * (1f - t), 0f, 1f);
        }
        // 0.0017 rad/ms is 1.7 rad/s, which divided by 2π gives about 0.27 Hz.
        float pulse = 0.5f + 0.5f * Mth.sin(now * 0.0017f);   // ~0.27Hz 呼吸
        // At full crack the strength swings between 0.01 and 0.012, and it scales down with the
        // ramp.
        return ramp * (0.01f + 0.002f * pulse);
    }
}
