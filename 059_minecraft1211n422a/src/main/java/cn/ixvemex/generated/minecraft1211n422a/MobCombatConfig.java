/*
 * Declares a NeoForge ModConfigSpec for mob mana and Battle Qi pools, and provides the write
 * helpers behind the mob commands and list compaction. The static block builds every value in four
 * pushed sections. It publishes SPEC last, so all fields are assigned before the spec exists. The
 * two profile lists, SPECIAL_MOBS and RESISTANCES, are the only values rewritten at runtime. Each
 * writer copies the current list, edits the copy, sets it back, calls SPEC.save(), and then calls
 * MobProfile.invalidate() so cached profiles are rebuilt from the new rows. Row parsing is
 * delegated to MobProfile helpers (lineId, tokens, pair, number, shortKey, normalizeId).
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 原版生物的魔素 / 斗气 / 元素抗性 / 专属技能设置。
 * 单个生物的专配与抗性也可以用 /dimensional_mana mob set 命令写入下面的 profiles 列表。
 *
 * MobCombatConfig holds vanilla mob mana/Battle Qi settings.
 */
public final class MobCombatConfig {
    /**
     * Assigned only at the end of the static block; every writer below calls its save() after
     * changing a list, so edits persist to the config file.
     */
    public static final ModConfigSpec SPEC;

    // 生物系统开关 / Entity system switches
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue STACK_WITH_EXISTING;
    public static final ModConfigSpec.BooleanValue OWN_MOBS_INDEPENDENT;
    public static final ModConfigSpec.BooleanValue SPECIAL_SKILLS_HARD_ONLY;
    public static final ModConfigSpec.BooleanValue RESISTANCES_HARD_ONLY;
    public static final ModConfigSpec.BooleanValue SPECIAL_SKILLS_ENABLED;
    /**
     * Bounded by defineInRange to 0.0 through 10.0; the spec enforces the bounds, not this class.
     */
    public static final ModConfigSpec.DoubleValue ENVIRONMENT_REGEN_SCALE;

    // 友好生物 Friendly mobs
    public static final ModConfigSpec.DoubleValue FRIENDLY_MANA_RATIO;
    public static final ModConfigSpec.DoubleValue FRIENDLY_BATTLE_QI_RATIO;
    /**
     * Range 20 to 2400000 ticks; 2400000 / 24000 means the longest interval is 100 in-game days.
     */
    public static final ModConfigSpec.IntValue FRIENDLY_FULL_RESTORE_TICKS;

    // 敌对与中立生物 Hostile / neutral mobs
    public static final ModConfigSpec.DoubleValue PEACE_MANA_RATIO;
    public static final ModConfigSpec.DoubleValue PEACE_BATTLE_QI_RATIO;
    public static final ModConfigSpec.DoubleValue PEACE_MANA_REGEN;
    public static final ModConfigSpec.DoubleValue PEACE_BATTLE_QI_REGEN;
    public static final ModConfigSpec.DoubleValue EASY_MANA_RATIO;
    public static final ModConfigSpec.DoubleValue EASY_MANA_FLAT;
    public static final ModConfigSpec.DoubleValue EASY_BATTLE_QI_RATIO;
    public static final ModConfigSpec.DoubleValue EASY_BATTLE_QI_FLAT;
    public static final ModConfigSpec.DoubleValue EASY_REGEN;
    public static final ModConfigSpec.DoubleValue NORMAL_MANA_RATIO;
    public static final ModConfigSpec.DoubleValue NORMAL_MANA_FLAT;
    public static final ModConfigSpec.DoubleValue NORMAL_BATTLE_QI_RATIO;
    public static final ModConfigSpec.DoubleValue NORMAL_BATTLE_QI_FLAT;
    public static final ModConfigSpec.DoubleValue NORMAL_REGEN;
    public static final ModConfigSpec.DoubleValue HARD_MANA_RATIO;
    public static final ModConfigSpec.DoubleValue HARD_MANA_FLAT;
    public static final ModConfigSpec.DoubleValue HARD_BATTLE_QI_RATIO;
    public static final ModConfigSpec.DoubleValue HARD_BATTLE_QI_FLAT;
    public static final ModConfigSpec.DoubleValue HARD_REGEN;

    // 专属与抗性列表 Per-mob stats and resistances
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SPECIAL_MOBS;
    /**
     * Both profile lists are ConfigValues whose contents the helpers below replace wholesale via
     * set(); no other field here is written after the static block.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RESISTANCES;

    // 内置的默认专配与抗性行
    // Built-in default profile rows.
    private static final List<String> DEFAULT_SPECIAL_MOBS = List.of(
            "wither m=120000 q=1000", "wither mr=50 qr=50", "ender_dragon m=300000 q=5000", "ender_dragon mr=1000 qr=2500",
            "blaze m=500 q=200", "ghast m=1500 q=0", "piglin_brute m=100 q=1500", "zombified_piglin m=300 q=500",
            "enderman m=2000 q=500", "shulker m=200 q=2500", "witch m=5000 q=100", "evoker m=8000 q=500",
            "ravager m=0 q=3000", "vindicator m=0 q=800", "phantom m=500 q=200", "breeze m=800 q=100",
            "bogged m=600 q=300", "iron_golem m=4000 q=0", "warden m=8000 q=1000 qr=40", "elder_guardian m=5000 q=1800", "elder_guardian qr=30");
    /**
     * One mob may have several rows, as ender_dragon and piglin_brute do here, because mobPairs
     * gathers pairs from every row sharing an id. List.of makes these defaults immutable.
     */
    private static final List<String> DEFAULT_RESISTANCES = List.of(
            "wither all=0.35 light=-0.15", "ender_dragon all=0.65", "ender_dragon arcane=-0.2", "blaze fire=1 ice=-1 water=-0.75", "ghast fire=0.8 explosion=0.5",
            "piglin_brute metal=0.75", "piglin_brute lightning=-0.3", "zombified_piglin fire=0.8", "zombified_piglin water=-0.5", "enderman arcane=0.5 water=-2",
            "enderman lightning=-0.5", "shulker physical=0.99", "shulker fire=-0.3", "witch all=0.25", "witch magic_crit=0.5",
            "evoker arcane=0.8", "evoker metal=-0.3", "ravager physical=0.8", "ravager all=-0.15", "vindicator physical=0.2",
            "vindicator metal=-0.3", "phantom wind=0.5", "phantom lightning=-0.75", "phantom sound=-0.5", "breeze wind=1",
            "breeze water=-0.5", "breeze lightning=-0.3", "bogged poison=1", "bogged fire=-0.75", "bogged light=-0.5",
            "iron_golem all=0.5", "iron_golem lightning=-0.15", "iron_golem melt=0.25", "warden all=0.25", "elder_guardian water=0.95",
            "elder_guardian fire=-0.15");

    // 游戏内配置界面输入框能完整显示的字符数
    static final int MAX_LINE_LENGTH = 32;

    /**
     * Returns the immutable default list itself; callers that try to modify it get
     * UnsupportedOperationException.
     */
    static List<String> defaultSpecialMobs() {
        return DEFAULT_SPECIAL_MOBS;
    }

    static List<String> defaultResistances() {
        return DEFAULT_RESISTANCES;
    }

    /**
     * 管理员命令发出的写入：改完立刻写回配置并刷新缓存。
     * Commands write configuration immediately and invalidate the profile cache.
     * stat 为真写入 special_mobs，否则写入 resistances；每个键单独写成一行。
     */
    static void writeMobValue(boolean stat, String mobId, String key, double value) {
        // stat selects the stat table (m, q, mr, qr keys), otherwise the resistance table; the
        // same helpers serve both.
        ModConfigSpec.ConfigValue<List<? extends String>> target = stat ? SPECIAL_MOBS : RESISTANCES;
        // Copied into an ArrayList because target.get() is typed List<? extends String>, which
        // cannot accept adds, and may be the immutable default list.
        List<String> lines = new ArrayList<>(target.get());
        // Collects every key already written for this mob across all its rows, so the rewrite
        // keeps them alongside the new value.
        LinkedHashMap<String, Double> pairs = mobPairs(lines, mobId);
        // Replaces an existing value in place or appends a new key at the end. The key is stored
        // as passed, without going through MobProfile.shortKey.
        pairs.put(key, value);
        writeMobLines(target, lines, mobId, pairs);
    }

    /**
     * 从生物资料中删除一个单独条目，立刻写回配置；该键不存在时返回 false。
     * Remove one entry from a mob profile and save; returns false if the key was not present.
     */
    static boolean removeMobValue(boolean stat, String mobId, String key) {
        ModConfigSpec.ConfigValue<List<? extends String>> target = stat ? SPECIAL_MOBS : RESISTANCES;
        List<String> lines = new ArrayList<>(target.get());
        LinkedHashMap<String, Double> pairs = mobPairs(lines, mobId);
        // A miss returns before anything is written, so an absent key leaves the config file and
        // cache untouched.
        if (pairs.remove(key) == null) {
            return false;
        }
        // The remaining pairs are rewritten one per row; if the removed key was the last one, only
        // an on/off row (if any) survives for this mob.
        writeMobLines(target, lines, mobId, pairs);
        return true;
    }

    /** 清除这只生物在两张表里的所有行；找不到条目时忽略 */
    static void resetMob(String mobId) {
        for (ModConfigSpec.ConfigValue<List<? extends String>> target : List.of(SPECIAL_MOBS, RESISTANCES)) {
            List<String> lines = new ArrayList<>(target.get());
            // removeIf reports whether anything matched; a list with no row for this mob is
            // skipped rather than set back unchanged.
            if (!lines.removeIf(line -> mobId.equals(MobProfile.lineId(line)))) {
                continue;
            }
            target.set(lines);
        }
        // Save and invalidate run even when neither list held the mob, so a reset of an unknown id
        // still rewrites the file and clears the cache.
        SPEC.save();
        MobProfile.invalidate();
    }

    private static void writeMobLines(ModConfigSpec.ConfigValue<List<? extends String>> target, List<String> lines,
                                      String mobId, LinkedHashMap<String, Double> pairs) {
        // Holds the last bare on/off token found across this mob's rows. mobPairs drops such
        // tokens, so this scan is what preserves the switch.
        String flag = null;
        for (String line : lines) {
            if (!mobId.equals(MobProfile.lineId(line))) {
                continue;
            }
            String[] tokens = MobProfile.tokens(line);
            // Starts at 1 because token 0 is the row's id.
            for (int i = 1; i < tokens.length; i++) {
                String lower = MobProfile.shortKey(tokens[i]);
                // A token counts as a flag only when it is not a key=value pair; if several rows
                // carry flags, the one seen last wins.
                if (MobProfile.pair(tokens[i]) == null && (lower.equals("on") || lower.equals("off"))) {
                    flag = lower;
                }
            }
        }
        // Every row for this mob is dropped, and the replacements are appended at the end of the
        // list, so an edited mob's rows move to the bottom.
        lines.removeIf(line -> mobId.equals(MobProfile.lineId(line)));
        // 写回统一用短 ID：原版命名空间可以省略，界面框也能一眼读完
        String writtenId = shortId(mobId);
        if (flag != null) {
            // The flag row is written first, ahead of the value rows, e.g. wither|off.
            lines.add(writtenId + "|" + flag);
        }
        for (Map.Entry<String, Double> entry : pairs.entrySet()) {
            // One key per row keeps rows short, e.g. wither|m=120000 is 14 characters, well under
            // MAX_LINE_LENGTH.
            lines.add(writtenId + "|" + entry.getKey() + "=" + shortNumber(entry.getValue()));
        }
        // set must precede save so the file gets the new rows; invalidate comes last so a rebuilt
        // cache reads them.
        target.set(lines);
        SPEC.save();
        MobProfile.invalidate();
    }

    /** 命名空间能省就省：原版 ID 写回时去掉 minecraft: 前缀，界面里才看得完整 */
    static String shortId(String mobId) {
        // Only the exact lowercase prefix is stripped: minecraft:blaze becomes blaze, while
        // mymod:goblin is returned unchanged.
        return mobId.startsWith("minecraft:") ? mobId.substring("minecraft:".length()) : mobId;
    }

    /**
     * 把列表里的超长行拆成短行（32 字以内），用户手写的一长串整理进列表后就不会被截断。
     * 拆不动（ID 写错等）的行原样保留。
     * Split overflowed profile rows into short lines so in-game editing does not truncate them.
     */
    static int compactLists() {
        int rebuilt = 0;
        for (ModConfigSpec.ConfigValue<List<? extends String>> target : List.of(SPECIAL_MOBS, RESISTANCES)) {
            List<String> lines = new ArrayList<>(target.get());
            boolean touched = false;
            for (int index = 0; index < lines.size(); index++) {
                String line = lines.get(index);
                // Rows of 32 characters or fewer are left as they are.
                if (line.length() <= MAX_LINE_LENGTH) {
                    continue;
                }
                List<String> split = splitLongLine(line);
                // A row splitLongLine cannot parse stays as written; it does not stop the scan of
                // the rest of the list.
                if (split == null) {
                    continue;
                }
                // The long row is swapped for its split rows at the same position. For a row at
                // index 3 split into 4 rows, they occupy 3 to 6. Index becomes 6, and the loop's
                // ++ resumes at 7, so split rows are not re-examined even if one is still long.
                lines.remove(index);
                lines.addAll(index, split);
                index += split.size() - 1;
                touched = true;
            }
            if (!touched) {
                continue;
            }
            // Only lists that actually changed are set back; touched stays false otherwise.
            target.set(lines);
            rebuilt++;
        }
        // Save and invalidate happen once after both lists, and only if at least one was rebuilt.
        if (rebuilt > 0) {
            SPEC.save();
            MobProfile.invalidate();
        }
        // Returns how many of the two lists were rewritten, so 0, 1 or 2.
        return rebuilt;
    }

    /** 一行超长写法拆成「一只生物=多行」写法：每行都能完整显示，id| 前缀照常合并 */
    private static List<String> splitLongLine(String line) {
        String[] tokens = MobProfile.tokens(line);
        // A row that is just an id, or empty, has nothing to split.
        if (tokens.length < 2) {
            return null;
        }
        // An id that MobProfile.normalizeId rejects aborts the whole row, so it is kept verbatim.
        String id = MobProfile.normalizeId(tokens[0]);
        if (id == null) {
            return null;
        }
        String writtenId = shortId(id);
        // Sized to the token count minus the id, since each remaining token becomes exactly one
        // row.
        List<String> result = new ArrayList<>(tokens.length - 1);
        for (int i = 1; i < tokens.length; i++) {
            String[] pair = MobProfile.pair(tokens[i]);
            if (pair == null) {
                // Here the flag test lowercases the raw token, whereas writeMobLines applies
                // shortKey first. Any other bare token aborts the row, so nothing is lost by a
                // partial split.
                String flag = tokens[i].toLowerCase(Locale.ROOT);
                if (!flag.equals("on") && !flag.equals("off")) {
                    return null;
                }
                result.add(writtenId + "|" + flag);
            } else {
                // An unparsable value also aborts the row, rather than silently dropping that one
                // key.
                Double value = MobProfile.number(pair[1]);
                if (value == null) {
                    return null;
                }
                // Keys are shortened and numbers normalised, so -2.0 is written as -2 and 0.50 as
                // 0.5.
                result.add(writtenId + "|" + MobProfile.shortKey(pair[0]) + "=" + shortNumber(value));
            }
        }
        return result;
    }

    /** 当前列表里该生物已写的每个数值（保持写入顺序），未写的项不出现 */
    private static LinkedHashMap<String, Double> mobPairs(List<String> lines, String mobId) {
        // Insertion order is kept so rewritten rows follow the order the keys first appeared.
        LinkedHashMap<String, Double> pairs = new LinkedHashMap<>();
        for (String line : lines) {
            if (!mobId.equals(MobProfile.lineId(line))) {
                continue;
            }
            // Bare tokens such as on/off, and values that fail to parse, are not carried into the
            // map. writeMobLines carries the on/off switch over on its own.
            for (String token : MobProfile.tokens(line)) {
                // Token 0, the id, is passed through here too; it is only kept if MobProfile.pair
                // treats it as a pair.
                String[] pair = MobProfile.pair(token);
                if (pair != null) {
                    Double value = MobProfile.number(pair[1]);
                    if (value != null) {
                        // A key seen again in a later row overwrites the earlier value but keeps
                        // its first position; e.g. m=1 then m=2 yields m=2.
                        pairs.put(MobProfile.shortKey(pair[0]), value);
                    }
                }
            }
        }
        return pairs;
    }

    /** 整数值去掉 .0，界面框里读着舒服（600 而不是 600.0） */
    static String shortNumber(double value) {
        // Whole numbers below 1e15 take the long path. The bound stays under 2^53, about 9.007e15,
        // where doubles still hold every integer exactly. -0.0 also passes and prints as 0.
        if (value == Math.rint(value) && Math.abs(value) < 1.0E15) {
            // Example: 600.0 prints as 600, and -2.0 as -2.
            return String.valueOf((long) value);
        }
        // Fractions and huge values go through BigDecimal: 0.75 stays 0.75, and 1.0E20 prints as
        // 100000000000000000000 rather than in exponent form. NaN and infinity make
        // BigDecimal.valueOf throw NumberFormatException.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Private constructor: the class only holds static config state and helpers.
     */
    private MobCombatConfig() {
    }

    static {
        // Each push must be matched by a pop before the next section, or the later values would
        // nest under the earlier section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("原版生物的魔素 / 斗气 / 元素抗性 / 专属技能设置。",
                        "Vanilla mob mana, Battle Qi, elemental resistance and special-skill settings.",
                        "改完保存后重载配置（或重进世界）即可生效，不需要重开存档。")
                .push("entity_system");

        // Boolean switches in this section default as defined here and are read by code outside
        // this class.
        ENABLED = b.comment("是否让本模组接管原版生物的魔素与斗气资源池（默认开启）。",
                        "关掉后原版生物只保留固定基础值，抗性表与专属技能也不会触发。",
                        "Whether the mod manages vanilla mob mana / Battle Qi pools.")
                .translation("config.dimensional_mana.mobs.entity_system.enabled")
                .define("enabled", true);

        STACK_WITH_EXISTING = b.comment("新数值怎么算到生物头上：",
                        "  true  = 叠加：在生物原有数值（含其他模组赋予的初始值）上再加通用数值；",
                        "  false = 独立：丢弃原值，只用本系统按难度 / 血量 / 专配算出的数值。",
                        "默认叠加，这样旧存档与其他模组的生物不会被本模组压回原版强度。",
                        "true = stack on top of existing values, false = replace them.")
                .translation("config.dimensional_mana.mobs.entity_system.stack_with_existing")
                .define("stack_with_existing", true);

        OWN_MOBS_INDEPENDENT = b.comment("本模组生物是否独立计算魔素与斗气（默认关闭）。",
                        "false：哥布林、元素史莱姆、冒险者等的自身基础值，再叠加全局通用公式与恢复量。",
                        "true：只用自身基础值和自身恢复，不参与全局通用资源计算。",
                        "切换后已有生物也会更新，不重复叠加，不改变生命、攻击力或固有技能。")
                .translation("config.dimensional_mana.mobs.entity_system.own_mobs_independent")
                .define("own_mobs_independent", false);

        SPECIAL_SKILLS_ENABLED = b.comment("是否启用原版特殊生物的专属技能（凋灵风暴、高压火球、破甲重击等 18 只怪物的技能）。",
                        "关闭后它们只剩普通攻击与下方 profiles 里登记的抗性。",
                        "Whether special vanilla mobs can use their unique skills.")
                .translation("config.dimensional_mana.mobs.entity_system.special_skills_enabled")
                .define("special_skills_enabled", true);

        SPECIAL_SKILLS_HARD_ONLY = b.comment("专属技能是否只在困难 / 极限难度生效（默认开启）。",
                        "普通与简单难度下这些生物不会放技能，方便新手与建筑党；",
                        "元素抗性由下面单独的 resistances_hard_only 控制，默认任何难度都生效。",
                        "Only let special mobs use their unique skills on Hard difficulty.")
                .translation("config.dimensional_mana.mobs.entity_system.special_skills_hard_only")
                .define("special_skills_hard_only", true);

        RESISTANCES_HARD_ONLY = b.comment("元素 / 物理 / 爆炸抗性与易伤是否只在困难 / 极限难度生效（默认关闭）。",
                        "默认关闭 = 任何难度都会按 profiles 里的抗性表结算，",
                        "  例如烈焰人在简单难度也照样免疫火焰、怕冰。",
                        "打开后普通与简单难度下这些生物保持原版强度。",
                        "Only apply resistances and weaknesses on Hard difficulty.")
                .translation("config.dimensional_mana.mobs.entity_system.resistances_hard_only")
                .define("resistances_hard_only", false);

        // The upper bound of 10.0 allows amplifying the environmental effect beyond full strength,
        // not just scaling it down.
        ENVIRONMENT_REGEN_SCALE = b.comment("环境魔素浓度对生物魔素恢复的影响强度（默认 1.0）。",
                        "  1.0 = 完全跟着所在维度 / 区块的浓度走（末地最慢）；",
                        "  0.0 = 环境完全不产生影响，只按生物自己的每秒恢复量走。",
                        "只影响魔素恢复，斗气恢复与环境浓度无关。",
                        "How strongly biome / dimension mana density scales mob mana regeneration.")
                .translation("config.dimensional_mana.mobs.entity_system.environment_regen_scale")
                .defineInRange("environment_regen_scale", 1.0D, 0.0D, 10.0D);

        // Closes entity_system before friendly opens, so the two sections stay siblings.
        b.pop();
        b.push("friendly");

        b.comment("友好生物（牛羊、村民等不主动攻击的生物）：资源池按最大生命值换算，",
                "生成时给满，之后每天一次性回满，中途不会慢慢自然恢复。",
                "Friendly mobs: pools derived from max health and refilled once per day.");

        // Example at the default ratio: a mob with 10 max health gets 8 mana; with the 0.35 Battle
        // Qi ratio below it gets 3.5.
        FRIENDLY_MANA_RATIO = b.comment("友好生物的魔素上限 = 最大生命值 × 该系数（默认 0.8）。",
                        "例：20 点血的羊 → 魔素 16 点。",
                        "Friendly mob max mana = max health × this ratio.")
                .translation("config.dimensional_mana.mobs.friendly.mana_ratio")
                .defineInRange("mana_ratio", 0.8D, 0.0D, 1000.0D);

        FRIENDLY_BATTLE_QI_RATIO = b.comment("友好生物的斗气上限 = 最大生命值 × 该系数（默认 0.35）。",
                        "例：20 点血的羊 → 斗气 7 点。",
                        "Friendly mob max Battle Qi = max health × this ratio.")
                .translation("config.dimensional_mana.mobs.friendly.battle_qi_ratio")
                .defineInRange("battle_qi_ratio", 0.35D, 0.0D, 1000.0D);

        FRIENDLY_FULL_RESTORE_TICKS = b.comment("友好生物每隔多少刻把魔素与斗气一次性回满（默认 24000 刻 = 游戏内一天）。",
                        "调小 = 回得更勤；调大 = 一天回不满。20 刻 = 1 秒。",
                        "How often (in ticks) friendly mobs fully restore their pools.")
                .translation("config.dimensional_mana.mobs.friendly.full_restore_ticks")
                .defineInRange("full_restore_ticks", 24000, 20, 2400000);

        b.pop();

        // Each difficulty has its own ratio and flat value; peaceful has ratios and separate mana
        // and Battle Qi regen but no flat values.
        b.push("hostile");

        b.comment("敌对与中立生物（僵尸、骷髅、猪灵、末影人等）的资源池按难度分四档：",
                "  初始魔素 = 最大生命值 × ratio + flat，初始斗气同理；",
                "  regen 是每秒自然恢复量，受环境魔素浓度影响。",
                "生物生成时的世界难度决定套用哪一档；中途改难度不会重算已有生物的资源上限。",
                "Hostile / neutral mobs: pools are computed per difficulty (health × ratio + flat).");

        PEACE_MANA_RATIO = b.comment("和平难度：魔素 = 血量 × 该系数（默认 0.5，即一半血量）。")
                .translation("config.dimensional_mana.mobs.hostile.peace_mana_ratio")
                .defineInRange("peace_mana_ratio", 0.5D, 0.0D, 1000.0D);

        PEACE_BATTLE_QI_RATIO = b.comment("和平难度：斗气 = 血量 × 该系数（默认 0.5）。")
                .translation("config.dimensional_mana.mobs.hostile.peace_battle_qi_ratio")
                .defineInRange("peace_battle_qi_ratio", 0.5D, 0.0D, 1000.0D);

        PEACE_MANA_REGEN = b.comment("和平难度：每秒自然恢复多少魔素（默认 0，即不恢复）。")
                .translation("config.dimensional_mana.mobs.hostile.peace_mana_regen")
                .defineInRange("peace_mana_regen", 0.0D, 0.0D, 1000000.0D);

        PEACE_BATTLE_QI_REGEN = b.comment("和平难度：每秒自然恢复多少斗气（默认 0，即不恢复）。")
                .translation("config.dimensional_mana.mobs.hostile.peace_battle_qi_regen")
                .defineInRange("peace_battle_qi_regen", 0.0D, 0.0D, 1000000.0D);

        EASY_MANA_RATIO = b.comment("简单难度：魔素 = 血量 × 该系数（默认 0.8）。")
                .translation("config.dimensional_mana.mobs.hostile.easy_mana_ratio")
                .defineInRange("easy_mana_ratio", 0.8D, 0.0D, 1000.0D);

        EASY_MANA_FLAT = b.comment("简单难度：在血量换算的魔素上再加这个固定值（默认 100）。")
                .translation("config.dimensional_mana.mobs.hostile.easy_mana_flat")
                .defineInRange("easy_mana_flat", 100.0D, 0.0D, 100000000.0D);

        EASY_BATTLE_QI_RATIO = b.comment("简单难度：斗气 = 血量 × 该系数（默认 0.6）。")
                .translation("config.dimensional_mana.mobs.hostile.easy_battle_qi_ratio")
                .defineInRange("easy_battle_qi_ratio", 0.6D, 0.0D, 1000.0D);

        EASY_BATTLE_QI_FLAT = b.comment("简单难度：在血量换算的斗气上再加这个固定值（默认 50）。")
                .translation("config.dimensional_mana.mobs.hostile.easy_battle_qi_flat")
                .defineInRange("easy_battle_qi_flat", 50.0D, 0.0D, 100000000.0D);

        EASY_REGEN = b.comment("简单难度：每秒恢复多少魔素与斗气（默认 0.1）。")
                .translation("config.dimensional_mana.mobs.hostile.easy_regen_per_second")
                .defineInRange("easy_regen_per_second", 0.1D, 0.0D, 1000000.0D);

        // Using the section formula, a 20-health mob on normal gets 20 × 1.1 + 300 = 322 mana and
        // 20 × 0.7 + 250 = 264 Battle Qi.
        NORMAL_MANA_RATIO = b.comment("普通难度：魔素 = 血量 × 该系数（默认 1.1）。")
                .translation("config.dimensional_mana.mobs.hostile.normal_mana_ratio")
                .defineInRange("normal_mana_ratio", 1.1D, 0.0D, 1000.0D);

        NORMAL_MANA_FLAT = b.comment("普通难度：在血量换算的魔素上再加这个固定值（默认 300）。")
                .translation("config.dimensional_mana.mobs.hostile.normal_mana_flat")
                .defineInRange("normal_mana_flat", 300.0D, 0.0D, 100000000.0D);

        NORMAL_BATTLE_QI_RATIO = b.comment("普通难度：斗气 = 血量 × 该系数（默认 0.7）。")
                .translation("config.dimensional_mana.mobs.hostile.normal_battle_qi_ratio")
                .defineInRange("normal_battle_qi_ratio", 0.7D, 0.0D, 1000.0D);

        NORMAL_BATTLE_QI_FLAT = b.comment("普通难度：在血量换算的斗气上再加这个固定值（默认 250）。")
                .translation("config.dimensional_mana.mobs.hostile.normal_battle_qi_flat")
                .defineInRange("normal_battle_qi_flat", 250.0D, 0.0D, 100000000.0D);

        NORMAL_REGEN = b.comment("普通难度：每秒恢复多少魔素与斗气（默认 0.8）。")
                .translation("config.dimensional_mana.mobs.hostile.normal_regen_per_second")
                .defineInRange("normal_regen_per_second", 0.8D, 0.0D, 1000000.0D);

        // On hard the same 20-health mob gets 20 × 1.4 + 500 = 528 mana and 20 × 0.8 + 450 = 466
        // Battle Qi.
        HARD_MANA_RATIO = b.comment("困难 / 极限难度：魔素 = 血量 × 该系数（默认 1.4）。")
                .translation("config.dimensional_mana.mobs.hostile.hard_mana_ratio")
                .defineInRange("hard_mana_ratio", 1.4D, 0.0D, 1000.0D);

        HARD_MANA_FLAT = b.comment("困难 / 极限难度：在血量换算的魔素上再加这个固定值（默认 500）。")
                .translation("config.dimensional_mana.mobs.hostile.hard_mana_flat")
                .defineInRange("hard_mana_flat", 500.0D, 0.0D, 100000000.0D);

        HARD_BATTLE_QI_RATIO = b.comment("困难 / 极限难度：斗气 = 血量 × 该系数（默认 0.8）。")
                .translation("config.dimensional_mana.mobs.hostile.hard_battle_qi_ratio")
                .defineInRange("hard_battle_qi_ratio", 0.8D, 0.0D, 1000.0D);

        HARD_BATTLE_QI_FLAT = b.comment("困难 / 极限难度：在血量换算的斗气上再加这个固定值（默认 450）。")
                .translation("config.dimensional_mana.mobs.hostile.hard_battle_qi_flat")
                .defineInRange("hard_battle_qi_flat", 450.0D, 0.0D, 100000000.0D);

        HARD_REGEN = b.comment("困难 / 极限难度：每秒恢复多少魔素与斗气（默认 1.5）。")
                .translation("config.dimensional_mana.mobs.hostile.hard_regen_per_second")
                .defineInRange("hard_regen_per_second", 1.5D, 0.0D, 1000000.0D);

        b.pop();
        b.push("profiles");

        // The element validator only checks that each entry is a String; row syntax is checked
        // later, when the rows are parsed.
        SPECIAL_MOBS = b.comment("生物专配：一行一只生物，例如  wither m=120000 q=1000",
                        "分隔符用 | 、逗号、分号或空格都行；minecraft: 前缀可以省略。",
                        "★ 游戏内配置界面的输入框只放得下 32 个字符，写太长会被截断 ——",
                        "  所以每行尽量只写一两个键，一只生物可以拆成多行，同 ID 的多行会自动合并。",
                        "  也可以在游戏里用 /dimensional_mana mob set <生物> <键> <数值> 改，没有字数限制。",
                        "可用的键（括号里是短写法）：",
                        "  mana (m)             这只生物的魔素上限（不写就按难度公式算）",
                        "  battle_qi (q)        这只生物的斗气上限（不写就按难度公式算）",
                        "  mana_regen (mr)      每秒魔素恢复，叠加在难度恢复量之上",
                        "  battle_qi_regen (qr) 每秒斗气恢复，叠加在难度恢复量之上",
                        "  off / on             把这只生物的专配与专属技能整体关掉 / 重新打开",
                        "说明：列表里删掉某一行只会退回内置默认值，不会让那只生物失去专配。",
                        "Per-mob stat overrides, one mob per line: entity_id key=value key=value")
                .translation("config.dimensional_mana.mobs.profiles.special_mobs")
                .defineListAllowEmpty("special_mobs", DEFAULT_SPECIAL_MOBS, value -> value instanceof String);

        // Rows here use the same separators and merging as special_mobs; values are fractions
        // where 1 is full immunity and negatives add damage.
        RESISTANCES = b.comment("生物抗性：一行一只生物，例如  blaze fire=1 ice=-1",
                        "写法同上：分隔符随便，minecraft: 可省略，每行建议不超过 32 个字符。",
                        "数值含义：正数 = 抗性（按比例减伤），负数 = 易伤（按比例增伤），",
                        "  0.75 表示只吃 25% 伤害，-0.5 表示多受 50% 伤害，1 = 完全免疫。",
                        "12 种元素名：arcane 奥术 / metal 金 / nature 木 / water 水 / fire 火 / earth 土 /",
                        "  ice 冰 / lightning 雷 / poison 毒 / sound 音 / light 光 / wind 风。",
                        "特殊键：all 全种类抗性（含物理、爆炸与全部元素）、physical 单列物理、",
                        "  explosion 单列爆炸、magic_crit 法术暴击抗性（把暴击降级为普通命中的概率）、melt 融化反应易伤。",
                        "  只写 all 时物理和爆炸也会吃这个值；想单独取消某种，显式写 physical=0 / explosion=0。",
                        "默认任何难度都生效；想让抗性只在困难 / 极限难度结算，打开 resistances_hard_only。",
                        "Per-mob elemental resistances; positive = resistance, negative = vulnerability.")
                .translation("config.dimensional_mana.mobs.profiles.resistances")
                .defineListAllowEmpty("resistances", DEFAULT_RESISTANCES, value -> value instanceof String);

        // Closes profiles, leaving the builder at the root before build().
        b.pop();

        // Built only after every value is defined; values defined after this call would not belong
        // to SPEC.
        SPEC = b.build();
    }
}
