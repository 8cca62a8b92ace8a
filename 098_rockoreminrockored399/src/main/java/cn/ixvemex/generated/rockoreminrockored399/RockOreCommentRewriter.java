/*
 * Rewrites the comments of rockore.toml in the language resolved from the game's language code,
 * using RockOreCommentLocalizer for comment text, supported keys and ore names. rewrite reads the
 * file, compares the signature on its first line with the resolved language, rebuilds the lines
 * with rewriteLines, and writes only when something changed, going through a temporary sibling
 * file. rewriteLines uses keyOf to find known key lines and rewriteOreRulesValue with
 * translateOreElement to localize the ore_rules value.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * 把 {@code rockore.toml} 的注释文字按当前 Minecraft 语言码重写。
 *
 * <p>用文本逐行改写注释行与 {@code ore_rules} 的值,保留键顺序与其它行。
 *
 * <p>实现要点:
 * <ul>
 *   <li>已知键行上方的注释块替换为目标语言的注释</li>
 *   <li>其它行(空行、分节标题、未知键)及其注释原样保留</li>
 *   <li>{@code ore_rules} 的元素形如 {@code 名称|ore_id|...},按 {@code ore_id} 查到本地化名称时替换首段</li>
 *   <li>首行写入语言签名 {@code # RockOre comment language: <lang>},语言未变时不重写</li>
 * </ul>
 */
public final class RockOreCommentRewriter {
    private static final String LANG_MARKER_PREFIX = "# RockOre comment language:";

    private RockOreCommentRewriter() {}

    /** 入口:configDir 为配置目录, minecraftLang 为游戏语言码, 形如 {@code zh_cn}。 */
    public static void rewrite(Path configDir, String minecraftLang) {
        if (configDir == null || minecraftLang == null) return;
        // The comparison and the new signature both use the resolved value, so the file is skipped
        // whenever the resolved language matches its signature, whatever raw code produced it.
        String lang = RockOreCommentLocalizer.resolve(minecraftLang);
        Path toml = configDir.resolve("rockore.toml");
        try {
            if (!Files.isRegularFile(toml)) {
                return;
            }
            List<String> lines = Files.readAllLines(toml, StandardCharsets.UTF_8);
            if (lines.isEmpty()) return;
            // A file without a signature line reads as an empty language here, so it goes through
            // the rewrite.
            if (currentLang(lines).equals(lang)) return;
            List<String> rewritten = rewriteLines(lines, lang);
            // An identical result skips the write entirely.
            if (rewritten.equals(lines)) return;
            atomicWrite(toml, rewritten);
        } catch (IOException | RuntimeException swallow) {
            // 重写失败不应阻塞游戏; 失败时 toml 保持原样。
        }
    }

    private static String currentLang(List<String> lines) {
        if (lines.isEmpty()) return "";
        String first = lines.get(0);
        if (first != null && first.startsWith(LANG_MARKER_PREFIX)) {
            // Everything after the prefix, trimmed, is the stored language, so a first line "#
            // RockOre comment language: zh_cn" gives zh_cn.
            return first.substring(LANG_MARKER_PREFIX.length()).trim();
        }
        return "";
    }

    private static List<String> rewriteLines(List<String> lines, String lang) {
        List<String> out = new ArrayList<>(lines.size() + 8);
        // 首行写入语言签名
        out.add(LANG_MARKER_PREFIX + " " + lang);

        // 只有已有签名时才跳过原首行, 否则原首行同样要处理
        String first = lines.get(0);
        // An old signature line is dropped, because a fresh one has already been added at the top.
        int start = first != null && first.startsWith(LANG_MARKER_PREFIX) ? 1 : 0;

        // Comment lines wait here until the next non-comment line decides whether they are
        // replaced or kept.
        List<String> pendingComments = new ArrayList<>();
        for (int i = start; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line == null ? "" : line.trim();
            // 注释行:先暂存; 下一行若是键行, 用该键重写注释; 否则逐行回写。
            if (trimmed.startsWith("#")) {
                pendingComments.add(line);
                continue;
            }
            // 键行:按键替换上方的注释块
            String key = keyOf(line);
            if (key != null) {
                // 丢弃该键上面原有的注释
                pendingComments.clear();
                String[] newComments = RockOreCommentLocalizer.comment(key, lang);
                for (String nc : newComments) {
                    // Each localized line becomes its own comment, and an empty entry becomes a
                    // bare "#", so {"A", ""} writes "# A" and "#".
                    out.add("#" + (nc.isEmpty() ? "" : " " + nc));
                }
                if ("ore_rules".equals(key)) {
                    out.add(rewriteOreRulesValue(line, lang));
                } else {
                    // Other known keys keep their line, value included, exactly as read.
                    out.add(line);
                }
                continue;
            }
            // 非已知键行(空行 / 分节标题等): 先写出累积的注释, 再原样写这一行
            out.addAll(pendingComments);
            pendingComments.clear();
            out.add(line);
        }
        // 文件尾残留的注释原样写回
        out.addAll(pendingComments);
        return out;
    }

    /** 取键行 {@code key = value} 的 key 部分, 非键行或未知键返回 null。 */
    private static String keyOf(String line) {
        if (line == null) return null;
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("[")) return null;
        int eq = trimmed.indexOf('=');
        // eq <= 0 rejects lines with no "=" as well as lines that start with it, such as "= 5".
        if (eq <= 0) return null;
        String k = trimmed.substring(0, eq).trim();
        // A key containing an inner space, as in "a b = 1", is not treated as a key.
        if (k.isEmpty() || k.contains(" ")) return null;
        // 仅认识已知键
        if (!RockOreCommentLocalizer.SUPPORTED_KEYS.contains(k)) return null;
        return k;
    }

    /**
     * 把 {@code ore_rules = ["名称|ore_id|...", ...]} 行里每个元素的名称按当前语言本地化。
     *
     * <p>对每个双引号字符串用 {@link RockOreCommentLocalizer#oreNameById(String, String)} 按第二段
     * {@code ore_id} 查找名称, 查不到则原样保留; 查到则替换首段。不含等号的行原样返回。
     */
    private static String rewriteOreRulesValue(String line, String lang) {
        if (line == null || line.isBlank()) return line;
        int eq = line.indexOf('=');
        if (eq < 0) return line;
        // The key part keeps the "=" and its original spacing, and every character outside quoted
        // strings, brackets and commas included, is copied one by one.
        String keyPart = line.substring(0, eq + 1);
        String valuePart = line.substring(eq + 1);
        StringBuilder out = new StringBuilder(keyPart.length() + valuePart.length());
        out.append(keyPart);
        int i = 0;
        int n = valuePart.length();
        while (i < n) {
            char c = valuePart.charAt(i);
            if (c != '"') { out.append(c); i++; continue; }
            // 找本字符串终止的 '"', 不处理转义
            int end = valuePart.indexOf('"', i + 1);
            // An unterminated quote copies the rest of the value unchanged and stops.
            if (end < 0) { out.append(valuePart.substring(i)); break; }
            String body = valuePart.substring(i + 1, end);
            String replaced = translateOreElement(body, lang);
            out.append('"').append(replaced).append('"');
            i = end + 1;
        }
        return out.toString();
    }

    /** 在 {@code 名称|ore_id|...} 串里取 ore_id 段, 查到本地化名称则替换名称段。 */
    private static String translateOreElement(String body, String lang) {
        int p1 = body.indexOf('|');
        // p1 <= 0 covers both a string with no "|" and an empty name before the first "|", and
        // both stay unchanged.
        if (p1 <= 0) return body;
        int p2 = body.indexOf('|', p1 + 1);
        String oreIdSeg;
        if (p2 > p1) {
            oreIdSeg = body.substring(p1 + 1, p2).trim();
        } else {
            // 只有一个 '|' 时取其后全部
            oreIdSeg = body.substring(p1 + 1).trim();
        }
        // For "A|x:y|2", p1 is 1 and p2 is 5, so the id is "x:y"; a found name B gives "B|x:y|2".
        String learned = RockOreCommentLocalizer.oreNameById(oreIdSeg, lang);
        if (learned == null) return body;
        // 名称未变时原样返回
        String originalDisplay = body.substring(0, p1);
        // The name is compared trimmed, so padding alone causes no change, but an actual
        // replacement drops that padding.
        if (learned.equals(originalDisplay.trim())) return body;
        return learned + body.substring(p1);
    }

    private static void atomicWrite(Path toml, List<String> lines) throws IOException {
        // The temporary file, rockore.toml.tmp, sits beside the target, so the move stays within
        // one directory.
        Path tmp = toml.resolveSibling(toml.getFileName().toString() + ".tmp");
        Files.write(tmp, lines, StandardCharsets.UTF_8);
        try {
            Files.move(tmp, toml,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            // Where the file system cannot move atomically, a plain replacing move is used
            // instead.
            Files.move(tmp, toml, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
