package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.Map;

/**
 * English text for {@link TrialLang#tr}: Chinese source string to English. Empty, so every
 * string falls back to its Chinese source text.
 */
public final class TrialLangData {
    private TrialLangData() {}

    /**
     * Map.of() is immutable, so no entry can be added at runtime.
     */
    public static final Map<String, String> EN = Map.of();
}
