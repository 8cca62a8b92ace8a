/*
 * Turns a string of Arabic digits, or of Chinese digit and unit characters, into a positive long,
 * or returns null. Strings made only of 0 to 9 go straight to Long.parseLong. Any other string is
 * scanned left to right: current holds the latest digit, section sums the unit terms below ten
 * thousand, and total takes each 万 group. The result is total + section + current, with sums and
 * products saturating through safeAdd and safeMul.
 */
package cn.ixvemex.generated.modid2324chatvilla.chat;

/**
 * 中文数字解析器。
 * <p>
 * 用 long 计算，溢出时饱和到 Long.MAX_VALUE；解析结果 ≤ 0 返回 null，
 * 超大值由调用方负责限幅 / 钳位。
 *
 * 例：
 *   "50"     -> 50
 *   "五十"   -> 50
 *   "三百"   -> 300
 *   "二千"   -> 2000
 *   "两万"   -> 20000
 *   "三万五" -> 30005
 */
public final class CnNumber {

    private CnNumber() {}

    /** 单字数值；不是数字字符返回 -1。"两"、"俩"="二"。 */
    private static int digitOf(char c) {
        switch (c) {
            case '零':  case '0': return 0;
            case '一':  case '1': return 1;
            case '二':  case '两':  case '俩':  case '2': return 2;
            case '三':  case '3': return 3;
            case '四':  case '4': return 4;
            case '五':  case '5': return 5;
            case '六':  case '6': return 6;
            case '七':  case '7': return 7;
            case '八':  case '8': return 8;
            case '九':  case '9': return 9;
            case '〇':  return 0;
            default:            return -1;
        }
    }

    /** 单位数值；不是单位字返回 -1。long 类型以便放宽上限。 */
    private static long unitOf(char c) {
        switch (c) {
            case '十': return 10L;
            case '百': return 100L;
            case '千': return 1_000L;
            case '万': return 10_000L;
            default:   return -1L;
        }
    }

    /**
     * True for exactly the characters that parse accepts outside its all-digit path.
     */
    public static boolean isNumberChar(char c) {
        return digitOf(c) >= 0 || unitOf(c) > 0;
    }

    /** 解析阿拉伯数字或中文数字（如 "1500"、"两千"）；不合规/无合法数返回 null。返回 long。 */
    public static Long parse(String s) {
        if (s == null || s.isEmpty()) return null;
        // 全是阿拉伯数字的快路
        boolean allDigit = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') { allDigit = false; break; }
        }
        if (allDigit) {
            // Zero or an all-zero string such as "000" yields null. A digit string too large for a
            // long yields 999_999_999, not Long.MAX_VALUE.
            try { long v = Long.parseLong(s); return v > 0 ? v : null; }
            catch (NumberFormatException e) { return 999_999_999L; /* 溢出返回上限，让上层钳位 */ }
        }

        long total = 0;       // 已扫掉的累计
        long section = 0;     // 当前节（一万以内）
        long current = 0;     // 当前个位数字
        boolean seen = false;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digitOf(c);
            long u = unitOf(c);

            if (d >= 0) {
                // A digit replaces current rather than appending to it. For "十二三", 十 sets section
                // to 10, then current becomes 2 and then 3, which gives 13.
                current = d;
                seen = true;
            } else if (u > 0) {
                if (u == 10_000L) {
                    // 万：把累计总数加上当前节，整体乘以一万，再开新节
                    long part = section + (current > 0 ? current : (seen ? 0 : 1));
                    part = part <= 0 ? 1 : part;
                    total = safeMul(total + part, 10_000L);
                    section = 0; current = 0;
                } else {
                    // A unit with no digit before it multiplies by one, so "十五" gives 10 + 5 = 15,
                    // while "两千" gives 2*1000 = 2000.
                    long mult = current > 0 ? current : 1;
                    section = safeAdd(section, safeMul(mult, u));
                    current = 0;
                }
                seen = true;
            } else {
                // Spaces, signs, full-width digits or any other character reject the whole string.
                return null; // 不认识的字符
            }
        }
        long value = safeAdd(total, safeAdd(section, current));
        return value > 0 ? value : null;
    }

    private static long safeAdd(long a, long b) {
        long r = a + b;
        // The operands here are never negative, so a negative sum can only mean overflow, and it
        // is clamped to Long.MAX_VALUE.
        return r < 0 ? Long.MAX_VALUE : r;
    }

    private static long safeMul(long a, long b) {
        if (a != 0 && b > Long.MAX_VALUE / a) return Long.MAX_VALUE;
        return a * b;
    }
}
