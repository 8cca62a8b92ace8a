package cn.ixvemex.generated.emeraldfinance.market;

import net.minecraft.network.chat.Component;

/**
 * 10 只题材股。id 必须稳定（存档靠它），展示名走 i18n。
 * <p>
 * VOL 配合 1% 的随机事件跳（见 {@link MarketData#step()}）决定插针幅度。
 */
public final class StockDefs {

    /**
     * COUNT must match the lengths of IDS, BASE and VOL, since every loop indexes all of them by
     * the same id.
     */
    public static final int COUNT = 10;
    /** 线段历史长度：120 格 × 20 tick = 2 分钟窗口。 */
    public static final int HISTORY = 120;
    /** 跳价周期（tick）。 */
    public static final int TICK_PERIOD = 20;

    /**
     * These strings form both the save keys hist_/trend_ and the translation keys, so renaming one
     * drops its saved history.
     */
    public static final String[] IDS = {
            "creeper_chemical",       // 苦力怕化工
            "redstone_tech",          // 红石科技
            "ender_logistics",        // 末影物流
            "piglin_gold",            // 猪灵金融
            "villager_bank",          // 村民银行
            "iron_golem_industry",    // 铁傀儡重工
            "nether_portal_tourism",  // 下界传送门旅游
            "sweet_berry_bakery",     // 甜浆果面包房
            "deep_sea_salvage",       // 深海打捞
            "slime_gel_industry",     // 粘液胶凝
    };

    /** 基准价：初始价格与均值回归锚点。 */
    public static final int[] BASE = {120, 80, 260, 150, 320, 200, 90, 45, 420, 60};

    /** 单次瞬时波动率（正态标准差比例）。越大插针越狠。 */
    public static final double[] VOL = {0.030, 0.024, 0.020, 0.026, 0.012, 0.018, 0.032, 0.026, 0.038, 0.045};

    private StockDefs() {}

    public static Component name(int id) {
        return Component.translatable("stock.emerald_finance." + IDS[id]);
    }
}
