/*
 * Logs rendering exceptions as warnings, at most once per channel name, so a fault repeated every
 * frame does not flood the log.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 渲染异常报告：各渲染通道捕获异常后交到这里，每个通道只记一次警告日志。
 */
final class ThunderRenderFaults {
    private static final Logger LOG = LoggerFactory.getLogger("immortal_spells/thunder-render");
    private static final Set<String> REPORTED = new HashSet<>();

    private ThunderRenderFaults() {
    }

    static void report(String channel, Throwable fault) {
        // add returns false for a channel already seen. The fault is the last argument, so SLF4J
        // logs it with its stack trace.
        if (REPORTED.add(channel)) {
            LOG.warn("雷法特效渲染通道 [{}] 绘制时抛出异常，已自动跳过该帧；游戏不会因此崩溃。",
                    channel, fault);
        }
    }
}
