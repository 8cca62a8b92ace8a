/*
 * Builds normalised search fields for a product and matches queries against them as subsequences.
 * build returns five fields in a fixed order: name, id, mod, the full pinyin spelling and the
 * initials. In the last two, Han characters are transliterated and other letters and digits are
 * kept. Each Han character's transliteration is cached in SYLLABLES. matches needs every
 * whitespace-separated term to appear in order inside at least one field.
 */
package cn.ixvemex.generated.betteremcshop.client;

import com.ibm.icu.text.Transliterator;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SearchIndex {
    private static final Transliterator PINYIN = Transliterator
            .getInstance("Han-Latin; Latin-ASCII; Lower");
    /**
     * Shared by all builds, with one entry per distinct Han character seen.
     */
    private static final Map<Integer, String> SYLLABLES = new HashMap<>();

    private SearchIndex() {
    }

    public static String normalize(String text) {
        // Applies NFKC, lowercases, then strips whitespace, underscores and hyphens; "Iron_Ingot"
        // becomes "ironingot".
        return Normalizer.normalize(text, Normalizer.Form.NFKC)
                .toLowerCase(Locale.ROOT)
                .replaceAll("[\\s_\\-]+", "");
    }

    public static String[] build(String name, String id, String mod) {
        var full = new StringBuilder();
        var initials = new StringBuilder();
        name.codePoints().forEach(cp -> {
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                String syllable = SYLLABLES.computeIfAbsent(cp, key -> normalize(
                        PINYIN.transliterate(new String(Character.toChars(key)))));
                full.append(syllable);
                // The initials take the first letter of each syllable, and an empty
                // transliteration adds nothing.
                if (!syllable.isEmpty()) initials.append(syllable.charAt(0));
            } else if (Character.isLetterOrDigit(cp)) {
                full.appendCodePoint(cp);
                initials.appendCodePoint(cp);
            }
        });
        return new String[]{normalize(name), normalize(id), normalize(mod),
                normalize(full.toString()), normalize(initials.toString())};
    }

    public static boolean matches(String[] fields, String query) {
        for (String term : query.toLowerCase(Locale.ROOT).strip().split("\\s+")) {
            String needle = normalize(term);
            // Terms that normalise to nothing are skipped, so a blank query matches every product.
            if (needle.isEmpty()) continue;
            boolean found = false;
            for (String field : fields) {
                if (subsequence(field, needle)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Greedy in-order match: "dmd" is found in "diamond" at d, m and the final d.
     */
    private static boolean subsequence(String haystack, String needle) {
        int i = 0;
        for (int j = 0; j < haystack.length() && i < needle.length(); j++) {
            if (haystack.charAt(j) == needle.charAt(i)) i++;
        }
        return i == needle.length();
    }
}
