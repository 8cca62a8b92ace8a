/*
 * A stub bridge that reports itself unavailable, ignores observed bosses, and keeps one pure
 * helper for the uncharged part of a health loss.
 */
package com.brisarel.compat;

import cn.ixvemex.generated.bboss9.BlackSunEntity;

/** 专用血量桥接已移除；跨模组血量统一由黑日中的通用核心血池接口承载。 */
public final class SoftHealthBridge {
    private SoftHealthBridge() {}
    public static boolean isAvailable() { return false; }
    public static String resolvedBy() { return "专用血量桥接已移除；使用黑日通用核心血池"; }
    public static void observe(BlackSunEntity boss) {}
    public static float chargeFor(float serverIncomingAmount, float recorderChargedAmount) {
        // 仅对有限且为负的增量计费：扣除量减去已记账部分，结果不低于 0。
        if (!Float.isFinite(serverIncomingAmount) || serverIncomingAmount >= -0.0001F) return 0.0F;
        // A negative recorder charge counts as zero, so incoming -10 with 4 already charged gives
        // 6, and with -3 gives 10.
        return Math.max(0.0F, -serverIncomingAmount - Math.max(0.0F, recorderChargedAmount));
    }
}
