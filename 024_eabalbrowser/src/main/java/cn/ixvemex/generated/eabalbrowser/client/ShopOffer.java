/*
 * Wraps one shop listing, turning null strings into empty ones and the type into SELL or BUY, and
 * renders its fields as display text. timeText() reads updated, or created when updated is empty,
 * as a UTC timestamp via toMillis() and reports minutes, hours or days ago, falling back to a
 * month-day string. fullText() joins the other helpers into a three-line block. The two tag
 * counters are the only mutable fields, so tagsText() and dead() reflect whatever they hold at
 * call time.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * 一条商店挂牌（指定物品的卖/收 offer）的展示封装，字段取原样。
 */
public final class ShopOffer {
    public final String id;
    public final String item;
    public final String type;      // SELL / BUY
    public final double price;
    public final int amount;
    public final int x, y, z;
    public final String world;
    public final String region;    // 最近传送点（可能为空）
    public final int distance;     // 到传送点距离(米)
    public final String owner;
    public final String updated;
    public final String created;
    /** 打标：失效票数 / 内部标记数 */
    public int tagExpired;
    public int tagInternal;

    public ShopOffer(String id, String item, String type, double price, int amount,
                     int x, int y, int z, String world, String region, int distance,
                     String owner, String updated, String created,
                     int expired, int internal) {
        this.id = id == null ? "" : id;
        this.item = item == null ? "" : item;
        // Only the exact string "BUY" gives a buy offer; null, lowercase or any other value
        // becomes SELL.
        this.type = "BUY".equals(type) ? "BUY" : "SELL";
        this.price = price;
        this.amount = amount;
        this.x = x;
        this.y = y;
        this.z = z;
        this.world = world == null ? "" : world;
        this.region = region == null ? "" : region;
        this.distance = distance;
        this.owner = owner == null ? "" : owner;
        this.updated = updated == null ? "" : updated;
        this.created = created == null ? "" : created;
        this.tagExpired = expired;
        this.tagInternal = internal;
    }

    public boolean sell() {
        return "SELL".equals(type);
    }

    public String typeText() {
        return sell() ? "售" : "收";
    }

    public String priceText() {
        return ShopItem.money(price);
    }

    /** 存量：售=库存件数/缺货；收=收购余量/满仓 */
    public String stockText() {
        // Amounts of zero or less show 缺货 for sells and 满仓 for buys.
        if (amount > 0) return String.format(Locale.ROOT, "%,d", amount);
        return sell() ? "缺货" : "满仓";
    }

    public String coords() {
        return x + " " + y + " " + z;
    }

    /** 逗号分隔的坐标 */
    public String coordsText() {
        return x + ", " + y + ", " + z;
    }

    /** 地点（无距离）：最近传送点，没有则写「未知」 */
    public String regionCopy() {
        return region.isEmpty() ? "未知" : region;
    }

    /** 地点（带距离）：「⟨region⟩ ⟨distance⟩m」｜未知 */
    public String regionText() {
        if (region.isEmpty()) return "未知";
        // A distance of zero or less is left out, leaving just the region name.
        return distance > 0 ? region + " " + distance + "m" : region;
    }

    /** 相对时间（如「2小时前」）：没有 updated 回退 created */
    public String timeText() {
        long ms = toMillis(updated.isEmpty() ? created : updated);
        // When the timestamp cannot be parsed, the raw string is cut to its month-day part
        // instead.
        if (ms <= 0) return shortDate(updated.isEmpty() ? created : updated);
        long diff = System.currentTimeMillis() - ms;
        if (diff < 0) diff = 0; // 时间在未来时按「刚刚」算
        // Example: a diff of 150 minutes gives min 150 and hour 2, so the result is "2小时前"; at 45
        // days the 30-day limit is passed and shortDate is used.
        long min = diff / 60_000;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分前";
        long hour = min / 60;
        if (hour < 24) return hour + "小时前";
        long day = hour / 24;
        if (day <= 30) return day + "天前";
        return shortDate(updated.isEmpty() ? created : updated);
    }

    /** 打标摘要：失效/内部 各 ≥1 才显示 */
    public String tagsText() {
        StringBuilder sb = new StringBuilder();
        if (tagExpired > 0) sb.append("失效").append(tagExpired);
        if (tagInternal > 0) {
            // Example: tagExpired 2 and tagInternal 1 give "失效2 内部1"; when both are zero the
            // result is empty and fullText() leaves the tag part out.
            if (sb.length() > 0) sb.append(' ');
            sb.append("内部").append(tagInternal);
        }
        return sb.toString();
    }

    /** 失效票达阈值(≥5) */
    public boolean dead() {
        // Depends only on the expired votes; tagInternal has no effect here.
        return tagExpired >= 5;
    }

    /** 复制/聊天输出用的多行文本 */
    public String fullText() {
        StringBuilder sb = new StringBuilder();
        sb.append(item).append(' ').append(typeText()).append(" · 单价 ").append(priceText());
        sb.append(" · 库存 ").append(stockText());
        sb.append("\n坐标 ").append(coords());
        sb.append(" · 最近传送点 ").append(regionText());
        sb.append("\n店主 ").append(owner);
        sb.append(" · 时间 ").append(timeText());
        String t = tagsText();
        if (!t.isEmpty()) sb.append(" · 打标 ").append(t);
        // Only an id of exactly "local" picks the local-shop label; every other id shows the fixed
        // site address.
        sb.append("\n来源: ").append("local".equals(id) ? "清梅商店" : "https://shop-data.example");
        return sb.toString();
    }

    /** ISO 时间（按 UTC）→ 毫秒；取前 19 位「yyyy-MM-dd HH:mm:ss」，解析失败返回 0。 */
    private static final DateTimeFormatter FULL =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    static long toMillis(String s) {
        // Anything shorter than the 19-character date-time form returns 0 without parsing.
        if (s == null || s.length() < 19) return 0L;
        try {
            String body = s.replace("T", " ");
            // 去掉小数秒
            int cut = body.length();
            // Because cut equals the length, this keeps just the first 19 characters when a
            // fractional part follows.
            if (cut > 19 && body.charAt(19) == '.') body = body.substring(0, 19) + body.substring(cut);
            // Any trailing zone suffix such as Z or +08:00 is cut off here, so the time is always
            // read as UTC whatever that suffix said.
            String time = body.length() > 19 ? body.substring(0, 19) : body;
            LocalDateTime dt = LocalDateTime.parse(time, FULL);
            return dt.toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (Throwable t) {
            // Any parse failure, such as a non-numeric field, returns 0, which timeText() treats
            // as unparseable.
            return 0L;
        }
    }

    /** 短日期：MM-dd */
    private static String shortDate(String s) {
        if (s == null) return "";
        String t = s.replace("T", " ");
        // Characters 5 to 9 of a yyyy-MM-dd prefix are the MM-dd part; strings shorter than 10
        // characters are returned whole.
        return t.length() >= 10 ? t.substring(5, 10) : t;
    }
}
