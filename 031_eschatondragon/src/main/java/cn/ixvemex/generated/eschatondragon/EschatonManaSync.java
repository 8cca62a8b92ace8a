/*
 * Holds the last mana snapshot from the server in two volatile statics, written by apply and read
 * by the HUD; value starts at -1 as the not-yet-received mark, and reset restores that state.
 */
package cn.ixvemex.generated.eschatondragon;

/**
 * 客户端魔力同步快照（由 {@link EschatonManaPayload} 写入、HUD 条读取）。
 * 仅客户端。未收到同步时 max=0 → 不显示。
 */
public final class EschatonManaSync {
    private static volatile float value = -1F;
    private static volatile float max = 0F;

    private EschatonManaSync() {
    }

    /** 应用一次服务端快照（点数 + 上限）。 */
    public static void apply(float newValue, float newMax) {
        value = newValue;
        max = newMax;
    }

    /** 清空快照。 */
    public static void reset() {
        value = -1F;
        max = 0F;
    }

    /** 当前是否应显示魔力条（已收到快照且上限 > 0）。 */
    public static boolean visible() {
        // A snapshot with max 0, as sent for non-holders, hides the bar even though value is 0.
        return value >= 0F && max > 0F;
    }

    /** 当前魔力点数（不小于 0）。 */
    public static float value() {
        return Math.max(0F, value);
    }

    /** 当前魔力上限。 */
    public static float max() {
        return max;
    }
}
