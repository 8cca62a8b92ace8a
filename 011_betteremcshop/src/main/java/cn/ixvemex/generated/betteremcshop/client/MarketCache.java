/*
 * Holds the latest accepted market round: per-product adjustments, discount quotas left and the
 * time remaining. accept checks a whole update first and commits it in one go only if every check
 * passes, so a rejected update leaves the previous state untouched. Lookups for unknown products
 * return 0. The remaining time counts down from the nanosecond time the update was received.
 */
package cn.ixvemex.generated.betteremcshop.client;

import cn.ixvemex.generated.betteremcshop.MarketPricing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MarketCache {
    /**
     * Revision -1 and round 0 mean nothing has been accepted, so matches is false.
     */
    private int revision = -1;
    private long round;
    private long receivedAt;
    private long remainingMillis;
    private List<MarketPricing.Adjustment> adjustments = List.of();
    private Map<Integer, MarketPricing.Adjustment> products = Map.of();
    private Map<Integer, Integer> remaining = Map.of();

    boolean accept(int revision, long round, long remainingMillis,
            List<MarketPricing.Adjustment> values, Map<Integer, Integer> quotas, long nowNanos) {
        if (round <= 0 || remainingMillis < 0 || remainingMillis > 3_600_000
                || values.size() > 20) return false;
        // For the same revision, an older round is refused, while a repeat of the current round is
        // checked further down.
        if (this.revision == revision && round < this.round) return false;
        var map = new HashMap<Integer, MarketPricing.Adjustment>();
        int up = 0;
        int down = 0;
        for (var value : values) {
            // A duplicate product id rejects the whole update.
            if (map.put(value.id(), value) != null) {
                return false;
            }
            // A percent of 0 counts as down and so needs a quota.
            if (value.percent() > 0) {
                up++;
            } else {
                down++;
                Integer left = quotas.get(value.id());
                // Every down product needs a quota from 0 to its discountLimit.
                if (left == null || left < 0 || left > value.discountLimit()) {
                    return false;
                }
            }
        }
        // Each down id was found in quotas and ids are distinct, so equal sizes mean the quota
        // keys are exactly the down products.
        if (up > 10
                || down > 10
                || quotas.size() != down) {
            return false;
        }
        // Within the same round the adjustments must be unchanged and quotas may only shrink.
        if (matches(revision) && round == this.round) {
            if (!map.equals(products)) {
                return false;
            }
            for (var quota : quotas.entrySet()) {
                // The adjustments equal the stored ones here, so the same down ids have entries in
                // remaining and get cannot return null.
                if (quota.getValue() > remaining.get(quota.getKey())) {
                    return false;
                }
            }
        }
        // Committed only after every check, so the fields always describe one accepted update.
        this.revision = revision;
        this.round = round;
        this.remainingMillis = remainingMillis;
        this.receivedAt = nowNanos;
        this.adjustments = List.copyOf(values);
        this.products = Map.copyOf(map);
        this.remaining = Map.copyOf(quotas);
        return true;
    }

    boolean matches(int revision) {
        return this.revision == revision && round > 0;
    }

    long round() { return round; }

    int percent(int id) {
        var product = products.get(id);
        return product == null ? 0 : product.percent();
    }

    int discountLimit(int id) {
        var product = products.get(id);
        return product == null ? 0 : product.discountLimit();
    }

    int discountRemaining(int id) {
        return remaining.getOrDefault(id, 0);
    }

    List<MarketPricing.Adjustment> adjustments() { return adjustments; }

    long remainingMillis(long nowNanos) {
        // Example: 60,000 ms received 5 s ago leaves 55,000; a clock reading before receipt counts
        // as no time passed.
        return Math.max(0L, remainingMillis - Math.max(0L, (nowNanos - receivedAt) / 1_000_000L));
    }

    boolean usable(int revision, long nowNanos) {
        return matches(revision) && remainingMillis(nowNanos) > 0;
    }
}
