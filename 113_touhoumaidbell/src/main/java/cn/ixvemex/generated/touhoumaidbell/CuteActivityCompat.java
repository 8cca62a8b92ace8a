package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.reflect.Method;

import net.minecraft.util.Mth;

/**
 * Optional bridge to Maid_Cute_Activity.
 *
 * <p>Sets the maid's heart value there to {@code 100 - fear}. The bridge is reflective, so there is
 * no compile-time dependency; when the class or method is missing it does nothing.
 */
public final class CuteActivityCompat {
    private static final String STATS_HANDLER =
            "cn.lanvovik.maid_cute_activity.MaidStatsHandler";
    private static Method setHeartMethod;
    private static boolean resolved;

    private CuteActivityCompat() {}

    public static void mirrorHeart(EntityMaid maid, int fear) {
        // Turned off entirely when the singularity feature is disabled.
        if (!ModContent.SINGULARITY_ENABLED) return;
        Method method = resolve();
        if (method == null) return;
        try {
            // For example, fear 30 gives heart 70; fear above 100 gives 0 and negative fear gives
            // 100.
            method.invoke(null, maid, Mth.clamp(100 - fear, 0, 100));
        } catch (Throwable ignored) {
            // Never let the optional companion API break the caller.
        }
    }

    /**
     * Looked up only once, even if it fails; a missing class is not retried until restart.
     */
    private static synchronized Method resolve() {
        if (!resolved) {
            resolved = true;
            try {
                setHeartMethod = Class.forName(STATS_HANDLER).getMethod(
                        "setHeart", EntityMaid.class, int.class);
            } catch (Throwable ignored) {
                setHeartMethod = null;
            }
        }
        return setHeartMethod;
    }
}
