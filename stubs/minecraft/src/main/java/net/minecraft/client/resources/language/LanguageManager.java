// Stand-in for Minecraft's LanguageManager: the languages the game offers and the one the client is
// set to (a code as en_us). The stand-in's translations are en_us only (Language), whichever is chosen.
package net.minecraft.client.resources.language;

import java.util.SortedMap;
import java.util.TreeMap;

public class LanguageManager {
    private final SortedMap<String, LanguageInfo> languages = new TreeMap<>(java.util.Map.of(
        "en_us", new LanguageInfo("US", "English", false),
        "zh_cn", new LanguageInfo("中国", "简体中文", false)));
    private String selected = "en_us";

    /** The code of the language chosen (en_us unless the options chose another). */
    public String getSelected() {
        return selected;
    }

    /** The language screen's choice. */
    public void setSelected(String code) {
        selected = code;
    }

    public SortedMap<String, LanguageInfo> getLanguages() {
        return languages;
    }

    public LanguageInfo getLanguage(String code) {
        return languages.get(code);
    }
}
