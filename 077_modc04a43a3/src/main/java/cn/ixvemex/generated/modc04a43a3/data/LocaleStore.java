/*
 * Keeps user translations in memory as a map from language code to a key-to-text table, filled by
 * load from the .json files in QuickMenuPlus.LANG_DIR and changed through setText and
 * saveLanguage. resolveName turns a stored action name into display text by trying the current
 * language's table, then en_us, then method_4663 on the raw name, and finally the raw name as
 * literal text. It skips all of that when Settings turns localization off. Every method shares the
 * one static map, and load clears it, so a value set but not saved is lost on reload.
 */
package cn.ixvemex.generated.modc04a43a3.data;

import cn.ixvemex.generated.modc04a43a3.QuickMenuPlus;
import cn.ixvemex.generated.modc04a43a3.config.Settings;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.class_1074;
import net.minecraft.class_1077;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class LocaleStore {

    /**
     * Sample language file body in the flat key-to-text JSON shape that load parses.
     */
    public static final String SAMPLE_EN_US = "{\n"
        + "  \"quickmenu_plus.action.home_demo\": \"Set Day Time\",\n"
        + "  \"quickmenu_plus.action.creative_demo\": \"Creative Mode\"\n"
        + "}\n";

    public static final String SAMPLE_ZH_CN = "{\n"
        + "  \"quickmenu_plus.action.home_demo\": \"\u8bbe\u7f6e\u4e3a\u767d\u5929\",\n"
        + "  \"quickmenu_plus.action.creative_demo\": \"\u5207\u6362\u521b\u9020\u6a21\u5f0f\"\n"
        + "}\n";

    /**
     * Outer keys are lowercase language codes, as load and setText produce them; each inner map
     * holds one language's entries.
     */
    private static final Map<String, Map<String, String>> TRANSLATIONS = new HashMap<>();

    private LocaleStore() {
    }

    public static void load() {
        // Clearing first means a file deleted since the last load also loses its entries; a
        // missing directory leaves the map empty.
        TRANSLATIONS.clear();
        Path dir = QuickMenuPlus.LANG_DIR;
        if (dir == null || !Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> files = Files.list(dir)) {
            // The extension test ignores case, so "ZH_CN.JSON" is read too, under the code
            // "zh_cn".
            files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                .forEach(p -> {
                    try {
                        String json = Files.readString(p, StandardCharsets.UTF_8);
                        Map<String, String> parsed = QuickMenuPlus.GSON.fromJson(
                            json, new TypeToken<Map<String, String>>() {
                            }.getType());
                        // Gson gives null for an empty file, which is skipped instead of creating
                        // an empty table.
                        if (parsed == null) {
                            return;
                        }
                        String lang = p.getFileName().toString();
                        // Cuts off the five-character ".json" suffix and lowercases, so
                        // "En_US.json" becomes "en_us".
                        lang = lang.substring(0, lang.length() - ".json".length()).toLowerCase(Locale.ROOT);
                        // putAll merges, so two files whose names differ only in case share one
                        // table, and the file listed later wins on duplicate keys.
                        TRANSLATIONS.computeIfAbsent(lang, k -> new HashMap<>()).putAll(parsed);
                    } catch (Exception e) {
                        // A bad file is logged and skipped, and the other files' entries stay in
                        // place.
                        System.err.println("[quickmenu_plus] 语言文件解析失败 " + p + ": " + e);
                    }
                });
        } catch (Exception e) {
            System.err.println("[quickmenu_plus] 读取语言目录失败: " + e);
        }
    }

    /**
     * Falls back to "en_us" when client is null, method_1526() is null or method_4669 gives null;
     * otherwise the code is lowercased to match the map keys.
     */
    public static String currentLanguage(class_310 client) {
        if (client == null || client.method_1526() == null) {
            return "en_us";
        }
        String lang = client.method_1526().method_4669();
        return lang == null ? "en_us" : lang.toLowerCase(Locale.ROOT);
    }

    public static class_2561 resolveName(class_310 client, String rawName) {
        if (rawName == null || rawName.isEmpty()) {
            return class_2561.method_43471("menu.quickmenu_plus.unnamed");
        }
        // With localization off, the raw name is shown as literal text even if it matches a
        // translation key.
        if (!Settings.get().localizationEnabled) {
            return class_2561.method_43470(rawName);
        }
        String value = lookup(currentLanguage(client), rawName);
        // The second lookup runs only when the current language isn't en_us, e.g. "zh_cn" with no
        // entry falls back to the en_us table.
        if (value == null && !"en_us".equals(currentLanguage(client))) {
            value = lookup("en_us", rawName);
        }
        if (value != null) {
            return class_2561.method_43470(value);
        }
        // When neither table has the name, it is passed to method_43471 if method_4663 accepts it,
        // and otherwise shown as literal text.
        if (class_1074.method_4663(rawName)) {
            return class_2561.method_43471(rawName);
        }
        return class_2561.method_43470(rawName);
    }

    private static String lookup(String lang, String key) {
        Map<String, String> table = TRANSLATIONS.get(lang);
        return table == null ? null : table.get(key);
    }

    /**
     * True when any loaded language table has the key, whatever the current language is.
     */
    public static boolean hasUserTranslation(String rawName) {
        for (Map<String, String> table : TRANSLATIONS.values()) {
            if (table.containsKey(rawName)) {
                return true;
            }
        }
        return false;
    }

    public static void reload() {
        load();
    }

    public static String getText(String lang, String key) {
        return lookup(lang, key);
    }

    /**
     * A null or blank value removes the entry, so clearing a field deletes the key instead of
     * storing an empty string; a null lang or blank key does nothing, and lang is lowercased
     * before use.
     */
    public static void setText(String lang, String key, String value) {
        if (lang == null || key == null || key.isBlank()) {
            return;
        }
        Map<String, String> table = TRANSLATIONS.computeIfAbsent(lang.toLowerCase(Locale.ROOT), k -> new HashMap<>());
        if (value == null || value.isBlank()) {
            table.remove(key);
        } else {
            table.put(key, value);
        }
    }

    /**
     * Writes the table for lang, spelled exactly as passed, to "<lang>.json" after creating the
     * directory; the TreeMap sorts the keys so the output order is stable, a language with no
     * table is written as an empty object, and any exception is logged and gives false.
     */
    public static boolean saveLanguage(String lang) {
        try {
            Files.createDirectories(QuickMenuPlus.LANG_DIR);
            Map<String, String> table = TRANSLATIONS.getOrDefault(lang, Map.of());
            Files.writeString(
                QuickMenuPlus.LANG_DIR.resolve(lang + ".json"),
                QuickMenuPlus.GSON.toJson(new TreeMap<>(table)),
                StandardCharsets.UTF_8
            );
            return true;
        } catch (Exception e) {
            System.err.println("[quickmenu_plus] 保存语言文件失败 " + lang + ": " + e);
            return false;
        }
    }

    /**
     * Builds a sorted list without duplicates from en_us, every language that has a table, and the
     * lowercased codes from method_4665; an exception from the client side is swallowed, so the
     * first two sources are still returned.
     */
    public static List<String> languageOptions(class_310 client) {
        Set<String> codes = new TreeSet<>();
        codes.add("en_us");
        codes.addAll(TRANSLATIONS.keySet());
        try {
            if (client != null && client.method_1526() != null) {
                SortedMap<String, class_1077> all = client.method_1526().method_4665();
                if (all != null) {
                    for (String code : all.keySet()) {
                        codes.add(code.toLowerCase(Locale.ROOT));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>(codes);
    }

    /**
     * Returns comp_1199 followed by the code in brackets, e.g. "X [zh_cn]"; it returns the bare
     * code when the client, the definition or comp_1199 is missing or blank, or on any exception.
     */
    public static String languageLabel(class_310 client, String code) {
        try {
            if (client == null || client.method_1526() == null) {
                return code;
            }
            class_1077 def = client.method_1526().method_4668(code);
            if (def == null || def.comp_1199() == null || def.comp_1199().isBlank()) {
                return code;
            }
            return def.comp_1199() + " [" + code + "]";
        } catch (Exception e) {
            return code;
        }
    }
}
