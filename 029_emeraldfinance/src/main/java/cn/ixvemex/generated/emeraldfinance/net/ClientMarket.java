/*
 * Mirrors the last market snapshot on the client as static fields that screens read for display.
 * apply copies a decoded MarketSnapshotPayload into the fixed-size arrays and only then sets
 * ready. The other methods derive display figures from those arrays: wallet total, cart size and
 * cost, price change and profit.
 */
package cn.ixvemex.generated.emeraldfinance.net;

import cn.ixvemex.generated.emeraldfinance.market.ShopCatalog;

/**
 * Client-side mirror of the last market snapshot received from the server. Nothing here is
 * authoritative; the values are only read for display.
 */
public final class ClientMarket {
    /** Set once the first snapshot has been applied. */
    public static volatile boolean ready = false;

    public static long coins;
    public static long redeemCoins;
    public static final long REDEEM_CAP = 1000L;
    /**
     * Indexed by stock 0 to 9; cart is indexed by shop entry 0 to 14, and history holds 120 points
     * per stock.
     */
    public static final int[] prices = new int[10];
    public static final int[] holdings = new int[10];
    public static final long[] costBasis = new long[10];
    public static final int[] cart = new int[15];
    public static final int[][] history = new int[10][120];

    /**
     * Copies fixed counts, so every payload array must be at least that long; ModPackets queues
     * this call with enqueueWork rather than running it on the network thread.
     */
    public static void apply(MarketSnapshotPayload payload) {
        coins = payload.coins();
        redeemCoins = payload.redeemCoins();
        System.arraycopy(payload.holdings(), 0, holdings, 0, 10);
        System.arraycopy(payload.costs(), 0, costBasis, 0, 10);
        System.arraycopy(payload.cart(), 0, cart, 0, 15);
        System.arraycopy(payload.prices(), 0, prices, 0, 10);
        // The payload carries all histories flattened back to back, 120 points per stock.
        for (int i = 0; i < 10; i++)
            System.arraycopy(payload.history(), i * 120, history[i], 0,
                120);
        ready = true;
    }

    public static long total() {
        return coins + redeemCoins;
    }

    public static int cartTotal() {
        int total = 0;
        for (int q : cart)
            total += q;
        return total;
    }

    public static long cartCost() {
        long total = 0;
        for (int i = 0; i < 15; i++)
            total += cart[i] * ShopCatalog.ITEMS[i].price();
        return total;
    }

    public static double changePercent(int stockIndex) {
        int base = history[stockIndex][0];
        // Change is measured against the oldest history point; e.g. base 200 and price 250 give
        // 25.0, and a non-positive base returns 0.0 instead of dividing by zero.
        return base <= 0 ? 0.0 : ((double) prices[stockIndex] - base) / base * 100.0;
    }

    public static long profit(int stockIndex) {
        // The long cast before multiplying keeps price times holdings from overflowing int; e.g.
        // price 50, 10 shares and basis 400 give 100.
        return (long) prices[stockIndex] * holdings[stockIndex] - costBasis[stockIndex];
    }

    public static double profitPercent(int stockIndex) {
        long basis = costBasis[stockIndex];
        return basis <= 0 ? 0.0 : profit(stockIndex) / (double) basis * 100.0;
    }

    private ClientMarket() {
    }
}
