/*
 * sliceArray finds a name in source text, skips whitespace, = and : after it, and returns the
 * bracket-balanced text from [ to its matching close; parse removes trailing commas and reads the
 * text with Gson's lenient reader.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

/** 从网页脚本里抠出 JS 字面量（数组/对象）并按宽松 JSON 读：不加引号的键、单引号、末尾逗号都认。 */
public final class MiniJs {
    private MiniJs() {}

    /** 「name = [...]」里的数组原文（括号配平，跳过字符串里的括号）；没有这个名字返回 null。 */
    public static String sliceArray(String src, String name) {
        if (src == null) return null;
        int at = src.indexOf(name);
        while (at >= 0) {
            int i = at + name.length();
            while (i < src.length() && (Character.isWhitespace(src.charAt(i)) || src.charAt(i) == '=' || src.charAt(i) == ':')) i++;
            if (i < src.length() && src.charAt(i) == '[') {
                int end = matchEnd(src, i);
                return end < 0 ? null : src.substring(i, end + 1);
            }
            // A match not followed by [ resumes the search one character later, e.g. in "a=1;
            // a=[2]" the second a yields "[2]".
            at = src.indexOf(name, at + 1);
        }
        return null;
    }

    /** 宽松读一段 JS 字面量。 */
    public static JsonElement parse(String js) {
        // Drops a comma placed before ] or }, e.g. [1,2,] becomes [1,2].
        String s = js.replaceAll(",(\\s*[\\]}])", "$1");
        JsonReader r = new JsonReader(new StringReader(s));
        r.setLenient(true);
        return JsonParser.parseReader(r);
    }

    private static int matchEnd(String s, int open) {
        int depth = 0;
        char quote = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                // A backslash skips the next character, so an escaped quote does not close the
                // string.
                if (c == '\\') i++;
                else if (c == quote) quote = 0;
                continue;
            }
            // Braces count toward depth like brackets, so objects nested in the array stay
            // balanced.
            if (c == '"' || c == '\'' || c == '`') quote = c;
            else if (c == '[' || c == '{') depth++;
            else if (c == ']' || c == '}') { if (--depth == 0) return i; }
        }
        // Unbalanced input returns -1, which sliceArray turns into null.
        return -1;
    }
}
