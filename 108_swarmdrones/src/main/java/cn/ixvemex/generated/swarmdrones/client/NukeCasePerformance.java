/*
 * Tracks whether the local player is using the nuke case and how far into its 160-tick use they
 * are. On each call, tick detects a false-to-true change in use to start the animation and cancels
 * it once use stops. ensureStarted lets rendering start it before the next tick. Elapsed time is
 * worked out from the player's remaining use ticks rather than counted, so it stays in step with
 * the item use.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 核弹手提箱使用动画的客户端状态：玩家开始使用手提箱时激活，
 * 停止使用时取消；已进行时长由剩余使用时间推算，上限 160 tick。
 */
@OnlyIn(Dist.CLIENT)
public final class NukeCasePerformance {

    private NukeCasePerformance() {
    }

    private static boolean active = false;

    private static int elapsedTicks = 0;

    /**
     * Use state seen on the previous tick call; only a change from false to true starts the
     * animation.
     */
    private static boolean wasUsingCase = false;

    public static void begin() {
        active = true;
        elapsedTicks = 0;
    }

    public static void tick() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        boolean usingCase = isUsingCase(player);

        if (active) {
            if (!usingCase) {
                cancel();
            } else {
                // Recomputed from the player each tick instead of incremented, so it cannot drift
                // from the real use time.
                elapsedTicks = elapsedFrom(player);
            }
        } else if (usingCase && !wasUsingCase) {
            begin();
            elapsedTicks = elapsedFrom(player);
        }

        wasUsingCase = usingCase;
    }

    /**
     * 渲染前调用：若尚未激活但玩家正在使用手提箱，则立即激活并同步已进行时长。
     */
    public static void ensureStarted() {
        if (active) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (!isUsingCase(player)) {
            return;
        }
        begin();
        elapsedTicks = elapsedFrom(player);
        // Records the use as already seen, so the next tick does not treat it as a fresh start.
        wasUsingCase = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static float elapsed(float partialTick) {
        if (!active) {
            return 0.0F;
        }

        // Example: 40 elapsed ticks and a partial tick of 0.25 give 40.25. The result is capped at
        // 160.
        float value = elapsedTicks + partialTick;
        if (value < 0.0F) {
            return 0.0F;
        }

        return Math.min(value, 160.0F);
    }

    public static void cancel() {
        active = false;
        elapsedTicks = 0;
    }

    /**
     * Neither cancel nor clear resets wasUsingCase. After either one during a use, tick restarts
     * nothing until the use ends, but ensureStarted in rendering does restart it.
     */
    public static void clear() {
        active = false;
        elapsedTicks = 0;
    }

    private static boolean isUsingCase(LocalPlayer player) {
        return player != null
                && player.m_6117_()
                && player.m_21211_().m_150930_(ModContent.NUKE_CASE.get());
    }

    /**
     * 已进行时长 = 160 减剩余使用时间，限制在 [0, 160]。
     */
    private static int elapsedFrom(LocalPlayer player) {
        if (player == null) {
            return 0;
        }

        // Example: 120 ticks of use remaining gives 40. A remaining time above 160 would go
        // negative and is clamped to 0.
        int v = 160 - player.m_21212_();
        if (v < 0) {
            return 0;
        }

        return Math.min(v, 160);
    }
}
