/*
 * Client-side map from player UUID to downed state, with remaining and total ticks. set adds or
 * removes entries, tick counts down only the local player's entry, and applyPoses forces or
 * releases the swimming pose on every player in the level. The remaining helpers read the local
 * player's entry to supply a countdown and a progress ratio.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Pose;

/**
 * 客户端侧「是否倒地」缓存，按玩家 UUID 记录倒地状态与倒计时。
 */
public final class ClientDownedState {
    /**
     * 带计时的倒地状态。{@code totalTicks} 是本次倒地的总时长，即进度条分母。
     */
    public record Entry(boolean downed, int remainingTicks, int totalTicks) {}

    /**
     * Holds only downed entries, because set with downed false removes the key instead of storing
     * a false entry.
     */
    private static final Map<UUID, Entry> STATES = new HashMap<>();

    private ClientDownedState() {}

    public static void set(UUID uuid, boolean downed, int remainingTicks, int totalTicks) {
        if (downed) {
            STATES.put(uuid, new Entry(true, remainingTicks, totalTicks));
        } else {
            STATES.remove(uuid);
        }
    }

    /**
     * 本地倒计时：每次调用让本地玩家的剩余 tick 减 1，归零时移除条目。
     */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        Entry e = STATES.get(mc.f_91074_.m_20148_());
        if (e == null || !e.downed()) return;
        // An entry at 1 reaches 0 and is removed. Other players' entries are never counted down
        // here.
        int left = e.remainingTicks() - 1;
        if (left <= 0) STATES.remove(mc.f_91074_.m_20148_());
        else STATES.put(mc.f_91074_.m_20148_(), new Entry(true, left, e.totalTicks()));
    }

    public static boolean isDowned(UUID uuid) {
        if (uuid == null) return false;
        Entry e = STATES.get(uuid);
        return e != null && e.downed();
    }

    public static boolean isDowned() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        return isDowned(mc.f_91074_.m_20148_());
    }

    /**
     * 将所有倒地玩家的 {@link Pose} 强制为 {@code SWIMMING}，不再倒地时解除并恢复为
     * {@code STANDING}。
     *
     * <p>没有客户端世界、连接和本地玩家时清空缓存。
     */
    public static void applyPoses() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // The cache is cleared only when there is no level, no connection and no local player,
            // which drops any states left from a previous session.
            if (mc.m_91403_() == null && mc.f_91074_ == null && !STATES.isEmpty()) {
                STATES.clear();
            }
            return;
        }
        for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            // Pose and forced pose are written only when they change, so repeated calls leave an
            // already-downed player untouched.
            if (isDowned(player.m_20148_())) {
                if (player.getForcedPose() != Pose.SWIMMING) {
                    player.setForcedPose(Pose.SWIMMING);
                    player.m_20124_(Pose.SWIMMING);
                }
            } else if (player.getForcedPose() == Pose.SWIMMING) {
                // Only a forced SWIMMING pose is released; any other forced pose is left as it is.
                player.setForcedPose(null);
                player.m_20124_(Pose.STANDING);
            }
        }
    }

    /** 本地玩家剩余的倒地 tick。无状态则为 0。 */
    public static int remainingTicks() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0;
        Entry e = STATES.get(mc.f_91074_.m_20148_());
        return e == null ? 0 : Math.max(0, e.remainingTicks());
    }

    /** 本次倒地的总 tick（进度条分母）。无状态时为 0。 */
    public static int totalTicks() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0;
        Entry e = STATES.get(mc.f_91074_.m_20148_());
        // 有状态时至少为 1，避免除零。
        return e == null ? 0 : Math.max(1, e.totalTicks());
    }

    /**
     * 剩余比例 [0..1]；无总时长时以配置的倒地时长作分母。
     */
    public static float remainingRatio() {
        int total = totalTicks();
        // total is 0 only when there is no entry, and then remaining is also 0, so the fallback
        // just avoids dividing by zero. Example: 30 remaining of a total of 200 gives 0.15.
        if (total <= 0) total = Math.max(1, SwarmConfig.downedDurationSec() * 20);
        return Math.max(0f, Math.min(1f, (float) remainingTicks() / total));
    }

    /** 上取整剩余秒，显示用时不丢 tick。 */
    public static int remainingSeconds() {
        // Example: 21 ticks shows 2 seconds, 20 shows 1, and 0 shows 0.
        return (remainingTicks() + 19) / 20;
    }
}
