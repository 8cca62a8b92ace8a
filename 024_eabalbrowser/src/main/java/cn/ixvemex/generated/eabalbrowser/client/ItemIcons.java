/*
 * Maps a product name to an icon stack: an id the player picked, saved as JSON under the config
 * directory, wins over a lookup by the item's display name. tick builds the name index once and
 * drops it whenever the client's world field is null, resolve reads the saved pick and then the
 * index, and restore turns a saved id back into a stack, falling back to resolve by name.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * 商品名 → 图标物品：玩家手选的（config/eabal_browser/item_icons.json）优先，
 * 否则按物品显示名找（进世界后建一次显示名索引）。
 */
public final class ItemIcons {
    private ItemIcons() {}

    /**
     * Loaded lazily by store() and never reloaded once set; save() writes it back.
     */
    private static Map<String, String> overrides;
    /**
     * Null until the first tick with a world, so resolve finds nothing by name before then.
     */
    private static Map<String, class_1792> byName;

    public static void tick(class_310 client) {
        if (client.field_1687 == null) { byName = null; return; }
        if (byName != null) return;
        Map<String, class_1792> m = new HashMap<>();
        // putIfAbsent keeps the first item met with a given display name; later items sharing that
        // name can never be found by it.
        for (class_1792 item : class_7923.field_41178) m.putIfAbsent(item.method_7864(item.method_7854()).getString(), item);
        byName = m;
    }

    public static synchronized void setOverride(String product, class_1799 stack) {
        if (product == null || stack == null || stack.method_7960()) return;
        store().put(product, class_7923.field_41178.method_10221(stack.method_7909()).toString());
        save();
    }

    /** 商品名对应的图标；认不出返回空物品。 */
    public static synchronized class_1799 resolve(String product) {
        if (product == null) return class_1799.field_8037;
        String id = store().get(product);
        // A null name keeps restore from calling back into resolve, and an id that is no longer
        // registered falls through to the name index.
        if (id != null) { class_1799 s = restore(id, null, 1); if (!s.method_7960()) return s; }
        class_1792 item = byName == null ? null : byName.get(product);
        return item == null ? class_1799.field_8037 : new class_1799(item);
    }

    /** 按物品 id 还原一叠；id 认不出时按名字找。 */
    public static class_1799 restore(String itemId, String name, int count) {
        class_2960 id = itemId == null ? null : class_2960.method_12829(itemId);
        // The count is clamped to at least 1, so 0 or -3 gives a stack of 1.
        if (id != null && class_7923.field_41178.method_10250(id)) return new class_1799(class_7923.field_41178.method_63535(id), Math.max(1, count));
        // A name equal to the id is not retried, so an unknown id passed as its own name gives an
        // empty stack.
        return name == null || name.equals(itemId) ? class_1799.field_8037 : resolve(name);
    }

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("eabal_browser").resolve("item_icons.json"); }

    private static Map<String, String> store() {
        if (overrides == null) {
            overrides = new HashMap<>();
            try {
                if (Files.exists(file())) {
                    JsonObject o = JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject();
                    // A read or parse failure, or a value that is not a string, is swallowed;
                    // entries added before it stay and the file is not read again.
                    for (var e : o.entrySet()) overrides.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Throwable ignored) {}
        }
        return overrides;
    }

    private static void save() {
        try {
            JsonObject o = new JsonObject();
            for (var e : store().entrySet()) o.addProperty(e.getKey(), e.getValue());
            Files.createDirectories(file().getParent());
            // The whole map is rewritten on every change, and a failed write leaves memory ahead
            // of the file.
            Files.writeString(file(), o.toString(), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }
}
