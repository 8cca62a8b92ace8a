/*
 * Wraps risky code so that any Throwable, Errors included, is turned into a counted note instead
 * of propagating, and reads Forge config values with fallbacks. Both safe overloads route failures
 * to note, which updates the shared static counter and last-error text that the status command
 * reads back. Config reads in flag and number swallow failures silently and are not counted.
 */
package cn.ixvemex.generated.SuperHostileMod;

import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

import org.slf4j.Logger;

/**
 * 兼容性兜底：统一提供「吞异常、记账、在日志里提示」的安全外壳，
 * 以及配置项的容错读取。
 *
 * <ul>
 *   <li>{@link #note} 每吞一次异常就计数并记下最后一次，前 {@link #LOG_BUDGET}
 *   次写进日志，之后只计数、不再打印；</li>
 *   <li>{@code /superhostile status} 会显示累计次数和最后一次异常。</li>
 * </ul>
 */
public final class SuperHostileCompat {

    public static final Logger LOGGER = LogUtils.getLogger();

    /** 通用日志提示的打印预算——超过就只计数（同一个坏根源不淹没日志）。 */
    private static final int LOG_BUDGET = 30;

    /**
     * Nothing in this class resets these two fields, so they accumulate for as long as the class
     * stays loaded.
     */
    private static int errorCount = 0;
    private static String lastError = "无";

    private SuperHostileCompat() { }

    // ===== 安全外壳：包住可能出错的代码块，异常记账后跳过 =====

    public static void safe(String where, Runnable body) {
        try {
            body.run();
        } catch (Throwable t) {
            note(where, t);
        }
    }

    public static <T> T safe(String where, Supplier<T> body, T fallback) {
        try {
            return body.get();
        } catch (Throwable t) {
            note(where, t);
            return fallback;
        }
    }

    /** 记一笔异常：计数、记下最后一次，并在打印预算内写日志。 */
    public static void note(String where, Throwable t) {
        // With a budget of 30, errors 1 through 30 are logged with their stack trace (t is the
        // final argument), the 30th also prints the stop notice, and from the 31st on only the
        // counter moves.
        errorCount++;
        // Overwritten on each call, so status only ever shows the most recent failure.
        lastError = where + " → " + t;
        if (errorCount <= LOG_BUDGET) {
            LOGGER.warn("[超级敌对模式] {} 这一步出错了，已自动跳过（不影响游戏和其它模组）：{}",
                    where, t.toString(), t);
            if (errorCount == LOG_BUDGET) {
                LOGGER.warn("[超级敌对模式] 同类错误之后只计数不再打印，累计次数见 /superhostile status");
            }
        }
    }

    public static int errorCount() {
        return errorCount;
    }

    public static String lastError() {
        return lastError;
    }

    // ===== config 容错读取：读不到或出错时返回兜底值，不抛异常 =====

    public static boolean flag(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            // A null read or any exception both yield the fallback without calling note.
            Boolean read = value.get();
            return read == null ? fallback : read;
        } catch (Throwable t) {
            return fallback;
        }
    }

    public static int number(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            Integer read = value.get();
            return read == null ? fallback : read;
        } catch (Throwable t) {
            return fallback;
        }
    }
}
