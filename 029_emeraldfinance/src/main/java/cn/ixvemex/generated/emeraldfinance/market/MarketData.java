/*
 * Holds the server-side price state for each stock, saved with the world. get() loads or creates
 * the saved instance by name, and step() advances all prices and their rolling history once per
 * call and marks the data dirty. save and load round-trip the history and trend arrays through
 * NBT. Readers get copies through prices() and history(), so outside code cannot change the stored
 * arrays.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 大盘：10 只股票的「真相价格」表 + 线段缓存。存档级单例，挂在主世界；客户端只看快照。
 *
 * <h3>定价模型</h3>
 * 每 20 tick（1 秒）跳一次价。新价 = 旧价 × (1 + 漂移 + 噪声 + 事件跳)：
 * <ul>
 *   <li>行情分 [-6,6]‰：每秒一次的「新闻」扰动，同时按偏离基准的比例（系数 0.5‰）回归均线——
 *       价格越高下行压力越大，把它拉回基准，实现区间震荡而非单边狂飙。</li>
 *   <li>瞬时噪声：按各股波动率给高斯扰动（插针有多大，看 VOL）。</li>
 *   <li>1% 概率事件跳：±12–28%，模拟消息面。</li>
 * </ul>
 */
public class MarketData extends SavedData {

    private static final String NAME = "emerald_finance_market";
    private static final RandomSource RNG = RandomSource.create();

    /**
     * price always equals the newest history entry: the constructor and step() write both, and
     * load() rebuilds price from history.
     */
    private final int[] price = new int[StockDefs.COUNT];
    /**
     * trend is the slow per-stock drift; after each step() it lies within plus or minus 0.006.
     */
    private final double[] trend = new double[StockDefs.COUNT];
    /** 每只股票的滚动历史，[0] 最旧。 */
    private final int[][] history = new int[StockDefs.COUNT][StockDefs.HISTORY];

    public MarketData() {
        for (int i = 0; i < StockDefs.COUNT; i++) {
            price[i] = StockDefs.BASE[i];
            for (int t = 0; t < StockDefs.HISTORY; t++) history[i][t] = StockDefs.BASE[i];
        }
    }

    public static MarketData load(CompoundTag tag, HolderLookup.Provider registries) {
        MarketData data = new MarketData();
        for (int i = 0; i < StockDefs.COUNT; i++) {
            int[] hist = tag.getIntArray("hist_" + StockDefs.IDS[i]);
            for (int t = 0; t < StockDefs.HISTORY; t++) {
                // A missing, short or non-positive history slot falls back to the base price, so
                // an old or damaged save still yields full-length positive history. A missing
                // trend key reads as 0.0.
                data.history[i][t] = t < hist.length && hist[t] > 0 ? hist[t] : StockDefs.BASE[i];
            }
            data.price[i] = data.history[i][StockDefs.HISTORY - 1];
            data.trend[i] = tag.getDouble("trend_" + StockDefs.IDS[i]);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (int i = 0; i < StockDefs.COUNT; i++) {
            tag.putIntArray("hist_" + StockDefs.IDS[i], history[i]);
            tag.putDouble("trend_" + StockDefs.IDS[i], trend[i]);
        }
        return tag;
    }

    /** 大盘跳一格：每个 20 tick 调一次。 */
    public void step() {
        for (int i = 0; i < StockDefs.COUNT; i++) {
            double base = StockDefs.BASE[i];
            double rel = price[i] / base;
            // 回归：价格相对锚点越离谱，均值回归力越大（模拟资金锚定基本面）
            trend[i] += RNG.nextGaussian() * 0.0006;
            // Example: a price of 240 on base 120 gives rel 2.0, which takes 0.0005 off trend on
            // every step until the price drifts back toward base. A price below base pushes trend
            // up in the same way.
            trend[i] -= (rel - 1.0) * 0.0005;
            trend[i] = Math.max(-0.006, Math.min(0.006, trend[i]));

            double delta = trend[i] + RNG.nextGaussian() * StockDefs.VOL[i];
            if (RNG.nextDouble() < 0.01) {
                delta += (RNG.nextBoolean() ? 1.0 : -1.0) * (0.12 + RNG.nextDouble() * 0.16);
            }

            double next = price[i] * (1.0 + delta);
            // For base 45 the bounds are 6.75 and 450. The Math.max(1, ...) after rounding keeps a
            // stored price of at least 1.
            next = Math.max(base * 0.15, Math.min(base * 10.0, next)); // 硬钳：别钳死在 0
            price[i] = Math.max(1, (int) Math.round(next));

            // 推入历史，丢掉最旧一格
            System.arraycopy(history[i], 1, history[i], 0, StockDefs.HISTORY - 1);
            history[i][StockDefs.HISTORY - 1] = price[i];
        }
        setDirty();
    }

    public int price(int id) {
        return price[id];
    }

    public int[] prices() {
        return price.clone();
    }

    public int[] history(int id) {
        return history[id].clone();
    }

    public static MarketData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MarketData::new, MarketData::load), NAME);
    }
}
