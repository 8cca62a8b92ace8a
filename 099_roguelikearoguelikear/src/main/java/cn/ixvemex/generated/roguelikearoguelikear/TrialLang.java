package cn.ixvemex.generated.roguelikearoguelikear;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Data-mapped localisation. Every player-facing string is written in CHINESE
 * at its call site and translated HERE at render time based on the client
 * language:
 *   - Chinese client -> the string is returned untouched,
 *   - English client -> looked up in {@link TrialLangData#EN}; a missing key
 *     falls back to the Chinese string.
 * Use {@link #tr} for String contexts and {@link #c} for Component contexts.
 */
public final class TrialLang {
    private TrialLang() {}

    /** The client language, e.g. "zh_cn" / "en_us"; always "zh_cn" off the client. */
    public static String lang() {
        // The server side never reads the client language, so every server-built string stays
        // Chinese.
        if (FabricLoader.getInstance().getEnvironmentType()
                != EnvType.CLIENT) return "zh_cn";
        long now = System.currentTimeMillis();
        // The client language is cached for one second, so a language switch shows up after at
        // most a second.
        if (cachedLang == null || now - cachedAt > 1000L) {
            cachedLang = TrialLangClient.lang();
            cachedAt = now;
        }
        return cachedLang;
    }

    private static volatile String cachedLang = null;
    private static volatile long cachedAt = 0L;

    public static boolean isEnglish() { return lang().startsWith("en"); }

    /** String lookup: Chinese passes through, English is mapped. */
    public static String tr(String zh) {
        // Null passes through unchanged, and any non-English language keeps the Chinese text.
        if (zh == null || !isEnglish()) return zh;
        String en = TrialLangData.EN.get(zh);
        // Strings with no English entry fall back to the Chinese source text.
        return en != null ? en : zh;
    }

    /** Component lookup, same contract as {@link #tr}. */
    public static class_5250 c(String zh) {
        return class_2561.method_43470(tr(zh));
    }
}
