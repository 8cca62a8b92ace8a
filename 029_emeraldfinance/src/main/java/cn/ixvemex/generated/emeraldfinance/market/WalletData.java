/*
 * Holds one player's money, stock positions and shop cart as plain mutable fields, saved through
 * CODEC. Purchases go through canAfford() and then spend(), which draws from the redeemable
 * balance before the spendable coins. addRedeem() credits income to the redeemable balance only up
 * to REDEEM_CAP and returns the part it took. The three list getters feed the codec's array
 * fields.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家钱包 + 当前一单的购物车，作为 NeoForge data attachment 持久化。
 * <p>
 * 金额统一用「币」计量（1 绿宝石 = {@link #COIN_PER_EMERALD} 币）。内部用整数币，
 * 不是 double，避免浮点误差。
 * <p>
 * 仓位口径：{@link #holdings} = 实时可卖股数；{@link #costBasis} = 该仓位的累计成本。
 */
public class WalletData {

    /** 1 绿宝石 = 100 币。 */
    public static final long COIN_PER_EMERALD = 100L;
    /** 可兑额度上限（币）。 */
    public static final long REDEEM_CAP = 1000L;

    /** 可花币。 */
    public long coins;
    /** 可兑额度（币）。 */
    public long redeemCoins;

    /**
     * holdings and costBasis are indexed by stock id, matching StockDefs.IDS; cart is indexed by
     * shelf slot in ShopCatalog.ITEMS.
     */
    public final int[] holdings = new int[StockDefs.COUNT];
    public final long[] costBasis = new long[StockDefs.COUNT];
    public final int[] cart = new int[ShopCatalog.SIZE];

    public static final Codec<WalletData> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    Codec.LONG.optionalFieldOf("coins", 0L).forGetter(w -> w.coins),
                    Codec.LONG.optionalFieldOf("redeem_coins", 0L).forGetter(w -> w.redeemCoins),
                    Codec.INT.listOf().optionalFieldOf("holdings", List.of())
                            .forGetter(WalletData::holdingsList),
                    Codec.LONG.listOf().optionalFieldOf("costs", List.of())
                            .forGetter(WalletData::costsList),
                    Codec.INT.listOf().optionalFieldOf("cart", List.of())
                            .forGetter(WalletData::cartList))
            .apply(i, (coins, redeem, holdings, costs, cart) -> {
                // Decoding clamps negatives to zero, ignores list entries beyond the array sizes
                // and leaves missing entries at zero, so a save with shorter or longer lists still
                // loads.
                WalletData data = new WalletData();
                data.coins = Math.max(0, coins);
                data.redeemCoins = Math.max(0, redeem);
                for (int s = 0; s < StockDefs.COUNT && s < holdings.size(); s++)
                    data.holdings[s] = Math.max(0, holdings.get(s));
                for (int s = 0; s < StockDefs.COUNT && s < costs.size(); s++)
                    data.costBasis[s] = Math.max(0, costs.get(s));
                for (int s = 0; s < ShopCatalog.SIZE && s < cart.size(); s++)
                    data.cart[s] = Math.max(0, cart.get(s));
                return data;
            }));

    /** 账面总资产。 */
    public long total() {
        return coins + redeemCoins;
    }

    public boolean canAfford(long cost) {
        return total() >= cost;
    }

    /** 结账：先扣可兑额度，再扣可花币。 */
    public void spend(long cost) {
        // Example: redeem 300, coins 1,000 and cost 500 take 300 from redeem and 200 from coins,
        // leaving 0 and 800. No balance check happens here; callers check canAfford(cost) first.
        long fromRedeem = Math.min(redeemCoins, cost);
        redeemCoins -= fromRedeem;
        coins -= cost - fromRedeem;
    }

    /** 离兑满差多少币（0 = 已满）。 */
    public long redeemRoom() {
        // A loaded redeemCoins above the cap, which the codec does not prevent, gives 0 here
        // rather than a negative room.
        return Math.max(0, REDEEM_CAP - redeemCoins);
    }

    /**
     * 把收入尽量计入可兑额度（不超过上限），返回实际计入的币数。
     */
    public long addRedeem(long gained) {
        // Example: redeem 900 and gained 250 give a room of 100, so 100 is moved and returned, and
        // the other 150 is left for the caller.
        long moved = Math.min(gained, redeemRoom());
        redeemCoins += moved;
        return moved;
    }

    public List<Integer> holdingsList() {
        List<Integer> list = new ArrayList<>(StockDefs.COUNT);
        for (int qty : holdings) list.add(qty);
        return list;
    }

    public List<Long> costsList() {
        List<Long> list = new ArrayList<>(StockDefs.COUNT);
        for (long cost : costBasis) list.add(cost);
        return list;
    }

    public List<Integer> cartList() {
        List<Integer> list = new ArrayList<>(ShopCatalog.SIZE);
        for (int qty : cart) list.add(qty);
        return list;
    }
}
