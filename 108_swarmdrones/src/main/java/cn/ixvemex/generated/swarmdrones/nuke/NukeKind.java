/*
 * Defines five upgradeable nuke attributes, each with a value ladder and a per-step cost table.
 * Both are read from config on every call and fall back to built-in arrays. costs() sizes itself
 * to the current ladder, and costBetween sums those steps and applies the global cost scale. The
 * display mode decides whether value() renders a percentage or one of three terrain labels. Static
 * helpers bring saved indexes and tiers back into valid ranges.
 */
package cn.ixvemex.generated.swarmdrones.nuke;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;

/**
 * 核打击的一项可升级属性。档位表和价格表读配置（{@link SwarmConfig#NUKE_RANGE_LADDER} 等十个键），
 * 常量里写的是各项的内置兜底值，读不到配置时使用。
 * 名字与描述走语言文件，按钮上的当前值由 {@link #value(int)} 拼成语言文本。
 */
public enum NukeKind {

    /**
     * Arguments per constant: language key suffix, display mode, fallback ladder (value per tier,
     * with 100 as the percentage baseline), and fallback step costs in which index 0 is the free
     * starting tier.
     */
    RANGE("range", Display.PERCENT, new int[]{100, 120, 145, 175, 215}, new int[]{0, 400, 900, 1800, 3400}),
    DAMAGE("damage", Display.PERCENT, new int[]{100, 130, 170, 220, 290}, new int[]{0, 350, 800, 1600, 3000}),
    /**
     * TERRAIN values go through terrainTextKey: 0 maps to the none label, 55 to shallow, and 100
     * to full.
     */
    TERRAIN("terrain", Display.TERRAIN, new int[]{0, 55, 100}, new int[]{0, 600, 2000}),
    SHOCKWAVE("shockwave", Display.PERCENT, new int[]{100, 140, 190, 260}, new int[]{0, 300, 700, 1400}),
    EMBER("ember", Display.PERCENT, new int[]{100, 150, 220, 320}, new int[]{0, 250, 600, 1200});

    public enum Display {
        /** 百分比倍率（100 = 基准），当前值显示成整数百分比。 */
        PERCENT,
        /** 地形破坏的档值，当前值显示成文字结论。 */
        TERRAIN
    }

    private final String key;
    private final Display display;
    /** 档位表兜底（读不到配置时用）。 */
    private final int[] fallbackLadder;
    /** 分段价格兜底：允许和档位表不等长，读出来按同样的规则补齐。 */
    private final int[] fallbackCosts;

    NukeKind(String key, Display display, int[] fallbackLadder, int[] fallbackCosts) {
        this.key = key;
        this.display = display;
        this.fallbackLadder = fallbackLadder;
        this.fallbackCosts = fallbackCosts;
    }

    public String key() {
        return key;
    }

    public Display display() {
        return display;
    }

    public String nameKey() {
        return "gui.swarm_drones.shop.nuke." + key;
    }

    public String descKey() {
        return "gui.swarm_drones.shop.nuke." + key + "_desc";
    }

    /** 每档的取值，索引即档位；读不到配置就用内置兜底。超过 {@link #MAX_TIERS} 档的部分截断，首次截断时告警一次。 */
    public int[] ladder() {
        int[] fromConfig = readConfigLadder(this);
        // The fallback is cloned so changes to the returned array cannot reach the constant's
        // shared array.
        int[] raw = fromConfig != null ? fromConfig : fallbackLadder.clone();
        if (raw.length <= MAX_TIERS) {
            return raw;
        }
        // The flag is static and shared by all constants, so after the first truncation of any
        // kind, later truncations are not logged.
        if (!truncateWarned) {
            truncateWarned = true;
            LogManager.getLogger("swarm_drones/nuke").warn(
                    "[SwarmDrones] 核打击 {} 的档位表有 {} 档，超过编码上限 {} 档，多出的部分已忽略。",
                    key, raw.length, MAX_TIERS);
        }
        // Example: a 20-entry ladder from config returns its first 16 entries.
        return Arrays.copyOf(raw, MAX_TIERS);
    }

    /** 档位表最多保留的档数，超出部分截断。 */
    public static final int MAX_TIERS = 16;
    /** 截断告警只发一次，避免刷屏。 */
    private static volatile boolean truncateWarned;

    /** 每档的分段价格：下标 i 是升到第 i 档的价格，长度与档位表一致，缺的补 0，第 0 档免费。 */
    public int[] costs() {
        // Output length follows the ladder. With ladder {100,120,145} and costs {0,400,900,1800}
        // the result is {0,400,900}. With costs {50,-10} it is {0,0,0}, because negatives become
        // 0, missing entries become 0, and index 0 is forced to 0.
        int ladderLength = ladder().length;
        int[] fromConfig = readConfigCosts(this);
        int[] base = fromConfig != null ? fromConfig : fallbackCosts;
        int[] out = new int[ladderLength];
        for (int i = 0; i < out.length; i++) {
            out[i] = Math.max(0, i < base.length ? base[i] : 0);
        }
        out[0] = 0; // 起点不收费
        return out;
    }

    /** 按钮上该档的当前值：百分比走语言拼装，地形档走本地化结论。 */
    public Component value(int pct) {
        // Negative input is shown as 0.
        int safe = Math.max(0, pct);
        if (display == Display.TERRAIN) {
            return Component.m_237115_(terrainTextKey(safe));
        }
        return Component.m_237110_("gui.swarm_drones.shop.nuke.value_percent", new Object[]{Component.m_237113_(String.valueOf(safe))});
    }

    /** 把 {@link #value(int)} 转成纯字符串。 */
    public String valueText(int pct) {
        return value(pct).getString();
    }

    /** 把地形档值映射到语言键；数值本身不显示。 */
    private static String terrainTextKey(int pct) {
        if (pct <= 0) {
            return "gui.swarm_drones.shop.nuke.terrain_none";
        }
        if (pct >= 100) {
            return "gui.swarm_drones.shop.nuke.terrain_full";
        }
        return "gui.swarm_drones.shop.nuke.terrain_shallow";
    }

    /** 按序号取回对应的属性；序号越界返回默认项。 */
    public static NukeKind byIndex(int index) {
        NukeKind[] all = values();
        // Any out-of-range index, for example -1 or 5, falls back to RANGE.
        return index >= 0 && index < all.length ? all[index] : RANGE;
    }

    /** 把档位夹进档位表的合法范围：配置改短过，存下的高档位按最高档算。 */
    public static int clampTier(int tier, int[] ladder) {
        if (ladder == null || ladder.length == 0) {
            return 0;
        }
        // Examples: tier 7 with a five-entry ladder gives 4; tier -2 gives 0.
        return Math.max(0, Math.min(tier, ladder.length - 1));
    }

    /** 从 {@code from} 档升到 {@code to} 档的总费用（已乘 {@link SwarmConfig#upgradeCostScale}），按区间逐档累加。 */
    public int costBetween(int from, int to) {
        if (to <= from) {
            return 0;
        }
        int[] stepCosts = costs();
        // The sum is kept in a long so many large steps cannot overflow before scaling.
        long sum = 0L;
        // The loop stops at the last cost index, so targets past the ladder add nothing. With
        // RANGE's fallback costs, going from tier 1 to tier 3 sums 900 + 1800 = 2700 before
        // scaling.
        for (int i = from + 1; i <= Math.min(to, stepCosts.length - 1); i++) {
            sum += stepCosts[i];
        }
        sum = Math.round(sum * SwarmConfig.upgradeCostScale());
        // The scaled sum is rounded to the nearest whole number, then capped at Integer.MAX_VALUE
        // before the int cast.
        return (int) Math.min(Integer.MAX_VALUE, sum);
    }

    /** 读档位表配置，读不到返回 null（上层换兜底）。 */
    private static int[] readConfigLadder(NukeKind kind) {
        try {
            // The switch covers every constant, and each constant reads its own config key.
            int[] raw = switch (kind) {
                case RANGE -> toInts(SwarmConfig.NUKE_RANGE_LADDER.get());
                case DAMAGE -> toInts(SwarmConfig.NUKE_DAMAGE_LADDER.get());
                case TERRAIN -> toInts(SwarmConfig.NUKE_TERRAIN_LADDER.get());
                case SHOCKWAVE -> toInts(SwarmConfig.NUKE_SHOCKWAVE_LADDER.get());
                case EMBER -> toInts(SwarmConfig.NUKE_EMBER_LADDER.get());
            };
            if (raw.length == 0) {
                return null; // 空表视为没配：用兜底
            }
            // 档位表按升序排列，保证档位越高取值越大
            Arrays.sort(raw);
            return raw;
        } catch (Exception e) {
            return null; // 配置读不到：用兜底
        }
    }

    /** 读分段价格配置，读不到返回 null（上层换兜底）。 */
    private static int[] readConfigCosts(NukeKind kind) {
        try {
            int[] raw = switch (kind) {
                case RANGE -> toInts(SwarmConfig.NUKE_RANGE_COSTS.get());
                case DAMAGE -> toInts(SwarmConfig.NUKE_DAMAGE_COSTS.get());
                case TERRAIN -> toInts(SwarmConfig.NUKE_TERRAIN_COSTS.get());
                case SHOCKWAVE -> toInts(SwarmConfig.NUKE_SHOCKWAVE_COSTS.get());
                case EMBER -> toInts(SwarmConfig.NUKE_EMBER_COSTS.get());
            };
            // Unlike the ladder, costs are not sorted, so the step order from config is kept.
            return raw.length == 0 ? null : raw;
        } catch (Exception e) {
            return null;
        }
    }

    private static int[] toInts(List<? extends Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            Integer v = list.get(i);
            // Null entries in the config list become 0.
            out[i] = v == null ? 0 : v;
        }
        return out;
    }
}
