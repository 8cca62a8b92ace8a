/*
 * Decides whether a text matches a query that is already lowercase. It first tries a plain
 * substring test on the lowercased text, then, only for queries made purely of a–z, tests the
 * pinyin spellings built from the text. Those spellings come in two lists: the first letter of
 * each reading, and readings joined in full. Latin letters pass through lowercased, and other
 * characters are dropped. Results are cached per text, and the reading table is loaded from a
 * classpath resource on first use; if that resource is missing or unreadable, only the literal
 * match can succeed.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最小离线拼音——让搜索"按汉字 + 拼音（全拼/首字母）"都搜得到。原理：把文本展开成候选"拼法"
 * （每个汉字取表里前 1~2 个读音做排列组合），每个拼法都是一串音节首字母（"yin shi pin"→"ysp"）
 * 或拼接全拼（"yinshipin"），查询对它们做普通子串匹配。中文原文也匹配。
 *
 * 词条表：/assets/eabal_browser/data/pinyin_table.txt，行格式 "码点(16进制) 读音1 读音2 ..."。
 * 结果缓存——同一文本反复匹配时不用重复展开。
 */
public final class Pinyin {
    private Pinyin() {}

    /** 中文原文 / 全拼 / 首字母任一命中即 true（q 已小写）。 */
    public static boolean matches(String text, String q) {
        if (text == null || text.isEmpty()) return false;
        // An empty query matches any non-empty text.
        if (q == null || q.isEmpty()) return true;
        if (text.toLowerCase(Locale.ROOT).contains(q)) return true;
        if (!isPureAsciiLetters(q)) return false;                  // 非拼音查询就只剩原文判一条路
        String[][] v = variants(text);
        // Index 0 holds the initial-letter spellings and index 1 the full spellings, as built by
        // build.
        for (String ini : v[0]) if (ini.contains(q)) return true;
        for (String full : v[1]) if (full.contains(q)) return true;
        return false;
    }

    private static boolean isPureAsciiLetters(String s) {
        for (int i = 0; i < s.length(); i++) { char c = s.charAt(i); if (c < 'a' || c > 'z') return false; }
        return !s.isEmpty();
    }

    // ===== 拼音拆法（缓存） ==================================================
    // 上限：已有拼法数 < 16 时每字取前 2 个读音，否则只取 1 个；拼法总数卡 32，
    // 防长标题的读音组合爆炸。极长标题可能漏匹配。
    private static final int MAX_VARIANTS = 32;
    /** text → [首字母拼法们, 全拼拼法们]；英文字母（转小写）原样带入两边。 */
    private static final Map<String, String[][]> CACHE = new ConcurrentHashMap<>();

    private static String[][] variants(String text) {
        String[][] hit = CACHE.get(text);
        if (hit != null) return hit;
        String[][] made = build(text);
        // Clearing happens before the put, so the entry just built always survives into the
        // emptied cache.
        if (CACHE.size() > 8000) CACHE.clear();                    // 超过 8000 条就整个清空
        CACHE.put(text, made);
        return made;
    }

    private static String[][] build(String text) {
        HashMap<Integer, String[]> t = table();
        List<String> initials = new ArrayList<>();
        List<String> fulls = new ArrayList<>();
        initials.add(""); fulls.add("");
        // Worked example: if every character has two readings, combos goes 1, 2, 4, 8, 16, so the
        // fifth such character keeps only one reading.
        int combos = 1;     // 当前拼法数——达到 16 起新字只取 1 个读音
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only single UTF-16 chars in this range are looked up. Supplementary ideographs
            // arrive as surrogate halves, fall outside it, and are ignored like punctuation.
            String[] readings = c >= 0x3400 && c <= 0x9FFF ? t.get((int) c) : null;
            if (readings != null && readings.length > 0) {
                int keep = Math.min(readings.length, combos < 16 ? 2 : 1);
                List<String> nextInitials = new ArrayList<>(), nextFulls = new ArrayList<>();
                for (String base : initials) for (int r = 0; r < keep; r++)
                    nextInitials.add(base + readings[r].charAt(0));
                for (String base : fulls) for (int r = 0; r < keep; r++)
                    nextFulls.add(base + readings[r]);
                // cap keeps the first 32 entries. Both lists grow in the same order, so position k
                // in each describes the same reading choices, and the earliest readings survive
                // the cut.
                initials = cap(nextInitials); fulls = cap(nextFulls);
                combos = initials.size();
            } else if (c >= 'a' && c <= 'z') {
                initials = appendAll(initials, String.valueOf(c));
                fulls = appendAll(fulls, String.valueOf(c));
            } else if (c >= 'A' && c <= 'Z') {
                String s = String.valueOf((char) (c + 32));   // 英文大写当小写（原文匹配已是 lower）
                initials = appendAll(initials, s); fulls = appendAll(fulls, s);
            }
            // 数字/标点等其他字符忽略
        }
        return new String[][]{initials.toArray(new String[0]), fulls.toArray(new String[0])};
    }

    private static List<String> appendAll(List<String> src, String suffix) {
        List<String> out = new ArrayList<>(src.size());
        for (String s : src) out.add(s + suffix);
        return out;      // 只追加一个字母，数量不变，不用封顶
    }

    private static List<String> cap(List<String> list) {
        // The sublist is copied into a fresh list rather than kept as a view of the longer one.
        return list.size() <= MAX_VARIANTS ? list : new ArrayList<>(list.subList(0, MAX_VARIANTS));
    }

    // ===== 词条表（懒读，共享进程内) ===========================================
    private static volatile HashMap<Integer, String[]> table;

    private static HashMap<Integer, String[]> table() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same map.
        HashMap<Integer, String[]> t = table;
        if (t != null) return t;
        t = new HashMap<>(30000);
        try (InputStream in = Pinyin.class.getResourceAsStream(
                "/assets/eabal_browser/data/pinyin_table.txt")) {
            if (in != null) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    int sp = line.indexOf(' ');
                    // This skips lines with no space or with a leading space, since they have no
                    // code point before the readings.
                    if (sp <= 0) continue;
                    try {
                        // The code point is hexadecimal, and lookups in build use the char value
                        // as an int key.
                        int code = Integer.parseInt(line.substring(0, sp), 16);
                        String[] ps = line.substring(sp + 1).split(" ");
                        if (ps.length > 0 && !ps[0].isEmpty()) t.put(code, ps);
                    } catch (NumberFormatException e) { /* 格式乱行跳过 */ }
                }
            }
        } catch (Throwable ignored) {}          // 表缺了就退化成原文匹配，不炸
        // The map is published even when empty, so a missing resource does not cause a reload on
        // every call.
        table = t;
        return t;
    }
}
