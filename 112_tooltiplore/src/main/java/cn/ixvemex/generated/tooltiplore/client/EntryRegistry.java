package cn.ixvemex.generated.tooltiplore.client;

import cn.ixvemex.generated.tooltiplore.GeneratedMod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;

/**
 * Loads glossary entries from {@code assets/tooltip_lore/entries/*.json} — a single
 * {@code word -> text} map whose values are split into lines at newlines. Reloads when the
 * game language changes.
 */
public final class EntryRegistry {

    public record Entry(String word, List<String> lines) {
    }

    /** {@code [start,end)} char offsets of a dictionary hit inside a string. */
    public record Match(int start, int end, String word) {
    }

    private static final Gson GSON = new Gson();
    /**
     * Replaced as a whole on reload. Readers see either the old map or the new one, never one half
     * filled.
     */
    private static volatile Map<String, Entry> entries = Map.of();
    /** Longest keys first — hit detection must prefer maximal munch. */
    private static volatile List<String> wordsByLengthDesc = List.of();
    private static volatile String loadedLang = null;
    /**
     * Only touched by tickReload(), which is not synchronized.
     */
    private static int reloadTimer = 0;

    private EntryRegistry() {
    }

    /** Checks the active language every 40th call and reloads when it changed. */
    public static void tickReload() {
        // Checks once every 40 calls; after about 2^31 calls the counter wraps to negative values,
        // where % still returns 0 at multiples of 40.
        if (++reloadTimer % 40 != 0) return;
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_1526() == null) return;
            String lang = client.method_1526().method_4669();
            if (!lang.equals(loadedLang)) forceReload();
        } catch (Throwable ignored) {
            // try again on a later call
        }
    }

    public static synchronized void forceReload() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1526() == null) return;
        String lang = client.method_1526().method_4669();
        Map<String, String> raw = new LinkedHashMap<>();
        for (String l : listAllLangs(lang)) readEntriesFile(raw, l);
        if (raw.isEmpty()) {
            // nothing read → fall back to active + en_us
            readEntriesFile(raw, lang);
            readEntriesFile(raw, "en_us");
        }

        Map<String, Entry> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            String word = e.getKey();
            if (word == null || word.isEmpty() || e.getValue() == null) continue;
            // A -1 limit keeps trailing empty strings, so "a\n" gives two lines.
            List<String> lines = new ArrayList<>(Arrays.asList(e.getValue().split("\n", -1)));
            map.put(word, new Entry(word, lines));
        }
        List<String> words = new ArrayList<>(map.keySet());
        // Longest first. Keys of equal length keep their load order, because the sort is stable.
        words.sort((a, b) -> b.length() - a.length());
        entries = map;
        wordsByLengthDesc = words;
        loadedLang = lang;
    }

    /**
     * Load order: every other bundled language (or zh_cn when none can be listed), then en_us,
     * then the current one; later files override earlier ones.
     */
    private static List<String> listAllLangs(String current) {
        List<String> langs = new ArrayList<>();
        try {
            java.util.Optional<ModContainer> container = FabricLoader.getInstance().getModContainer(GeneratedMod.MOD_ID);
            if (container.isPresent()) {
                java.util.Optional<Path> dir = container.get().findPath("assets/tooltip_lore/entries");
                if (dir.isPresent() && Files.isDirectory(dir.get())) {
                    try (Stream<Path> stream = Files.list(dir.get())) {
                        stream.map(p -> p.getFileName().toString())
                                .filter(n -> n.endsWith(".json"))
                                .map(n -> n.substring(0, n.length() - 5))
                                .filter(n -> !n.equals(current) && !n.equals("en_us"))
                                .sorted()
                                .forEach(langs::add);
                    }
                }
            }
        } catch (Throwable ignored) {
            langs.clear();
        }
        // zh_cn is only added when no other file could be listed.
        if (langs.isEmpty() && !"zh_cn".equals(current)) langs.add("zh_cn");
        if (!"en_us".equals(current)) langs.add("en_us");
        langs.add(current);
        return langs;
    }

    /** Sequential merge of a single {@code <lang>.json} — later call wins for the same word. */
    private static void readEntriesFile(Map<String, String> out, String lang) {
        java.util.Optional<ModContainer> container = FabricLoader.getInstance().getModContainer(GeneratedMod.MOD_ID);
        if (container.isEmpty()) return;
        java.util.Optional<Path> path = container.get().findPath("assets/tooltip_lore/entries/" + lang + ".json");
        if (path.isEmpty()) return;
        try (
                InputStream in = Files.newInputStream(path.get());
                InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)
        ) {
            Map<String, String> map = GSON.fromJson(reader, new com.google.gson.reflect.TypeToken<LinkedHashMap<String, String>>() {
            }.getType());
            if (map != null) out.putAll(map);
        } catch (Exception ignored) {
            // unreadable file is skipped
        }
    }

    public static Entry get(String word) {
        return entries.get(word);
    }

    /** True if any key occurs as a substring anywhere in the text; stops at the first hit. */
    public static boolean containsAny(String text) {
        // Plain substring test, so it can say true where findMatches() finds a different hit.
        for (String w : wordsByLengthDesc) if (text.contains(w)) return true;
        return false;
    }

    /** Dictionary hits in a string by maximal munch: earliest start, then longest key; non-overlapping. */
    public static List<Match> findMatches(String s) {
        List<Match> out = new ArrayList<>();
        if (s.isEmpty() || wordsByLengthDesc.isEmpty()) return out;
        int i = 0;
        scan:
        while (i < s.length()) {
            for (String word : wordsByLengthDesc) {
                // For each position the first key in length order wins, and the scan goes on after
                // the hit. With keys "ab" and "abc", "abcd" gives one hit for "abc" at [0,3).
                if (s.startsWith(word, i)) {
                    out.add(new Match(i, i + word.length(), word));
                    i += word.length();
                    continue scan;
                }
            }
            i++;
        }
        return out;
    }
}
