/*
 * Records the contents of block containers the player opens and keeps them in
 * config/eabal_browser/chests.json. init hooks screen opening and remembers the container screen,
 * the world id and the block the crosshair was on. tick, called every client tick, re-reads that
 * screen's slots while it stays open. When the item counts differ from the stored record, tick
 * replaces them, bumps revision and rewrites the file. All record access goes through store(),
 * which loads the file lazily on first use, and through the ChestCache.class monitor shared by
 * tick's synchronized block and the static synchronized methods. tick does nothing until init's
 * handler has seen a screen.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_7923;

/**
 * 容器记录：打开一个方块容器时记下它的位置和里面的东西（开着时每 tick 对一次，变了就更新），
 * 存在 config/eabal_browser/chests.json。revision 在记录有变时加一。
 */
public final class ChestCache {
    private ChestCache() {}

    /** 一个容器：位置、里面的物品（id → 数量）、自选图标、最近记录时刻。 */
    public static final class Record {
        public String world = "";
        public int x, y, z;
        /**
         * LinkedHashMap keeps items in the order their slots were first met; tick compares these
         * maps with equals, so order does not affect change detection.
         */
        public Map<String, Integer> items = new LinkedHashMap<>();
        public String icon = "";
        public long at;

        /**
         * Same format tick builds by hand on the key line; the two must stay in step or loaded
         * records will not match open containers.
         */
        public String key() { return world + "," + x + "," + y + "," + z; }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first store() call loads the file.
     */
    private static Map<String, Record> records;
    /**
     * Incremented on every change that is saved, always under the class lock; readers can compare
     * it to a value they kept to see that the records changed.
     */
    public static volatile int revision;
    /** 正开着的容器屏幕对应的位置（开屏那一刻玩家看着的方块）。 */
    private static class_465<?> openScreen;
    private static String openWorld;
    private static class_2338 openPos;

    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Only container screens are tracked, only when the feature is on and a world is
            // loaded.
            if (!(screen instanceof class_465<?> hs) || !ModConfig.chestCacheEnabled() || client.field_1687 == null) return;
            // These two screen types pass the first check but are never recorded.
            if (screen instanceof class_490 || screen instanceof class_481) return;
            // The crosshair must be on a block at the moment the screen opens; that block's
            // position becomes the record's key.
            if (!(client.field_1765 instanceof class_3965 hit)) return;
            openScreen = hs;
            openWorld = client.field_1687.method_27983().method_29177().toString();
            openPos = hit.method_17777();
        });
    }

    public static void tick(class_310 client) {
        if (openScreen == null) return;
        // Once the current screen is no longer the tracked one (closed or replaced) or the feature
        // is switched off, tracking stops for good and never restarts for that screen.
        if (client.field_1755 != openScreen || !ModConfig.chestCacheEnabled()) { openScreen = null; return; }
        Map<String, Integer> items = new LinkedHashMap<>();
        for (class_1735 slot : openScreen.method_17577().field_7761) {
            // Slots backed by a class_1661 are skipped; only the remaining slots are counted.
            if (slot.field_7871 instanceof class_1661) continue;
            class_1799 st = slot.method_7677();
            if (st.method_7960()) continue;
            // Stacks of the same item id are summed, e.g. slots holding 64 and 10 of one item give
            // 74.
            items.merge(class_7923.field_41178.method_10221(st.method_7909()).toString(), st.method_7947(), Integer::sum);
        }
        synchronized (ChestCache.class) {
            String key = openWorld + "," + openPos.method_10263() + "," + openPos.method_10264() + "," + openPos.method_10260();
            Record r = store().get(key);
            // Unchanged contents return without touching revision, at or the file, so an open
            // container costs no disk write on quiet ticks.
            if (r != null && r.items.equals(items)) return;
            // The first look at a container creates its record even when it is empty.
            if (r == null) {
                r = new Record();
                r.world = openWorld; r.x = openPos.method_10263(); r.y = openPos.method_10264(); r.z = openPos.method_10260();
                store().put(key, r);
            }
            r.items = items;
            r.at = System.currentTimeMillis();
            revision++;
            // The whole file is rewritten on every change.
            save();
        }
    }

    public static synchronized int count() { return store().size(); }

    /**
     * The list is a new copy, but the Record objects in it are the stored ones.
     */
    public static synchronized List<Record> all() { return new ArrayList<>(store().values()); }

    public static synchronized void clear() {
        store().clear();
        revision++;
        save();
    }

    /** 给记录设图标；记录已不在返回 false。 */
    public static synchronized boolean setIcon(String key, class_1799 stack) {
        Record r = store().get(key);
        if (r == null) return false;
        r.icon = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        revision++;
        save();
        return true;
    }

    /** 上传用：全部记录。 */
    public static synchronized JsonArray uploadSnapshot() {
        JsonArray a = new JsonArray();
        for (Record r : store().values()) a.add(GSON.toJsonTree(r));
        return a;
    }

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("eabal_browser").resolve("chests.json"); }

    /**
     * Any failure to read or parse leaves an empty map, and a missing or empty file gives no
     * records; a duplicate key in the file keeps the later record. Callers hold the class lock.
     */
    private static Map<String, Record> store() {
        if (records == null) {
            records = new LinkedHashMap<>();
            try {
                if (Files.exists(file())) {
                    List<Record> list = GSON.fromJson(Files.readString(file(), StandardCharsets.UTF_8), new TypeToken<List<Record>>() {}.getType());
                    if (list != null) for (Record r : list) records.put(r.key(), r);
                }
            } catch (Throwable ignored) {}
        }
        return records;
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            // Write errors are swallowed, so memory can hold changes the file lacks until the next
            // successful save.
            Files.writeString(file(), GSON.toJson(new ArrayList<>(store().values())), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }
}
