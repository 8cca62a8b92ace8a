package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * 一切 Forge 事件监听器的护盾。
 *
 * 用法：所有 {@code @SubscribeEvent} 方法体用 {@link #run(String, Runnable)} 包起来即可。
 * 这个 wrapper 会吞掉异常、按 label 只记第一次完整栈、后续同 label 只记一行简短提示。
 */
public final class EventListenerGuard {

    private EventListenerGuard() {}

    private static final Logger LOG = LogUtils.getLogger();
    /** 同一个 listener 只把首次完整栈打到日志里，之后只记一行。 */
    private static final Set<String> ALREADY_LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * Catches every Throwable, including Errors, so a wrapped body never passes a failure to the
     * event bus. Names are never removed from the set, so after the first failure a listener logs
     * only one line per failure for the rest of the run.
     */
    public static void run(String listenerName, Runnable body) {
        try {
            body.run();
        } catch (Throwable t) {
            if (ALREADY_LOGGED.add(listenerName)) {
                LOG.error("[event-guard] {} 抛了异常 ✗ 这一次被拦下 ✗ 后续同类只记一行", listenerName, t);
            } else {
                // Repeat failures log only the class and message, with no stack.
                LOG.error("[event-guard] {} 又抛了一次：{}", listenerName, t.getClass().getSimpleName() + ": " + t.getMessage());
            }
        }
    }
}
