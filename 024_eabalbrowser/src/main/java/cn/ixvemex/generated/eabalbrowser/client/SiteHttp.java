/*
 * Sends HTTP requests on new daemon threads and hands each Result to its callback through deliver.
 * get serves a cached value younger than the endpoint's ttl unless force is set, and on failure
 * returns the last cached value marked stale; post parses a JSON object reply and uses no cache.
 * Both go through send, which retries a failed site request once against the backup base and
 * records in the shared backup flag which base answered; activeBase and usingBackup read that
 * flag.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_310;

/**
 * 网络层：后台线程发请求，结果回到客户端线程交给回调。
 *
 * GET 按 Endpoint 的缓存 key 存解析好的结果，TTL 内不再请求（force 例外）；请求失败时有旧结果就交旧的（stale）。
 * 指向官网（ModConfig.siteUrl）的请求先试主地址，连不上改走副地址；主地址一答话就切回。
 */
public final class SiteHttp {
    private SiteHttp() {}

    /** 一次请求的结果：ok 时 value 是解析结果；savedAt 是这份数据取回的时刻；stale 表示是失败后交出的旧缓存。 */
    public record Result<T>(boolean ok, T value, String error, long savedAt, boolean stale) {}

    /**
     * Held as Object and cast back to the caller's T unchecked, so each key should be used with
     * one parser.
     */
    private record Cached(Object value, long savedAt) {}

    /**
     * Shared by all request threads, hence concurrent; entries are replaced, never removed.
     */
    private static final Map<Object, Cached> CACHE = new ConcurrentHashMap<>();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /** 主地址失败后正在走副地址。 */
    private static volatile boolean backup;

    /** 当前该用的官网地址：副地址期间是副地址。 */
    public static String activeBase() {
        String bk = ModConfig.siteUrlBackup();
        // With no backup configured, the main URL is returned even while the flag is set.
        return backup && !bk.isEmpty() ? bk : ModConfig.siteUrl();
    }

    public static boolean usingBackup() { return backup && !ModConfig.siteUrlBackup().isEmpty(); }

    public static <T> void get(Object key, SiteApi.Endpoint ep, boolean force, Function<String, T> parser, Consumer<Result<T>> callback) {
        // A null endpoint yields a failed Result at once, without starting a thread.
        if (ep == null) { deliver(callback, new Result<>(false, null, "官网地址没配置", 0L, false)); return; }
        Cached c = CACHE.get(key);
        // Example: ttl 60000 and a value saved 30 s ago is served with its original savedAt; at 61
        // s, or with force, a request is made.
        if (!force && c != null && System.currentTimeMillis() - c.savedAt() < ep.ttl()) {
            @SuppressWarnings("unchecked") T v = (T) c.value();
            deliver(callback, new Result<>(true, v, null, c.savedAt(), false));
            return;
        }
        // A new thread per call, so concurrent calls for one key each send their own request.
        Thread t = new Thread(() -> {
            Result<T> r;
            try {
                String body = send(ep.request(), null, null);
                T v = parser.apply(body);
                long now = System.currentTimeMillis();
                // A null parse result is not cached but is still delivered as ok with a null
                // value.
                if (v != null) CACHE.put(key, new Cached(v, now));
                r = new Result<>(true, v, null, now, false);
            } catch (Exception e) {
                Cached old = CACHE.get(key);
                @SuppressWarnings("unchecked") T v = old == null ? null : (T) old.value();
                // With a cached value, failure still gives ok true, the old value and savedAt,
                // stale true and the error text; without one, ok is false and savedAt 0.
                r = new Result<>(old != null, v, message(e), old == null ? 0L : old.savedAt(), old != null);
            }
            deliver(callback, r);
        }, "eabal-http");
        t.setDaemon(true);
        t.start();
    }

    /** POST 一段 JSON（body 在后台线程里才生成），回执按 JSON 对象解析。 */
    public static void post(String url, String token, Supplier<String> body, Consumer<Result<JsonObject>> callback) {
        Thread t = new Thread(() -> {
            Result<JsonObject> r;
            try {
                String text = send(url, token, body.get());
                // A blank reply counts as an empty object, hence success.
                JsonObject o = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                // An error member fails the call unless ok is also true, so a reply with both
                // error and ok true succeeds.
                if (o.has("error") && !(o.has("ok") && o.get("ok").getAsBoolean())) {
                    r = new Result<>(false, null, o.get("error").getAsString(), System.currentTimeMillis(), false);
                } else {
                    r = new Result<>(true, o, null, System.currentTimeMillis(), false);
                }
            } catch (Exception e) {
                // Network, HTTP status and parse errors all end here, with savedAt 0.
                r = new Result<>(false, null, message(e), 0L, false);
            }
            deliver(callback, r);
        }, "eabal-http");
        t.setDaemon(true);
        t.start();
    }

    /** 发一次请求；官网地址的请求先试当前地址，失败再试另一个，哪个答话就记下用哪个。 */
    private static String send(String url, String token, String body) throws Exception {
        String main = ModConfig.siteUrl(), bk = ModConfig.siteUrlBackup();
        // Only URLs starting with the main base count as site requests; others, or any request
        // when no backup is set, get one attempt.
        boolean site = !main.isEmpty() && url.startsWith(main);
        if (!site || bk.isEmpty()) return once(url, token, body);
        // Swaps the main base prefix for the backup base and keeps the rest, e.g. main base plus
        // /api/code becomes backup base plus /api/code.
        String viaBackup = bk + url.substring(main.length());
        try {
            String out = once(url, token, body);
            // The main base is tried first each time, so one success there switches the flag back
            // off.
            backup = false;
            return out;
        } catch (Exception e) {
            // If the backup also fails, its exception propagates and the flag is left unchanged.
            String out = once(viaBackup, token, body);
            backup = true;
            return out;
        }
    }

    private static String once(String url, String token, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("User-Agent", "EabalBrowser");
        // A null or empty token sends no Authorization header.
        if (token != null && !token.isEmpty()) b.header("Authorization", "Bearer " + token);
        // A non-null body makes the request a POST; otherwise the builder's default GET is sent.
        if (body != null) b.header("Content-Type", "application/json; charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        HttpResponse<String> res = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Any status outside 200–299 throws, e.g. 404 becomes the message HTTP 404.
        if (res.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + res.statusCode());
        return res.body();
    }

    private static String message(Exception e) {
        String m = e.getMessage();
        // Falls back to the exception's simple class name when the message is null or empty.
        return m == null || m.isEmpty() ? e.getClass().getSimpleName() : m;
    }

    private static <T> void deliver(Consumer<Result<T>> callback, Result<T> r) {
        class_310 mc = class_310.method_1551();
        // Without a class_310 instance the callback runs on the calling thread; otherwise it is
        // queued through execute.
        if (mc == null) callback.accept(r);
        else mc.execute(() -> callback.accept(r));
    }
}
