/*
 * Holds the Forge config for periodic and milestone slot grants, and gives other code reads of it
 * that do not throw. The static block builds the spec and keeps a handle for each value. The
 * getters clamp each value to its declared range and fall back to the default if the read throws.
 * Milestone lines are plain strings that parseRule turns into Rule objects, and rules() caches the
 * parsed list until the raw lines change. The mutators do nothing until the spec is loaded, then
 * set values and save them back to the file.
 */
package cn.ixvemex.generated.curiosapicuriosa08a2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraftforge.common.ForgeConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每日饰品栏 / Daily Accessory Slots。
 *
 * 每 INTERVAL_DAYS 个游戏日（24000 tick），自动为玩家增加 SLOTS_PER_GRANT 个
 * DEFAULT_SLOT 类型的 Curios 原生栏位（默认 curio = 原生通用位）。
 * MILESTONES 可以按天追加「第 N 天 +X 个某种栏位」的一次性奖励。
 *
 * 功能默认未激活，需先用物品「星陨」激活后才开始发放。
 * 游戏内可用 /dailyslot 系列命令实时修改，修改后会写回本文件。
 */
public final class DailySlotConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("curios_starfall");

    public static final ForgeConfigSpec SPEC;

    /**
     * Handles into the built spec; other code reads values through the getters below, so a read
     * that throws still yields a default.
     */
    public static final ForgeConfigSpec.IntValue INTERVAL_DAYS;
    public static final ForgeConfigSpec.IntValue SLOTS_PER_GRANT;
    public static final ForgeConfigSpec.ConfigValue<String> DEFAULT_SLOT;
    public static final ForgeConfigSpec.IntValue MAX_PER_TYPE;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MILESTONES;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment(
                "每日饰品栏 / Daily Accessory Slots",
                "每 intervalDays 个游戏日，自动为玩家增加 slotsPerGrant 个 defaultSlot 类型的 Curios 原生栏位。",
                "milestones 可以按天追加「第 N 天 +X 个某种栏位」的一次性奖励。",
                "功能默认未激活：需要先用物品「星陨」右键激活，激活后才开始按天数发放。",
                "游戏内可用 /dailyslot 系列命令实时修改，修改后会写回本文件。");
        // The scalar settings sit in the general section; pop closes it before the milestone list,
        // which is defined at the top level.
        b.push("general");
        INTERVAL_DAYS = b.comment("每多少个游戏日发放一次（24000 tick = 1 游戏日）。1 = 每天发放，0 = 关闭每日发放。")
                .defineInRange("intervalDays", 1, 0, 100000);
        SLOTS_PER_GRANT = b.comment("每次发放的栏位数量。")
                .defineInRange("slotsPerGrant", 1, 0, 64);
        DEFAULT_SLOT = b.comment(
                "每日发放使用的栏位类型。默认 curio（原生通用位）。",
                "可用：head/necklace/ring/belt/body/charm/hands/bracelet/curio，",
                "或本模组的通用位 daily_curio（一般不建议，通用位建议用 /dailyslot convert 手动转换）。")
                .define("defaultSlot", "curio");
        MAX_PER_TYPE = b.comment("每种栏位最多发放多少个（不含原版自带的基础数量）。0 = 不限制。")
                .defineInRange("maxSlotsPerType", 32, 0, 256);
        ANNOUNCE = b.comment("发放栏位时是否在聊天栏提示玩家。")
                .define("announce", true);
        b.pop();

        // Elements are only checked to be strings here; malformed lines are not rejected by the
        // config but are dropped later by parseRule.
        MILESTONES = b.comment(
                "里程碑规则，默认空列表（留空=只按上面的每日规则发放，不会额外给任何栏位）。",
                "需要时自行追加，格式：\"day=天数;slot=栏位类型;count=数量\"（分号分隔，顺序任意）。",
                "写法举例：day=7;slot=ring;count=1 → 世界天数到第 7 天时额外 +1 个戒指栏位（只发一次）。",
                "离线期间跨过的天数会补发；同一天同类型的规则以最后一条为准。")
                .defineList("milestones", List.of(), o -> o instanceof String);

        SPEC = b.build();
    }

    private DailySlotConfig() {
    }

    public static int intervalDays() {
        return readInt(INTERVAL_DAYS, 0, 100000, 1);
    }

    public static int slotsPerGrant() {
        return readInt(SLOTS_PER_GRANT, 0, 64, 1);
    }

    public static String defaultSlot() {
        try {
            String v = DEFAULT_SLOT.get();
            // A null or blank setting falls back to curio; otherwise surrounding whitespace is
            // removed, so " ring " becomes "ring".
            return v == null || v.isBlank() ? "curio" : v.trim();
        } catch (Throwable t) {
            return "curio";
        }
    }

    public static int maxSlotsPerType() {
        return readInt(MAX_PER_TYPE, 0, 256, 32);
    }

    public static boolean announce() {
        // If the read throws, the result is true, the same as the declared default.
        try {
            return ANNOUNCE.get();
        } catch (Throwable t) {
            return true;
        }
    }

    /** 一条里程碑规则：在世界总游戏天数 {@code day} 时，增加 {@code count} 个 {@code slot} 栏位（每规则只发一次）。 */
    public static final class Rule {
        public final long day;
        public final String slot;
        public final int count;

        Rule(long day, String slot, int count) {
            this.day = day;
            this.slot = slot;
            this.count = count;
        }

        /**
         * Identity used to match rules for replace and remove; count is not part of it, so day 7
         * ring with count 1 and with count 3 share the key 7:ring.
         */
        public String key() {
            return day + ":" + slot;
        }

        /** 写回 toml 时使用的规范格式。 */
        public String toConfigLine() {
            return "day=" + day + ";slot=" + slot + ";count=" + count;
        }
    }

    /** 当前生效的里程碑规则（按 toml 顺序；缓存，配置重载/修改后自动失效）。 */
    public static List<Rule> rules() {
        List<String> raw;
        try {
            // The copy is what the cache keeps and compares; if the read throws, an empty list is
            // returned and the cache is left untouched.
            raw = new ArrayList<>(MILESTONES.get());
        } catch (Throwable t) {
            return List.of();
        }
        // Lines are reparsed only when they differ element by element from those last seen; an
        // unchanged config returns the same cached immutable list.
        if (!raw.equals(cachedRaw)) {
            List<Rule> parsed = new ArrayList<>();
            for (String line : raw) {
                Rule r = parseRule(line);
                if (r != null) {
                    parsed.add(r);
                }
            }
            cachedRaw = raw;
            cachedRules = List.copyOf(parsed);
        }
        return cachedRules;
    }

    public static Rule parseRule(String line) {
        if (line == null || line.isBlank()) {
            return null;
        }
        Long day = null;
        String slot = null;
        Integer count = null;
        // Each semicolon-separated part should be a key=value pair; splitting with limit 2 keeps
        // any further equals signs in the value, and parts without one are skipped.
        for (String part : line.split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            // Keys are case-insensitive and accept aliases, and unknown keys are ignored; a key
            // repeated later in the line overwrites the earlier value.
            String k = kv[0].trim().toLowerCase();
            String v = kv[1].trim();
            try {
                switch (k) {
                    case "day", "days" -> day = Long.parseLong(v);
                    case "slot", "type" -> slot = v;
                    case "count", "amount", "num" -> count = Integer.parseInt(v);
                    default -> { }
                }
            } catch (NumberFormatException e) {
                LOGGER.warn("[curios_starfall] 无法解析里程碑规则片段 '{}'（{}）", part, line);
            }
        }
        if (day == null || slot == null || slot.isBlank()) {
            LOGGER.warn("[curios_starfall] 里程碑规则缺少 day 或 slot：'{}'", line);
            return null;
        }
        // Values are normalized: a negative day becomes 0, and a missing or below-one count
        // becomes 1, so "days=-2; TYPE=ring ;count=0" yields day 0, slot ring, count 1.
        return new Rule(Math.max(0L, day), slot.trim(), Math.max(1, count == null ? 1 : count));
    }

    // ---- 运行时修改（会写回配置文件）----

    /** 修改每日发放规则。返回是否写入成功（配置未加载时返回 false）。 */
    public static boolean applyDailyRule(int intervalDays, int slotsPerGrant, String slotType) {
        // When the spec is not loaded, callers get false and nothing is set.
        if (!SPEC.isLoaded()) {
            return false;
        }
        // Inputs are clamped to the spec's ranges, so an interval of 250000 is stored as 100000; a
        // null or blank slot type leaves the current default unchanged.
        INTERVAL_DAYS.set(Math.max(0, Math.min(100000, intervalDays)));
        SLOTS_PER_GRANT.set(Math.max(0, Math.min(64, slotsPerGrant)));
        if (slotType != null && !slotType.isBlank()) {
            DEFAULT_SLOT.set(slotType.trim());
        }
        // One save call writes the shared config file, so the slot count and slot type set above
        // are persisted with it.
        INTERVAL_DAYS.save();
        return true;
    }

    /** 添加/覆盖一条里程碑。返回是否写入成功。 */
    public static boolean addMilestone(long day, String slot, int count) {
        if (!SPEC.isLoaded()) {
            return false;
        }
        List<String> raw = new ArrayList<>(rawMilestones());
        String newKey = day + ":" + slot;
        // Any existing line whose parsed day and slot match the key is dropped, so the new line
        // replaces it at the end of the list rather than in place.
        raw.removeIf(line -> {
            Rule r = parseRule(line);
            return r != null && r.key().equals(newKey);
        });
        raw.add(new Rule(Math.max(0L, day), slot, Math.max(1, count)).toConfigLine());
        MILESTONES.set(raw);
        MILESTONES.save();
        return true;
    }

    /** 移除匹配 (day, slot) 的里程碑。返回是否移除成功且写入。 */
    public static boolean removeMilestone(long day, String slot) {
        if (!SPEC.isLoaded()) {
            return false;
        }
        List<String> raw = new ArrayList<>(rawMilestones());
        String key = day + ":" + slot;
        // removeIf reports whether anything matched; lines that fail to parse never match, and the
        // file is written only when a line was actually removed.
        boolean removed = raw.removeIf(line -> {
            Rule r = parseRule(line);
            return r != null && r.key().equals(key);
        });
        if (removed) {
            MILESTONES.set(raw);
            MILESTONES.save();
        }
        return removed;
    }

    private static List<String> rawMilestones() {
        try {
            return new ArrayList<>(MILESTONES.get());
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    /**
     * Last raw list seen by rules() and its parsed form; both start empty, so an empty milestone
     * list returns the shared empty list without parsing.
     */
    private static List<String> cachedRaw = List.of();
    private static List<Rule> cachedRules = List.of();

    private static int readInt(ForgeConfigSpec.ConfigValue<Integer> value, int min, int max, int fallback) {
        try {
            // Clamps into [min, max], so a stored 300 for maxSlotsPerType reads as 256; if the
            // read throws, the fallback is returned.
            return Math.max(min, Math.min(max, value.get()));
        } catch (Throwable t) {
            return fallback;
        }
    }
}
