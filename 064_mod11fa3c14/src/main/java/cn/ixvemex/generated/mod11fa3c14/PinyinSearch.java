package cn.ixvemex.generated.mod11fa3c14;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin forms of a preset name for the search box: Chinese characters become their first reading
 * without tone, other characters stay as they are.
 */
public final class PinyinSearch {
    private PinyinSearch() {
    }

    /** e.g. "白天" gives "baitian". */
    public static String toPinyin(String text) {
        StringBuilder out = new StringBuilder();
        // Works per UTF-16 char, so a character outside the BMP is looked up as two halves.
        for (char c : text.toCharArray()) {
            String reading = reading(c);
            out.append(reading == null ? String.valueOf(c) : reading);
        }
        return out.toString();
    }

    /** e.g. "白天" gives "bt". */
    public static String initials(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String reading = reading(c);
            // A char without a reading is kept as it is: "Night" gives "Night".
            out.append(reading == null ? c : reading.charAt(0));
        }
        return out.toString();
    }

    /** The first reading in lower case without its tone number; null for a character that has none. */
    private static String reading(char c) {
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        if (readings == null || readings.length == 0) {
            return null;
        }
        // Tone digits are dropped and pinyin4j's "u:" becomes "v", so "lu:4" gives "lv".
        return readings[0].replaceAll("[0-9]", "").replace("u:", "v");
    }
}
