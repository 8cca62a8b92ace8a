/*
 * Helpers for checking whether a call changed an entity's health: mark takes the reading before,
 * verify takes it after and pairs both in a Result. When nothing changed, callers can use
 * reportImmune to log a warning. Its ConcurrentHashMap key set holds "type|callSite" strings, so
 * each pair logs once until resetReported clears the set.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

/**
 * 血量探针：在一次调用前后取血量快照，判断这次调用是否真的改动了血量；
 * 没改动时可用 {@link #reportImmune} 在日志里记一句（只写日志，不影响调用方）。
 * 每个 (实体类型, 调用点) 组合只记一次。
 */
public final class HealthProbe {

    private HealthProbe() {}

    /** 一次调用前后的血量快照。{@link #changed()} = 这次调用真的动了血量。 */
    public record Result(float before, float after) {
        /**
         * Differences up to 1.0e-4 count as unchanged. Example: 20 then 14 gives changed() true
         * and delta() −6.
         */
        public boolean changed() { return Math.abs(after - before) > 1.0e-4f; }
        public float delta() { return after - before; }
    }

    // ---------- 快照与验证 ----------

    /** 调用前取一次血量。用法：先取快照，再做动作，再验证。 */
    public static float mark(LivingEntity e) {
        return e.m_21223_();
    }

    /** 调用后再取一次血量，构成 {@link Result}。 */
    public static Result verify(LivingEntity e, float before) {
        return new Result(before, e.m_21223_());
    }

    // ---------- 日志：只写日志，不影响调用方 ----------

    /** 已记录过的 (实体类型, 调用点) 组合，每个只报一次。 */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * 观测到某次调用对目标血量无效后写一行警告日志。
     * 每个 (实体类型, 调用点) 组合只报一次。
     */
    public static void reportImmune(LivingEntity target, String callSite) {
        reportImmune(target, callSite, null);
    }

    /** 同上；{@code source} 目前不参与判断。 */
    public static void reportImmune(LivingEntity target, String callSite, LivingEntity source) {
        String entityType = target.m_6095_().toString();
        // add returns false for a key already present, so only the first caller, across threads
        // too, writes the warning.
        if (!REPORTED.add(entityType + "|" + callSite)) return;

        LOG.warn("[eternity] {} 对 {} 无效：{} 的血量不随原版机制变化"
                        + "（hurt() / setHealth() 都被拦下，或血量由它自己维护）。"
                        + "这不是本模组能修的 —— 这类实体的血量不归原版管。",
                callSite, entityType, entityType);
    }

    /** 清空已记录的组合。 */
    public static void resetReported() {
        REPORTED.clear();
    }

    /** 该 (实体类型, 调用点) 组合是否已记录过。 */
    public static boolean hasReported(String entityType, String callSite) {
        // The caller's entityType must be in the same toString form of m_6095_() that reportImmune
        // stored.
        return REPORTED.contains(entityType + "|" + callSite);
    }
}
