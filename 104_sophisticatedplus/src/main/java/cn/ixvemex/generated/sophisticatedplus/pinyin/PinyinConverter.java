/*
 * Turns text into Pinyin search candidates for substring search. convert looks up each code point
 * in a readings map that getReadings loads once from a bundled resource, keeps ASCII letters and
 * digits as lowercase themselves, and drops everything else. buildCandidates then expands these
 * per-character readings into full-spelling and initial-letter combinations, falling back to a
 * single primary string when there would be too many. PinyinData.matches tests a query against
 * both lists.
 */
package cn.ixvemex.generated.sophisticatedplus.pinyin;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Converts CJK text to initial/full Pinyin search candidates. */
public final class PinyinConverter {
    private static final String DB_PATH = "/pinyin/unicode_to_hanyu_pinyin.txt";
    /**
     * Cap on combinations per list; with three characters of four readings each, the list grows to
     * 4, 16, then 64, and buildCandidates gives up on the expansion.
     */
    private static final int MAX_CANDIDATES = 64;
    /**
     * Filled lazily by getReadings; volatile so a thread that sees it non-null also sees the fully
     * built map.
     */
    private static volatile Map<Integer, List<String>> readingsByCodePoint;

    private PinyinConverter() {
    }

    public static PinyinData convert(String text) {
        Map<Integer, List<String>> readings = getReadings();
        List<List<String>> characterReadings = new ArrayList<>();
        int offset = 0;
        while (offset < text.length()) {
            int codePoint = text.codePointAt(offset);
            // A supplementary code point takes two chars, so this extra increment plus the one at
            // the end of the loop steps past both halves.
            if (Character.isSupplementaryCodePoint(codePoint)) {
                offset++;
            }
            List<String> values = readings.get(codePoint);
            if (values != null) {
                characterReadings.add(values);
            } else if (isAsciiLetterOrDigit(codePoint)) {
                characterReadings.add(List.of(Character.toString(Character.toLowerCase(codePoint))));
            }
            offset++;
        }
        // Reached when no character had a reading and none was an ASCII letter or digit, including
        // empty text.
        if (characterReadings.isEmpty()) {
            return new PinyinData(List.of(""), List.of(""));
        }

        StringBuilder primaryFull = new StringBuilder();
        StringBuilder primaryInitials = new StringBuilder();
        List<List<String>> initialReadings = new ArrayList<>(characterReadings.size());

        for (List<String> values : characterReadings) {
            // The first reading of each character builds the primary spelling and primary initials
            // used as fallbacks, e.g. readings [zhong, chong] contribute zhong and z.
            String primary = values.get(0);
            primaryFull.append(primary);
            primaryInitials.append(primary.charAt(0));

            List<String> initials = new ArrayList<>();
            char previous = 0;
            for (String value : values) {
                // Only a repeat of the immediately preceding initial is skipped, so [zhong, zhuo,
                // chong] yields [z, c].
                if (value.isEmpty() || value.charAt(0) == previous) {
                    continue;
                }
                previous = value.charAt(0);
                initials.add(String.valueOf(previous));
            }
            initialReadings.add(initials);
        }

        List<String> fullCandidates = buildCandidates(characterReadings, primaryFull.toString());
        List<String> initialCandidates = buildCandidates(initialReadings, primaryInitials.toString());
        return new PinyinData(initialCandidates, fullCandidates);
    }

    /**
     * Builds the Cartesian product of the readings in order, starting from one empty prefix; [[a,
     * b], [c, d]] gives [ac, ad, bc, bd]. Once the growing list reaches MAX_CANDIDATES, the whole
     * expansion is dropped and only the fallback is returned.
     */
    private static List<String> buildCandidates(List<List<String>> readings, String fallback) {
        List<String> candidates = new ArrayList<>();
        candidates.add("");

        for (List<String> values : readings) {
            List<String> next = new ArrayList<>();
            for (String prefix : candidates) {
                for (String value : values) {
                    next.add(prefix + value);
                    if (next.size() >= MAX_CANDIDATES) {
                        // Use the best-reading fallback instead of all permutations.
                        return List.of(fallback);
                    }
                }
            }
            candidates = next;
        }
        return candidates;
    }

    public static String normalize(String value) {
        // Lowercases with the root locale, then folds u:, ü and v to u, so LV and lü both become
        // lu.
        return value.toLowerCase(Locale.ROOT).replace("u:", "u").replace('\u00fc', 'u').replace('v', 'u');
    }

    private static boolean isAsciiLetterOrDigit(int codePoint) {
        return codePoint >= 'a' && codePoint <= 'z'
            || codePoint >= 'A' && codePoint <= 'Z'
            || codePoint >= '0' && codePoint <= '9';
    }

    private static Map<Integer, List<String>> getReadings() {
        Map<Integer, List<String>> result = readingsByCodePoint;
        // Double-checked locking: the second read inside the lock stops two threads that both saw
        // null from loading twice. An empty map from a failed load is stored too, so loading is
        // not retried.
        if (result == null) {
            synchronized (PinyinConverter.class) {
                result = readingsByCodePoint;
                if (result == null) {
                    result = loadReadings();
                    readingsByCodePoint = result;
                }
            }
        }
        return result;
    }

    /**
     * Each usable line has a hex code point before the opening parenthesis and comma-separated
     * toned readings inside it; ABCD (ling2,ling4) maps to [ling] once tones are stripped and
     * duplicates dropped. A missing resource or any IO or runtime failure logs a warning and
     * yields an empty map.
     */
    private static Map<Integer, List<String>> loadReadings() {
        Map<Integer, List<String>> readings = new HashMap<>();
        try (InputStream input = PinyinConverter.class.getResourceAsStream(DB_PATH)) {
            if (input == null) {
                GeneratedMod.LOGGER.warn(
                    "拼音词库缺失：{}，搜索将退化为仅按原文字面匹配",
                    DB_PATH
                );
                return Map.of();
            }
            try (var reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isBlank()) {
                        continue;
                    }
                    int open = line.indexOf('(');
                    int close = line.indexOf(')');
                    // An open index of 0 means nothing precedes the parenthesis to parse as a code
                    // point.
                    if (open <= 0 || close <= open) {
                        continue;
                    }
                    int codePoint;
                    try {
                        codePoint = Integer.parseInt(line.substring(0, open).trim(), 16);
                    } catch (NumberFormatException ignored) {
                        continue;
                    }

                    List<String> values = new ArrayList<>();
                    for (String raw : line.substring(open + 1, close).split(",")) {
                        String value = stripTone(raw);
                        if (!value.isEmpty() && !values.contains(value)) {
                            values.add(value);
                        }
                    }
                    if (!values.isEmpty()) {
                        readings.put(codePoint, List.copyOf(values));
                    }
                }
            }
        } catch (IOException | RuntimeException exception) {
            GeneratedMod.LOGGER.warn(
                "加载拼音词库失败：{}，搜索将退化为仅按原文字面匹配",
                DB_PATH,
                exception
            );
            return Map.of();
        }
        return readings;
    }

    private static String stripTone(String raw) {
        String value = raw.trim();
        if (value.isEmpty()) {
            return "";
        }
        char last = value.charAt(value.length() - 1);
        // A trailing digit 1 to 5 is the tone mark; zhong1 becomes zhong, and lu:3 becomes lu
        // after normalize.
        if (last >= '1' && last <= '5') {
            value = value.substring(0, value.length() - 1);
        }
        return normalize(value);
    }

    public record PinyinData(List<String> initialCandidates, List<String> candidates) {
        /**
         * Checks full spellings before initials and accepts any substring match; the query is
         * compared as given, so it must already be lowercase to match the lowercased candidates.
         */
        public boolean matches(String query) {
            for (String candidate : candidates) {
                if (candidate.contains(query)) {
                    return true;
                }
            }
            for (String candidate : initialCandidates) {
                if (candidate.contains(query)) {
                    return true;
                }
            }
            return false;
        }
    }
}
