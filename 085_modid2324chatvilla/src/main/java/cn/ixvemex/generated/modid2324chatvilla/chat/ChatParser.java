/*
 * Parses free-form chat text, Chinese or English, in two independent ways: parse extracts an item
 * query and a count, and detectCommand maps the text to a ChatCommand. Both start from normalize,
 * which folds full-width characters, lowercases ASCII and turns punctuation into single spaces.
 * parse strips a direct-address prefix, finds an intent phrase, looks for a count (English words,
 * numerals with unit suffixes, then vague words), cuts the intent and count spans out and cleans
 * the rest into a query. detectCommand finds the earliest phrase hit for each command family and
 * returns the family whose hit comes first.
 */
package cn.ixvemex.generated.modid2324chatvilla.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chinese + English chat parser: turns a message into an item request (query + amount,
 * including vague amounts such as 一点/some) or into a villager command.
 */
public final class ChatParser {
    /**
     * Checked in array order, and only the first prefix that starts the text counts. It is cut off
     * before the intent and number searches, so their positions refer to the shortened text.
     */
    private static final String[] DIRECT_PREFIXES = {"村民", "呼叫村民", "villager"};

    /**
     * Raw intent phrases; the static block copies them into INTENTS sorted longest first, so list
     * order here only matters between phrases of equal length.
     */
    private static final String[] INTENTS_RAW = {
        // Colloquial — request
        "谁给我弄", "谁帮我拿", "帮我拿点", "帮我拿", "帮我取", "帮我弄", "帮我带", "帮我送", "帮我搞",
        "给我弄点", "给我弄", "给我拿", "给我取", "给我带", "给我送", "给我来", "给我打", "给我灌",
        "送给我", "给我", "送我", "送点", "给点",
        "我想要", "我要", "我想", "想要", "需要", "来点", "来个", "来份", "来些", "求给", "求个", "请给", "请拿", "请送",
        "麻烦给", "麻烦拿", "麻烦送", "叫村民", "让村民", "村民给", "村民送",
        // EN
        "give me", "send me", "bring me", "fetch me", "drop me", "toss me", "hand me", "i want", "i need", "i'll take", "want", "need",
        "give", "send", "bring", "fetch", "drop", "toss", "hand", "get",
        // Single-char (缺/差 = lack)
        "缺", "差", "要", "给", "送", "拿", "取", "带", "来", "弄", "搞", "整", "换",
    };
    /**
     * Filled by the static initializer below. That block must stay after this declaration, because
     * static initializers run in source order and this list would still be null otherwise.
     */
    private static final List<String> INTENTS = new ArrayList<>();

    // Vague amounts (no explicit number)
    private static final String[] VAGUE_SOME = {"一些", "若干", "一堆", "一堆堆", "来些"};
    /**
     * VAGUE_ONE words mean a count of 1 and are tried before VAGUE_SOME. Within an array the
     * shorter word comes first, so 一点点 is matched as 一点, and the trailing 点 is later dropped as a
     * noise character.
     */
    private static final String[] VAGUE_ONE = {"一点", "一点点", "少许"};
    /**
     * English vague words are matched as whole words, and only when the message has no CJK. The
     * SOME list yields the caller's vagueAmount, and the ONE list yields 1.
     */
    private static final String[] VAGUE_EN_SOME = {"some", "few", "several", "lot of", "lots of"};
    private static final String[] VAGUE_EN_ONE = {"a bit", "bit"};

    /**
     * Single characters that extractQuery deletes everywhere in the query, including inside an
     * item name.
     */
    private static final String NOISE_CHARS = "的了呢吗吧呀啊哦噢嗯哈嘿咯呗嘛么是就还也都又再很太挺这那您俺咱啦个只份位口帮请求快急好谢问有谁他她它我你不没想过被让叫和与或要点些";
    /**
     * Multi-character noise, each replaced by a space before single-character filtering;
     * replacement is by plain substring, so English tokens like you or can also hit inside longer
     * words.
     */
    private static final String[] NOISE_TOKENS = {
        "过来", "过去", "回去", "回来", "现在", "马上", "立刻", "尽快", "快点",
        "谢谢", "多谢", "拜托", "劳驾", "麻烦", "帮忙", "好吗", "好么", "行吗", "行不", "可以", "在线等", "急用", "大佬",
        "大大", "老板", "哥哥", "姐姐", "兄弟", "哥们", "姐妹", "亲", "一下", "给我", "帮我", "我要", "谁来", "有没有",
        "please", "now", "pls", "plz", "hey", "you", "can", "could", "will",
    };

    /** Unit / measure words: noise between a number and the item name. */
    private static final String UNITS = "个只块根片条张把瓶份支颗粒袋罐捆摞盆碗车垛桶箱枚束叠";

    /**
     * A run of Arabic digits and Chinese numeral characters; because 一 is included, 一些 or 一点 also
     * start a run, which parse then re-reads through vagueAt.
     */
    private static final Pattern NUMBER_RUN = Pattern.compile(
            "[0-9零〇一二两俩三四五六七八九十百千万]+");
    /**
     * First English count in the text: half (a) stack, or a number word or digits with an optional
     * stack, pcs, pieces or block unit, e.g. 2 stacks or five of blocks.
     */
    private static final Pattern EN_NUMBER = Pattern.compile(
            "(?i)\\b(half\\s+(?:a\\s+)?stack|(?:one|two|three|four|five|six|seven|eight|nine|ten|\\d+)(?:\\s+(?:of\\s+)?(?:stacks?|pcs|pieces|blocks?))?)\\b");
    /**
     * Matches a stack or one stack; used when no count or only a bare 1 was found.
     */
    private static final Pattern EN_STACK = Pattern.compile(
            "(?i)\\b(?:a|one)\\s+stack\\b");

    private ChatParser() {}

    /**
     * Returns null for null or blank input, when requireTrigger is set and neither a direct prefix
     * nor an intent is present, or when an untriggered message has no count or leaves an empty
     * query. Trace: 给我3个面包 gives intent 给我 at [0,2] and number 3 at [2,4] with unit 个 absorbed (if
     * CnNumber.parse reads 3), so the remainder is 面包 and the amount is 3.
     */
    public static ParsedRequest parse(String rawText, int vagueAmount, boolean requireTrigger) {
        if (rawText == null) return null;
        String s = normalize(rawText);
        if (s.isEmpty()) return null;

        boolean direct = false;
        for (String p : DIRECT_PREFIXES) {
            if (s.startsWith(p)) {
                direct = true;
                s = s.substring(p.length()).trim();
                break;
            }
        }

        int[] intentSpan = findIntent(s);
        boolean hasIntent = intentSpan != null;
        // English mode means no CJK character at all; only then are English counts and English
        // vague words searched.
        boolean english = !hasCjk(s);

        if (!direct && !hasIntent && requireTrigger) return null;

        // A number after the intent is preferred, e.g. the 3 in 要3个; the whole-text search is the
        // fallback for counts written before the intent.
        int searchFrom = hasIntent ? intentSpan[1] : 0;
        Num num = english ? findEnglishNumber(s, vagueAmount) : null;
        if (num == null) num = findNumber(s, searchFrom);
        if (num == null) num = findNumber(s, 0);
        // A number run that is really the start of a vague word (一些, 一堆, 一点) counts as that word.
        if (num != null && !english) {
            Num vague = vagueAt(s, num.start, vagueAmount);
            if (vague != null) num = vague;
        }
        // Vague words only apply when no numeral was found; 给我来点水 has intent 给我来 and no numeral,
        // so the bare 点 gives vagueAmount and the query becomes 水.
        if (num == null) num = findVague(s, vagueAmount);
        if (num == null) {
            // Without any trigger a message with no count is not a request; with one, the count
            // defaults to 1 over an empty span that removes nothing.
            if (!direct && !hasIntent) return null;
            num = new Num(0, 0, 1);
        }

        // The count span is only cut when its value is positive, so with vagueAmount of zero or
        // below the vague word stays in the remainder; the amount is still clamped to at least 1.
        String remainder = removeRange(s, hasIntent ? intentSpan : null,
                num.value > 0 && num.end > num.start ? new int[]{num.start, num.end} : null);
        String query = extractQuery(remainder);
        long amount = Math.max(1, num.value);

        // An untriggered message gets here only when requireTrigger is false and a count was
        // found; its query must then be nonempty.
        if (!direct && !hasIntent && query.isEmpty()) return null;
        return new ParsedRequest(query, amount, direct, hasIntent);
    }

    // ---- normalization ----

    private static String normalize(String raw) {
        // Full-width digits and letters become ASCII, with upper-case full-width letters going
        // straight to lower case. CJK in U+4E00 to U+9FFF, ASCII letters, digits and : / _ - are
        // kept; whitespace and isPunct characters become spaces; everything else, such as emoji or
        // kana, is dropped. E.g. 村民，给我３个面包！ becomes 村民 给我3个面包.
        String t = raw.trim();
        StringBuilder sb = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c >= '０' && c <= '９') c = (char) ('0' + (c - '０'));
            else if (c >= 'Ａ' && c <= 'Ｚ') c = (char) ('a' + (c - 'Ａ'));
            else if (c >= 'ａ' && c <= 'ｚ') c = (char) (c - 'ａ' + 'a');
            if (c >= '一' && c <= '\u9fff') sb.append(c);
            else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') sb.append(Character.toLowerCase(c));
            else if (c >= '0' && c <= '9') sb.append(c);
            else if (c == ':' || c == '/' || c == '_' || c == '-') sb.append(c);
            else if (c == ' ' || c == '\t' || c == '\u3000' || isPunct(c)) sb.append(' ');
        }
        return sb.toString().replaceAll(" +", " ").trim();
    }

    /**
     * Listed ASCII and full-width punctuation; the dot is included, so it separates tokens like
     * any other mark.
     */
    private static boolean isPunct(char c) {
        return "，。、；：！？＂＇（）《》【】〔〕｛｝～…—·,;:!?\"'()<>[]{}~`@$%^&*+=|\\."
                .indexOf(c) >= 0;
    }

    /**
     * True if any char lies in U+4E00 to U+9FFF; used both to choose English mode and to pick the
     * length limit in firstHit.
     */
    private static boolean hasCjk(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '一' && c <= '\u9fff') return true;
        }
        return false;
    }

    /**
     * Returns the span of the first phrase, in length-sorted order, that occurs anywhere, not the
     * phrase at the earliest position; matching is by plain substring, so an English intent like
     * get can hit inside a longer word.
     */
    private static int[] findIntent(String s) {
        for (String w : INTENTS) {
            int i = s.indexOf(w);
            if (i >= 0) return new int[]{i, i + w.length()};
        }
        return null;
    }

    /**
     * A count candidate: its half-open [start, end) span in the normalized text and its value.
     */
    private static final class Num {
        final int start, end;
        final long value;
        Num(int start, int end, long value) { this.start = start; this.end = end; this.value = value; }
    }

    /**
     * Scans runs from 'from'; a run that CnNumber.parse answers with null is skipped and the scan
     * resumes after it. A following 组 multiplies by 64, 打 by 12, and any UNITS char is absorbed
     * into the span, e.g. 2组 gives 128 over two characters.
     */
    private static Num findNumber(String s, int from) {
        Matcher m = NUMBER_RUN.matcher(s);
        int pos = Math.max(0, from);
        while (pos < s.length() && m.find(pos)) {
            Long v = CnNumber.parse(m.group());
            if (v != null) {
                int end = m.end();
                long mult = 1;
                if (end < s.length()) {
                    char u = s.charAt(end);
                    if (u == '组') { mult = 64; end++; }
                    else if (u == '打') { mult = 12; end++; }
                    else if (UNITS.indexOf(u) >= 0) end++;
                }
                // Saturates at Long.MAX_VALUE instead of overflowing when v times mult would
                // exceed it.
                long total = mult > 0 && v > Long.MAX_VALUE / mult ? Long.MAX_VALUE : v * mult;
                return new Num(m.start(), end, total);
            }
            pos = m.end();
        }
        return null;
    }

    /**
     * Tries in turn: half stack is 32, a number with a stack unit is multiplied by 64, otherwise a
     * standalone a/one stack gives 64, then the vague words. Trace: give me 2 stacks of dirt
     * matches 2 stacks, with head 2 and unit stacks, so 2 × 64 = 128.
     */
    private static Num findEnglishNumber(String s, int vagueAmount) {
        Matcher m = EN_NUMBER.matcher(s);
        if (m.find()) {
            String run = m.group().toLowerCase(Locale.ROOT);
            int end = m.end();
            long value = 1, mult = 1;
            if (run.startsWith("half")) {
                return new Num(m.start(), end, 32);
            }
            String head = run;
            int sp = head.indexOf(' ');
            if (sp > 0) {
                String unit = head.substring(sp + 1).trim();
                if (unit.startsWith("stack")) mult = 64;
                head = head.substring(0, sp);
            }
            value = wordToLong(head);
            // Unparsable heads, including digit strings too long for a long, count as 1.
            if (value <= 0) value = 1;
            if (run.matches("a\\s+stack.*")) { value = 1; mult = 64; }
            Matcher aStack = EN_STACK.matcher(s);
            // A bare count of 1 becomes a stack when an a/one stack phrase begins between two
            // chars before the match and its end; the span then grows to cover that phrase.
            if (value == 1 && mult == 1 && aStack.find() && aStack.start() >= m.start() - 2 && aStack.start() <= m.end()) {
                mult = 64;
                end = Math.max(end, aStack.end());
            }
            return new Num(m.start(), end, value * mult);
        }
        Matcher aStackOnly = EN_STACK.matcher(s);
        if (aStackOnly.find()) return new Num(aStackOnly.start(), aStackOnly.end(), 64);
        for (String w : VAGUE_EN_SOME) {
            int i = indexOfWord(s, w);
            if (i >= 0) return new Num(i, i + w.length(), vagueAmount);
        }
        for (String w : VAGUE_EN_ONE) {
            int i = indexOfWord(s, w);
            if (i >= 0) return new Num(i, i + w.length(), 1);
        }
        return null;
    }

    /**
     * Case-insensitive whole-word search with the word quoted literally; a new pattern is compiled
     * on each call.
     */
    private static int indexOfWord(String s, String word) {
        Pattern p = Pattern.compile("(?i)\\b" + Pattern.quote(word) + "\\b");
        Matcher m = p.matcher(s);
        return m.find() ? m.start() : -1;
    }

    /**
     * Maps number words up to ten, otherwise parses digits; returns -1 for anything else.
     */
    private static long wordToLong(String w) {
        switch (w) {
            case "a": case "an": case "one": return 1;
            case "two": return 2;
            case "three": return 3;
            case "four": return 4;
            case "five": return 5;
            case "six": return 6;
            case "seven": return 7;
            case "eight": return 8;
            case "nine": return 9;
            case "ten": return 10;
            default:
                try {
                    return Long.parseLong(w);
                } catch (NumberFormatException e) {
                    return -1;
                }
        }
    }

    /**
     * Checks only the exact start of a numeral run, so 一点 or 一些 starting there replaces the
     * numeric reading of 一.
     */
    private static Num vagueAt(String s, int at, int vagueAmount) {
        for (String w : VAGUE_ONE) if (s.startsWith(w, at)) return new Num(at, at + w.length(), 1);
        for (String w : VAGUE_SOME) if (s.startsWith(w, at)) return new Num(at, at + w.length(), vagueAmount);
        return null;
    }

    /**
     * Fallback order: VAGUE_ONE phrases, VAGUE_SOME phrases, then a bare 点, then a bare 些, each
     * taken at its first occurrence.
     */
    private static Num findVague(String s, int vagueAmount) {
        for (String w : VAGUE_ONE) {
            int i = s.indexOf(w);
            if (i >= 0) return new Num(i, i + w.length(), 1);
        }
        for (String w : VAGUE_SOME) {
            int i = s.indexOf(w);
            if (i >= 0) return new Num(i, i + w.length(), vagueAmount);
        }
        int i = s.indexOf('点');
        if (i >= 0) return new Num(i, i + 1, vagueAmount);
        i = s.indexOf('些');
        if (i >= 0) return new Num(i, i + 1, vagueAmount);
        return null;
    }

    /**
     * Copies s without the chars inside either half-open range; a char inside both ranges jumps to
     * the farther end, and null ranges are ignored.
     */
    private static String removeRange(String s, int[] intentRange, int[] numRange) {
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            int skip = -1;
            if (intentRange != null && i >= intentRange[0] && i < intentRange[1]) skip = intentRange[1];
            if (numRange != null && i >= numRange[0] && i < numRange[1]) skip = Math.max(skip, numRange[1]);
            if (skip > i) { i = skip; continue; }
            sb.append(s.charAt(i));
            i++;
        }
        return sb.toString();
    }

    /**
     * Strips noise tokens, English filler words and NOISE_CHARS, then picks the query. A token
     * containing ':' wins at once, else all CJK tokens are glued together without spaces, else the
     * English words are joined by single spaces. Leading unit characters are then trimmed while
     * more than one char remains, so 块 alone survives but 块石 becomes 石.
     */
    private static String extractQuery(String remainder) {
        String q = remainder;
        for (String tok : NOISE_TOKENS) q = q.replace(tok, " ");
        // Removes English filler and unit words; with the count span already cut, give me 2 stacks
        // of dirt leaves of dirt, and this step reduces it to dirt.
        q = q.replaceAll("(?i)\\b(me|us|my|a|an|the|to|for|of|item|items|stack|stacks|pcs|pieces|some|any|please|pls|plz)\\b", " ");
        StringBuilder sb = new StringBuilder(q.length());
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            // Spaces are kept so token boundaries survive the character filter.
            if (c != ' ' && NOISE_CHARS.indexOf(c) >= 0) continue;
            sb.append(c);
        }
        q = sb.toString().replaceAll(" +", " ").trim();
        String[] parts = q.split(" ");
        List<String> englishWords = new ArrayList<>();
        StringBuilder cjkJoined = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (p.contains(":")) return p;
            if (hasCjk(p)) cjkJoined.append(p);
            else englishWords.add(p);
        }
        String pick;
        if (cjkJoined.length() > 0) pick = cjkJoined.toString();
        else if (!englishWords.isEmpty()) pick = String.join(" ", englishWords);
        else pick = q.replace(" ", "");
        while (pick.length() > 1 && UNITS.indexOf(pick.charAt(0)) >= 0) pick = pick.substring(1);
        return pick.trim();
    }

    // ---- command detection (ASCII phrase = whole word; CJK = compact substring) ----

    static {
        // Longest first, so findIntent prefers 帮我拿点 over 帮我拿 over 拿; List.sort is stable, so equal
        // lengths keep their INTENTS_RAW order.
        for (String w : INTENTS_RAW) INTENTS.add(w);
        INTENTS.sort((a, b) -> b.length() - a.length());
    }

    /**
     * Phrase lists per command: STRONG phrases count anywhere in a message, and WEAK ones only in
     * short messages, as decided in firstHit.
     */
    private static final String[] FOLLOW_STRONG = {
        "跟我来", "跟我走", "跟着我", "跟着我走", "跟随我", "跟随我走", "跟紧我",
        "随我来", "随我走", "都跟我", "大家跟我", "都跟着我", "村民们跟我", "村民跟我",
        "到我这来", "到我这里来", "到我身边来", "都到我这",
        "别掉队", "过来集合",
        "follow me", "come with me", "come along", "come to me", "villagers follow",
    };
    private static final String[] FOLLOW_WEAK = {
        "过来", "都过来", "快过来", "大家过来", "村民过来", "村民们过来", "村民都过来",
        "集合", "聚过来", "follow", "gather", "come here",
    };

    private static final String[] DISMISS_STRONG = {
        "解散", "都解散", "村民们解散", "村民解散", "各回各家", "各自回家", "自由行动",
        "不用跟了", "别跟了", "别跟着", "不用再跟", "散开吧", "都散开吧",
        "dismiss the", "villagers dismiss", "go home", "you can go now",
    };
    private static final String[] DISMISS_WEAK = {
        "散开", "都散开", "散了吧", "散掉", "回去吧",
        "dismiss", "disperse", "scatter",
    };

    private static final String[] FORMATION_STRONG = {
        "列队", "整队", "整理队伍", "列成方阵", "排成方阵", "站成方阵",
        "列方阵", "站方阵", "摆方阵", "排好队", "站好队", "列好队", "列阵", "结阵", "布阵",
        "form up", "fall in", "line up", "take your positions", "form ranks",
    };
    private static final String[] FORMATION_WEAK = {
        "排队", "站队", "编队", "方阵", "阵形", "阵型",
        "formation", "assemble",
    };

    private static final String[] ATTACK_STRONG = {
        "主动攻击", "全部攻击", "村民攻击", "村民进攻", "发起进攻", "发起攻击",
        "攻击他们", "进攻他们", "打他们", "打它们", "全部干掉", "都干掉",
        "开始攻击", "开始进攻", "进入战斗", "进入战斗状态",
        "attack them", "kill them all", "open fire", "engage",
    };
    private static final String[] ATTACK_WEAK = {
        "攻击", "进攻", "出击", "开战", "开打", "突击",
        "attack", "charge", "assault",
    };

    private static final String[] SHOOT_STRONG = {
        "村民射击", "开始射击", "全体射击", "继续射击", "远程攻击", "弓箭手准备",
        "弓箭手", "给我射", "准备放箭", "放箭射", "拉弓射箭", "齐射一轮",
        "shoot the", "fire arrows", "archers fire", "loose arrows", "volley fire",
    };
    private static final String[] SHOOT_WEAK = {
        "射击", "放箭", "射箭", "齐射", "开火", "射他们", "射它们",
        "shoot", "fire",
    };

    private static final String[] SUMMON_STRONG = {
        "召唤村民", "召唤一批村民", "召唤一队村民", "召唤十二个村民", "刷出村民", "刷村民",
        "summon villagers", "spawn villagers", "summon villager",
    };
    private static final String[] SUMMON_WEAK = {"召唤", "summon", "spawn"};

    private static final String[] SKY_STRIKE_STRONG = {
        "村民天基炮", "召唤天基炮", "天基炮", "天基打击", "轨道炮", "轨道打击",
        "卫星打击", "给我炸", "轰平他们", "给我轰", "orbital strike", "kinetic strike",
        "sky cannon", "airstrike", "air strike",
    };
    private static final String[] SKY_STRIKE_WEAK = {"开炮", "炮击", "轰炸", "空袭", "天基", "bombard"};

    /** Longest message (compact CJK / spaced English) in which weak markers still count. */
    private static final int WEAK_MAX_CJK = 5;
    /**
     * The CJK limit is compared with the length after spaces are removed, the English one with the
     * spaced text; e.g. 快过来 has length 3, so weak 过来 counts.
     */
    private static final int WEAK_MAX_EN = 16;

    /** Detect a command. Strong markers match anywhere; weak ones only when the
     *  message is short (a bare command). Several are tried and the earliest wins. */
    public static ChatCommand detectCommand(String rawText) {
        if (rawText == null) return null;
        String s = normalize(rawText);
        if (s.isEmpty()) return null;
        // CJK phrases are matched on this space-free copy, so spacing inside Chinese text does not
        // break a phrase.
        String compact = s.replace(" ", "");

        int follow = firstHit(s, compact, FOLLOW_STRONG, FOLLOW_WEAK);
        int formation = firstHit(s, compact, FORMATION_STRONG, FORMATION_WEAK);
        int attack = firstHit(s, compact, ATTACK_STRONG, ATTACK_WEAK);
        int shoot = firstHit(s, compact, SHOOT_STRONG, SHOOT_WEAK);
        int summon = firstHit(s, compact, SUMMON_STRONG, SUMMON_WEAK);
        int sky = firstHit(s, compact, SKY_STRIKE_STRONG, SKY_STRIKE_WEAK);
        int dismiss = firstHit(s, compact, DISMISS_STRONG, DISMISS_WEAK);
        if (follow < 0 && dismiss < 0 && formation < 0 && attack < 0 && shoot < 0 && summon < 0 && sky < 0) return null;

        ChatCommand cmd = null;
        int at = Integer.MAX_VALUE;
        if (dismiss >= 0) { cmd = ChatCommand.DISMISS; at = dismiss; }
        if (sky >= 0 && sky < at) { cmd = ChatCommand.SKY_STRIKE; at = sky; }
        if (summon >= 0 && summon < at) { cmd = ChatCommand.SUMMON; at = summon; }
        if (shoot >= 0 && shoot < at) { cmd = ChatCommand.SHOOT; at = shoot; }
        if (attack >= 0 && attack < at) { cmd = ChatCommand.ATTACK; at = attack; }
        if (formation >= 0 && formation < at) { cmd = ChatCommand.FORMATION; at = formation; }
        if (follow >= 0 && follow < at) { cmd = ChatCommand.FOLLOW; }
        return cmd;
    }

    /** Earliest command phrase hit in a list, or -1. Strong markers match anywhere;
     *  weak ones only in a short message. */
    private static int firstHit(String spaced, String compact,
            String[] strong, String[] weak) {
        // Any strong hit ends the search, so weak phrases are never tried then, even if one occurs
        // earlier.
        int best = -1;
        for (String p : strong) {
            int i = indexOfPhrase(spaced, compact, p);
            if (i >= 0 && (best < 0 || i < best)) best = i;
        }
        if (best >= 0) return best;
        // Over the length limit no weak phrase is tried; e.g. a long sentence containing 集合 gives
        // -1 for follow unless a strong phrase matches.
        int maxLen = hasCjk(compact) ? WEAK_MAX_CJK : WEAK_MAX_EN;
        int len = hasCjk(compact) ? compact.length() : spaced.length();
        if (len > maxLen) return -1;
        for (String p : weak) {
            int i = indexOfPhrase(spaced, compact, p);
            if (i >= 0 && (best < 0 || i < best)) best = i;
        }
        return best;
    }

    /** Find {@code phrase} (ASCII phrases must match whole words). CJK phrases match
     *  as substrings; hits followed by 了/啦 are skipped unless the phrase starts with 别/不. */
    private static int indexOfPhrase(String spaced, String compact, String phrase) {
        // ASCII-only phrases are regex-quoted and bounded by \b on the spaced text; normalize has
        // already lowercased that text, so no case flag is needed.
        boolean ascii = true;
        for (int i = 0; i < phrase.length(); i++) {
            if (phrase.charAt(i) > 0x7F) { ascii = false; break; }
        }
        if (ascii) {
            Matcher m = Pattern.compile("\\b" + Pattern.quote(phrase) + "\\b").matcher(spaced);
            return m.find() ? m.start() : -1;
        }
        // A CJK hit directly followed by 了 or 啦 is skipped, and the search resumes one char later,
        // so 攻击了 does not count as attack but a later 攻击 still can. Phrases starting with 别 or 不
        // are exempt, so 别跟着了 still matches 别跟着.
        boolean imperative = phrase.startsWith("别") || phrase.startsWith("不");
        int from = 0;
        while (true) {
            int at = compact.indexOf(phrase, from);
            if (at < 0) return -1;
            int after = at + phrase.length();
            if (!imperative && after < compact.length()
                    && (compact.charAt(after) == '了' || compact.charAt(after) == '啦')) {
                from = at + 1;
                continue;
            }
            return at;
        }
    }
}
