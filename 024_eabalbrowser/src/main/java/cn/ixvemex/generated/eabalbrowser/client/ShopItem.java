/*
 * Holds one search suggestion's item name, category and price figures, and formats them into a
 * summary line whose money values go through money().
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.Locale;

/**
 * 搜索建议的一条结果：物品名、分类与价格摘要的展示封装。
 */
public final class ShopItem {
    public final String name;
    public final String category;
    /** 商店数 */
    public final int count;
    /** 最低卖价 */
    public final double minSell;
    /** 最高收价 */
    public final double maxBuy;
    /** 地区数（0 则不显示） */
    public final int regionTotal;

    public ShopItem(String name, String category, int count, double minSell, double maxBuy, int regionTotal) {
        this.name = name == null ? "" : name;
        // A null category becomes "其他" and a null name the empty string, so id() and summary()
        // never see null.
        this.category = category == null ? "其他" : category;
        this.count = count;
        this.minSell = minSell;
        this.maxBuy = maxBuy;
        this.regionTotal = regionTotal;
    }

    /** 稳定 id：同名同 id */
    public String id() {
        // The id depends only on the name, so two items with the same name share it.
        return "shop:" + name;
    }

    /** 摘要行：「8 家店 · 售 16 · 收 33 · 12 地区」 */
    public String summary() {
        StringBuilder sb = new StringBuilder();
        sb.append(count).append(" 家店");
        sb.append(" · 售 ").append(money(minSell));
        sb.append(" · 收 ").append(money(maxBuy));
        if (regionTotal > 0) sb.append(" · ").append(regionTotal).append(" 地区");
        return sb.toString();
    }

    /** 金额：≤0 显示「--」，整数带千分位，小数最多两位并去掉末尾 0 */
    public static String money(double v) {
        // Zero and negative prices show as "--".
        if (v <= 0) return "--";
        // Whole values below 1E15 print with grouping, e.g. 1234.0 becomes "1,234"; larger whole
        // values take the decimal path below.
        if (v == Math.floor(v) && Math.abs(v) < 1E15) {
            return String.format(Locale.ROOT, "%,d", (long) v);
        }
        // Locale.ROOT fixes ',' grouping and '.' decimals. For example, 12.5 formats as "12.50"
        // and becomes "12.5"; 3.999 rounds to "4.00", loses its zeros to give "4.", and then loses
        // the dot to give "4".
        String s = String.format(Locale.ROOT, "%,.2f", v).replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }
}
