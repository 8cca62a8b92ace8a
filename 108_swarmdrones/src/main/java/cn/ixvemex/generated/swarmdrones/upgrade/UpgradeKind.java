/*
 * Describes the three purchasable upgrades (range, drone count and damage), each with translation
 * keys, a value ladder and per-rung costs. ladder() and costs() read SwarmConfig on every call and
 * fall back to the built-in arrays when a config list is empty or cannot be read. costs() is
 * always aligned to the ladder length, and costBetween sums those costs and applies the config
 * scale. clampTier keeps a tier index inside a ladder, and value formats a number with the kind's
 * unit key.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;

public enum UpgradeKind {
    RANGE("range", "gui.swarm_drones.shop.up.range", "gui.swarm_drones.shop.up.range_desc",
            "gui.swarm_drones.shop.unit_chunks", new int[]{4, 8, 12, 16}, new int[]{0, 120, 320, 700}),
    COUNT("count", "gui.swarm_drones.shop.up.count", "gui.swarm_drones.shop.up.count_desc",
            "gui.swarm_drones.shop.unit_drones", new int[]{10, 20, 30, 40, 60}, new int[]{0, 100, 260, 560, 1200}),
    DAMAGE("damage", "gui.swarm_drones.shop.up.damage", "gui.swarm_drones.shop.up.damage_desc",
            "gui.swarm_drones.shop.unit_damage", new int[]{10, 20, 30, 40, 60, 100}, new int[]{0, 90, 200, 420, 800, 1600});

    private final String key;
    private final String nameKey;
    private final String descKey;
    private final String unitKey;
    /**
     * The fallback ladders are ascending, as readConfigLadder enforces for config ladders, and
     * fallbackCosts has one entry per rung.
     */
    private final int[] fallbackLadder;
    private final int[] fallbackCosts;

    UpgradeKind(String key, String nameKey, String descKey, String unitKey, int[] fallbackLadder, int[] fallbackCosts) {
        this.key = key;
        this.nameKey = nameKey;
        this.descKey = descKey;
        this.unitKey = unitKey;
        this.fallbackLadder = fallbackLadder;
        this.fallbackCosts = fallbackCosts;
    }

    public String key() {
        return key;
    }

    public String nameKey() {
        return nameKey;
    }

    public String descKey() {
        return descKey;
    }

    public String unitKey() {
        return unitKey;
    }

    //region 配置接入：读不到就用内置兜底

    public int[] ladder() {
        // Config is read on every call rather than cached.
        int[] fromConfig = readConfigLadder(this);
        return fromConfig != null ? fromConfig : fallbackLadder;
    }

    /** 每一档的单档成本（i 档 = 从 i-1 档升到 i 档的花费；0 档恒 0）。 */
    public int[] costs() {
        int[] ladder = ladder();
        int[] fromConfig = readConfigCosts(this, ladder.length);
        int[] costs = fromConfig != null ? fromConfig : fallbackCosts;
        // 对齐阶梯长度；多出来的档按 0 成本读
        int[] out = new int[ladder.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = i < costs.length ? costs[i] : 0;
        }
        // Forced to 0 even when the source gives a cost for the base rung, so the starting rung
        // adds nothing to totals.
        out[0] = 0;
        return out;
    }
    //endregion

    //region 展示

    public Component value(int v) {
        return Component.m_237119_()
                .m_7220_(Component.m_237113_(String.valueOf(v)))
                .m_130946_(" ")
                .m_7220_(Component.m_237115_(unitKey));
    }

    public String valueText(int v) {
        return value(v).getString();
    }
    //endregion

    public static UpgradeKind byIndex(int index) {
        UpgradeKind[] all = values();
        // Out-of-range indexes resolve to RANGE rather than null.
        return index >= 0 && index < all.length ? all[index] : RANGE;
    }

    public static int clampTier(int tier, int[] ladder) {
        if (ladder.length == 0) {
            return 0;
        }
        // Example: tier 7 on a four-rung ladder gives 3, and -2 gives 0.
        return Math.max(0, Math.min(tier, ladder.length - 1));
    }

    /** 从 [from] 档升到 [to] 档的总花费（防溢出封顶）。 */
    public int costBetween(int from, int to) {
        if (to <= from) {
            return 0;
        }
        int[] costs = costs();
        long sum = 0L;
        // The bound stops at the last rung, so a target past the ladder costs the same as the top
        // tier. With the fallback RANGE costs, going from tier 1 to tier 3 sums 320 + 700 = 1020
        // before scaling.
        for (int i = from + 1; i <= Math.min(to, costs.length - 1); i++) {
            sum += costs[i];
        }
        // Summing in a long keeps large cost lists from wrapping, and the scaled total is capped
        // at Integer.MAX_VALUE.
        return Math.min(Integer.MAX_VALUE, Math.round(sum * SwarmConfig.upgradeCostScale()));
    }

    //region 配置读取辅助

    private static int[] readConfigLadder(UpgradeKind kind) {
        try {
            int[] raw = switch (kind) {
                case RANGE -> toInts(SwarmConfig.RANGE_LADDER.get());
                case COUNT -> toInts(SwarmConfig.COUNT_LADDER.get());
                case DAMAGE -> toInts(SwarmConfig.DAMAGE_LADDER.get());
            };
            if (raw.length == 0) {
                return null;
            }
            // 配置顺序错乱时纠正为升序
            Arrays.sort(raw);
            // Example: a configured [16, 4, 8] is returned as [4, 8, 16]; an empty list returns
            // null, so ladder() uses the fallback.
            return raw;
        } catch (Exception e) {
            // 读取配置失败时用内置兜底
            return null;
        }
    }

    private static int[] readConfigCosts(UpgradeKind kind, int length) {
        try {
            int[] raw = switch (kind) {
                case RANGE -> toInts(SwarmConfig.RANGE_COSTS.get());
                case COUNT -> toInts(SwarmConfig.COUNT_COSTS.get());
                case DAMAGE -> toInts(SwarmConfig.DAMAGE_COSTS.get());
            };
            // Costs keep their configured order because costs() pairs them with ladder rungs by
            // index.
            return raw.length == 0 ? null : raw;
        } catch (Exception e) {
            return null;
        }
    }
    //endregion

    private static int[] toInts(List<? extends Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            Integer v = list.get(i);
            // Null entries read as 0.
            out[i] = v == null ? 0 : v;
        }
        return out;
    }
}
