/*
 * Defines the four sentry stats, each pairing a ladder of per-tier values with the price of each
 * step up it. costBetween sums the step prices between two tiers, applying the config cost scale
 * only for kinds built with costScaled set. value renders a ladder value as player-facing text.
 */
package cn.ixvemex.generated.swarmdrones.sentry;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The four upgradeable sentry stats, each with a ladder of values and a cost for
 * every step up that ladder.
 */
public enum SentryKind {
    LIFETIME("lifetime",
            new int[]{600, 1200, 1800, 2400, 3600},
            new int[]{0, 300, 600, 1100, 2000}, false),
    DAMAGE("damage",
            new int[]{3, 5, 7, 9, 12},
            new int[]{0, 250, 550, 1000, 1800}, true),
    RANGE("range",
            new int[]{10, 14, 18, 24, 30},
            new int[]{0, 200, 450, 900, 1500}, false),
    /**
     * RATE values are fire intervals in ticks, so its ladder falls as the tier rises.
     */
    RATE("rate",
            new int[]{12, 9, 7, 5, 4},
            new int[]{0, 250, 600, 1200, 2100}, false);

    private final String key;
    private final int[] ladder;
    /**
     * costs[i] is the price of stepping from tier i - 1 to tier i, running parallel to ladder.
     */
    private final int[] costs;
    /** Whether the per-upgrade cost step honours {@link SwarmConfig#upgradeCostScale()}. */
    private final boolean costScaled;

    SentryKind(String key, int[] ladder, int[] costs, boolean costScaled) {
        this.key = key;
        this.ladder = ladder;
        this.costs = costs;
        this.costScaled = costScaled;
    }

    public String key() {
        return key;
    }

    public String nameKey() {
        return "gui.swarm_drones.shop.sentry." + key;
    }

    /**
     * Returns a copy so callers cannot change the shared enum array.
     */
    public int[] ladder() {
        return ladder.clone();
    }

    public int[] costs() {
        int[] out = costs.clone();
        // Entry 0 is zeroed so tier 0, the starting tier, never carries a price.
        out[0] = 0;
        return out;
    }

    /** The stat's effect at this value, as chat/tooltip text. */
    public Component value(int value) {
        MutableComponent component = switch (this) {
            // Ticks become whole seconds: 600 gives round(30.0) = 30.
            case LIFETIME -> Component.m_237110_("gui.swarm_drones.shop.sentry.value_seconds",
                    Component.m_237113_(String.valueOf(Math.max(0, Math.round(value / 20.0F)))));
            case DAMAGE -> Component.m_237110_("gui.swarm_drones.shop.sentry.value_damage",
                    Component.m_237113_(String.valueOf(value)));
            case RANGE -> Component.m_237110_("gui.swarm_drones.shop.sentry.value_blocks",
                    Component.m_237113_(String.valueOf(value)));
            // Shows 20 divided by the interval to one decimal, so 12 gives 1.7; the max keeps a
            // zero interval from dividing by zero.
            case RATE -> Component.m_237110_("gui.swarm_drones.shop.sentry.value_rate",
                    Component.m_237113_(String.format(Locale.ROOT, "%.1f", 20.0F / Math.max(1, value))));
        };
        return component;
    }

    public String valueText(int value) {
        return value(value).getString();
    }

    /**
     * Out-of-range indexes fall back to LIFETIME.
     */
    public static SentryKind byIndex(int index) {
        SentryKind[] all = values();
        return index >= 0 && index < all.length ? all[index] : LIFETIME;
    }

    public static int clampTier(int tier, int[] ladder) {
        if (ladder == null || ladder.length == 0) {
            return 0;
        }
        // For example, tier 7 on a five-step ladder becomes 4, and -2 becomes 0.
        return Math.max(0, Math.min(tier, ladder.length - 1));
    }

    /** Total price to advance `from` → `to`, scaled by the config cost scale when {@code costScaled} is set. */
    public int costBetween(int from, int to) {
        if (to <= from) {
            return 0;
        }
        int[] costs = costs();
        long sum = 0;
        // The loop stops at the last cost entry, so a target past the ladder adds nothing more.
        // For DAMAGE, going from 1 to 3 sums 550 + 1000 = 1550.
        for (int i = from + 1; i <= Math.min(to, costs.length - 1); i++) {
            sum += costs[i];
        }
        if (costScaled) {
            // Scaling is applied once to the total, and the long sum is capped at
            // Integer.MAX_VALUE before narrowing.
            sum = Math.round(sum * SwarmConfig.upgradeCostScale());
        }
        return (int) Math.min(Integer.MAX_VALUE, sum);
    }
}
