/*
 * Holds the HUD layout and border style, read from and written to a JSON file in the config
 * directory. load parses the file once and caches the result. saveNow replaces the cache with the
 * given object, bumps a change counter that stamp returns, and rewrites the file. Per-element
 * position, size and opacity live in els, keyed by element id, and the read helpers return
 * defaults for missing ids. Static helpers turn the percentages into render scale and alpha
 * values.
 */
package cn.ixvemex.generated.mod654b0a3c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * 连锁挖矿 UI 自定义设置。HUD 的布局、样式由这里持久化。
 *
 * <p>配置文件位于 {@code config/chainminer_ui.json}。
 */
public final class UiSettings {

    /** UI 模式常量: 原版。 */
    public static final int MODE_VANILLA = 0;
    /** 宽屏。 */
    public static final int MODE_WIDE = 1;
    /** 自定义。 */
    public static final int MODE_CUSTOM = 2;

    /** 默认边框颜色 (0xFFFFFF 白色)。 */
    public static final int DEFAULT_BORDER_COLOR = 0xFFFFFF;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File(FMLPaths.CONFIGDIR.get().toFile(), "chainminer_ui.json");

    /**
     * Used only by load and saveNow, which are both synchronized.
     */
    private static UiSettings cached;
    /**
     * Incremented on each saveNow, so a caller holding an older stamp() value can tell that the
     * settings changed.
     */
    private static int stampCounter;

    /**
     * Settings for one HUD element: x and y start at -1, and size and alpha are percentages that
     * load and the read helpers clamp to 0..100.
     */
    public static final class El {
        public int x = -1;
        public int y = -1;
        public int size = 100;
        public int alpha = 100;

        public El copy() {
            El e = new El();
            e.x = this.x;
            e.y = this.y;
            e.size = this.size;
            e.alpha = this.alpha;
            return e;
        }
    }

    public int mode = MODE_VANILLA;
    /** 边框颜色 (0xRRGGBB)。 */
    public int borderColor = DEFAULT_BORDER_COLOR;
    /** 是否启用彩虹边框 (默认开启)。 */
    public boolean borderRainbow = true;
    public final Map<String, El> els = new LinkedHashMap<>();

    private UiSettings() {}

    public static synchronized int stamp() {
        return stampCounter;
    }

    public static synchronized UiSettings load() {
        // Once a value is cached the file is never read again; later changes arrive only through
        // saveNow.
        if (cached != null) return cached;
        UiSettings s = new UiSettings();
        try {
            if (FILE.isFile()) {
                String json = Files.readString(FILE.toPath(), StandardCharsets.UTF_8);
                JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                if (o.has("mode")) {
                    int m = o.get("mode").getAsInt();
                    // Out-of-range modes fall back to vanilla; for example, a stored 5 becomes 0.
                    s.mode = (m < 0 || m > MODE_CUSTOM) ? MODE_VANILLA : m;
                }
                if (o.has("borderColor")) {
                    s.borderColor = clampColor(o.get("borderColor").getAsInt());
                }
                if (o.has("borderRainbow")) {
                    s.borderRainbow = o.get("borderRainbow").getAsBoolean();
                }
                if (o.has("els") && o.get("els").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : o.getAsJsonObject("els").entrySet()) {
                        // Non-object entries under els are skipped; x and y are kept as stored,
                        // while size and alpha are clamped.
                        if (!en.getValue().isJsonObject()) continue;
                        JsonObject e = en.getValue().getAsJsonObject();
                        El el = new El();
                        if (e.has("x")) el.x = e.get("x").getAsInt();
                        if (e.has("y")) el.y = e.get("y").getAsInt();
                        if (e.has("size")) el.size = clampPct(e.get("size").getAsInt());
                        if (e.has("alpha")) el.alpha = clampPct(e.get("alpha").getAsInt());
                        s.els.put(en.getKey(), el);
                    }
                }
            }
        } catch (Exception ignored) {
            // Any read or parse error, such as malformed JSON or a non-numeric value, throws away
            // everything read so far and uses defaults.
            s = new UiSettings();
        }
        cached = s;
        return s;
    }

    /** 深拷贝。 */
    public UiSettings copy() {
        UiSettings s = new UiSettings();
        s.mode = this.mode;
        s.borderColor = this.borderColor;
        s.borderRainbow = this.borderRainbow;
        for (Map.Entry<String, El> en : els.entrySet()) {
            s.els.put(en.getKey(), en.getValue().copy());
        }
        return s;
    }

    public El el(String id) {
        // Unlike the read helpers below, this inserts a default El for an unknown id, so callers
        // can edit the returned element in place.
        return els.computeIfAbsent(id, k -> new El());
    }

    public int sizeOf(String id) {
        El e = els.get(id);
        // Missing ids read as full size; stored values are clamped again in case a caller wrote a
        // value outside 0..100.
        return e == null ? 100 : clampPct(e.size);
    }

    public int alphaOf(String id) {
        El e = els.get(id);
        // Missing ids read as full opacity, with the stored value clamped the same way.
        return e == null ? 100 : clampPct(e.alpha);
    }

    public int xOf(String id) {
        El e = els.get(id);
        return e == null ? -1 : e.x;
    }

    public int yOf(String id) {
        El e = els.get(id);
        return e == null ? -1 : e.y;
    }

    public void clearPositions() {
        // Keeps size and alpha but resets every position to -1, the value a fresh El holds.
        for (El e : els.values()) {
            e.x = -1;
            e.y = -1;
        }
    }

    public void clearAll() {
        els.clear();
    }

    public void restoreFactory() {
        els.clear();
        mode = MODE_VANILLA;
    }

    public static synchronized void saveNow(UiSettings s) {
        // The passed object itself becomes the cache, so later edits to it are visible through
        // load even before another save.
        cached = s;
        // The cache and counter change before the write, so a failed write, which is silently
        // ignored, still updates the in-memory settings.
        stampCounter++;
        try {
            JsonObject o = new JsonObject();
            o.addProperty("mode", s.mode);
            o.addProperty("borderColor", clampColor(s.borderColor));
            o.addProperty("borderRainbow", s.borderRainbow);
            JsonObject e = new JsonObject();
            for (Entried en : s.entries()) {
                e.add(en.key, toJson(en.value));
            }
            o.add("els", e);
            Files.writeString(FILE.toPath(), GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    public static final class Entried {
        public final String key;
        public final El value;
        Entried(String key, El value) { this.key = key; this.value = value; }
    }

    private List<Entried> entries() {
        List<Entried> out = new ArrayList<>();
        for (Map.Entry<String, El> en : els.entrySet()) {
            out.add(new Entried(en.getKey(), en.getValue()));
        }
        return out;
    }

    private static JsonObject toJson(El el) {
        JsonObject o = new JsonObject();
        o.addProperty("x", el.x);
        o.addProperty("y", el.y);
        o.addProperty("size", el.size);
        o.addProperty("alpha", el.alpha);
        return o;
    }

    public static int clampPct(int v) {
        return Math.max(0, Math.min(100, v));
    }

    public static int clampColor(int rgb) {
        // Keeps only the low 24 RGB bits; for example, 0xFF112233 becomes 0x112233.
        return rgb & 0xFFFFFF;
    }

    /** 工具:恢复默认边框设置 (重置 borderRainbow=true + borderColor=默认值)。 */
    public void resetBorder() {
        this.borderRainbow = true;
        this.borderColor = DEFAULT_BORDER_COLOR;
    }

    /** HUD 缩放因子: 0%-100% 映射到原尺寸的 0.3x-1.0x。 */
    public static float scale(int sizePct) {
        // For example, 50 percent gives 0.3 + 0.7 * 0.5 = 0.65.
        return (0.3f + 0.7f * (clampPct(sizePct) / 100f));
    }

    public static int alphaByte(int alphaPct) {
        // Maps 0..100 percent to 0..255, rounded, with a floor of 12; 50 gives 128 and 0 gives 12.
        return Math.max(12, Math.round(255f * clampPct(alphaPct) / 100f));
    }

    public static float alphaFrac(int alphaPct) {
        // The same percentage as a fraction, never below 0.05.
        return Math.max(0.05f, clampPct(alphaPct) / 100f);
    }

    /**
     * Translation key for a mode; any unknown value gets the vanilla key.
     */
    public static String modeKey(int mode) {
        switch (mode) {
            case MODE_WIDE:
                return "gui.chainminer.ui.mode.wide";
            case MODE_CUSTOM:
                return "gui.chainminer.ui.mode.custom";
            case MODE_VANILLA:
            default:
                return "gui.chainminer.ui.mode.vanilla";
        }
    }

}
