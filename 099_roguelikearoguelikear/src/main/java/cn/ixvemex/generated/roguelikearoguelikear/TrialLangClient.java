package cn.ixvemex.generated.roguelikearoguelikear;

import net.minecraft.class_310;

/**
 * Client-only language lookup; only resolved when the language is asked for
 * on the client.
 */
public final class TrialLangClient {
    private TrialLangClient() {}

    public static String lang() {
        // Any failure, such as the client not being ready yet, falls back to Chinese.
        try {
            return class_310.method_1551().method_1526().method_4669();
        } catch (Throwable t) {
            return "zh_cn";
        }
    }
}
