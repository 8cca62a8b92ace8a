/*
 * Keeps the set of product ids shown in the market category. refresh rebuilds it only when the
 * catalog revision, the indexed count or the market round changes, and returns whether it rebuilt.
 * includes then decides whether a product passes the selected category filter.
 */
package cn.ixvemex.generated.betteremcshop.client;

import cn.ixvemex.generated.betteremcshop.MarketPricing;

import java.util.HashSet;
import java.util.Set;

final class MarketCategory {
    static final String ID = "#market";

    private int revision = -1;
    private int indexedCount = -1;
    private long round = -1;
    private Set<Integer> products = Set.of();

    boolean refresh(int revision, int indexedCount, MarketCache market) {
        // A market for another revision counts as round 0, which empties the set.
        long round = market.matches(revision) ? market.round() : 0;
        if (this.revision == revision && this.indexedCount == indexedCount && this.round == round) {
            return false;
        }

        var current = new HashSet<Integer>();
        if (round > 0) {
            for (var adjustment : market.adjustments()) {
                // Only ids below the indexed count are kept, so products not yet indexed join once
                // the count grows.
                if (adjustment.id() >= 0 && adjustment.id() < indexedCount) {
                    current.add(adjustment.id());
                }
            }
        }
        this.revision = revision;
        this.indexedCount = indexedCount;
        this.round = round;
        this.products = Set.copyOf(current);
        return true;
    }

    boolean includes(String selected, String mod, int productId) {
        if (ID.equals(selected)) {
            return products.contains(productId);
        }
        // An empty selection shows every product; otherwise the product's mod must match exactly.
        return selected.isEmpty() || selected.equals(mod);
    }

    int count() {
        return products.size();
    }
}
