package cn.ixvemex.generated.eabalbrowser.client;

/**
 * 官方 BCShop 静态数据的【路径 + TTL】。
 *
 * 缓存 key = 不带参数的路径；请求 URL 才带 ?v=<版本>，版本变则缓存必然 miss。
 */
public final class SiteApi {
    private SiteApi() {}

    public static final String BASE = "https://shop-data.example";

    private static final String INDEX_KEY = "https://shop-data.example/BCShop/data/shops_index.json";
    private static final String TAGS_KEY = "https://shop-data.example/BCShop/data/tags_summary.json";

    /** 请求 URL（含 ?v=）+ 缓存 key + TTL。 */
    public record Endpoint(String request, String cacheKey, long ttl) {}

    /** 版本号：5 分钟。 */
    public static final long TTL_VERSION = 5 * 60_000L;
    /** 数据文件：1 天。 */
    public static final long TTL_DATA = 24 * 60 * 60_000L;
    /** 首页：10 分钟。 */
    public static final long TTL_HOME = 10 * 60_000L;
    /** 列表分页大小。 */
    public static final int PER_PAGE = 20;

    /**
     * 版本探针：缓存 key 为不带参数的探针 URL。
     * 响应体的版本由调用方解析，再传给 {@link #shopBucket} 等拼 ?v=。
     */
    public static Endpoint version() {
        // 按 5 分钟分段加 ?t=，绕过中间缓存
        long bucket = System.currentTimeMillis() / (5 * 60_000L);
        // The bucket changes every 5 minutes, so the request URL changes while the cache key stays
        // fixed.
        return new Endpoint(BASE + "/BCShop/data/_version.json?t=" + bucket, BASE + "/BCShop/data/_version.json", TTL_VERSION);
    }

    /** 物品名索引。 */
    public static Endpoint shopIndex(String v) {
        String key = INDEX_KEY;
        // The version goes only into the request URL; the cache key stays the bare path, so every
        // version shares one cache slot.
        return new Endpoint(key + q(v), key, TTL_DATA);
    }

    /** 商店桶：按物品名的 bucketKey 定位。 */
    public static Endpoint shopBucket(String itemName, String v) {
        return shopBucketHex(bucketKey(itemName), v);
    }

    /** 已知桶 hex 版。 */
    public static Endpoint shopBucketHex(String bucket, String v) {
        String key = BASE + "/BCShop/data/buckets/shops_" + bucket + ".json";
        return new Endpoint(key + q(v), key, TTL_DATA);
    }

    /** 采九表单：指向自己服务端的 /api/caijiu；服务端未配置 → null。 */
    public static Endpoint caiJiuSheet() {
        String site = ModConfig.siteUrl();
        // Callers must handle null when no server address is configured.
        if (site.isEmpty()) return null;
        String url = site + "/api/caijiu";
        return new Endpoint(url, url, TTL_HOME);
    }

    /** 打标汇总。 */
    public static Endpoint tags(String v) {
        String k = TAGS_KEY;
        return new Endpoint(k + q(v), k, TTL_DATA);
    }

    /** 首页。 */
    public static Endpoint home() {
        return new Endpoint(BASE + "/", BASE + "/", TTL_HOME);
    }

    /** bucket key：所有字符求和 & 0xFF，两位小写 hex。 */
    public static String bucketKey(String name) {
        int h = 0;
        // Characters are summed as UTF-16 code units; only the low byte is used, giving 256
        // possible buckets.
        for (char c : (name == null ? "" : name).toCharArray()) h += c;
        String hex = Integer.toHexString(h & 0xFF);
        // Single hex digits get a leading zero so the key is always two characters, e.g. sum 0x10A
        // gives "0a".
        return hex.length() < 2 ? "0" + hex : hex;
    }

    private static String q(String v) {
        // A missing or empty version adds no query string at all.
        return (v == null || v.isEmpty()) ? "" : "?v=" + v;
    }
}
