/*
 * Keeps favourite entries in an id-keyed, insertion-ordered map that is loaded once from a JSON
 * array in the game directory and rewritten in full after every toggle. Every public method locks
 * the class and goes through store(), so whichever call comes first triggers the load.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 本地收藏夹：持久化到游戏目录下 eabal_favorites.json。
 *
 * 收藏名单就是一组 Entry，落盘后开机即用、不受网络影响。
 * store 内存缓存，公开读写方法都在同一把类锁上同步。
 */
public final class Favorites {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until store() first runs, never null after. A toggled-back entry goes to the end,
     * because toggle removes it and later puts it again.
     */
    private static LinkedHashMap<String, Entry> map; // id -> entry，惰性加载

    private Favorites() {}

    private static Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("eabal_favorites.json");
    }

    public static synchronized List<Entry> all() {
        // A fresh list, so callers can iterate it outside the lock.
        return new ArrayList<>(store().values());
    }

    public static synchronized List<Entry> forTab(String tab) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : store().values()) if (e.tab.equals(tab)) out.add(e);
        return out;
    }

    public static synchronized boolean contains(Entry e) {
        // Matches by id only, so another Entry object with the same id counts as present.
        return store().containsKey(e.id);
    }

    /** 切换收藏：已收藏则移除（返回 false），否则加入（返回 true）。 */
    public static synchronized boolean toggle(Entry e) {
        LinkedHashMap<String, Entry> m = store();
        if (m.containsKey(e.id)) {
            m.remove(e.id);
            // save swallows errors, so the returned value reflects memory even when the write
            // failed.
            save(m);
            return false;
        }
        m.put(e.id, e);
        save(m);
        return true;
    }

    /**
     * Loaded once on first use; a malformed entry is skipped, a missing, unreadable or malformed
     * file leaves whatever entries parsed before the failure, and that map is kept for the session.
     */
    private static LinkedHashMap<String, Entry> store() {
        if (map == null) {
            // Assigned before reading, so a throw partway still leaves map non-null and later
            // calls skip this block.
            map = new LinkedHashMap<>();
            try {
                Path p = file();
                if (Files.exists(p)) {
                    JsonArray arr = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonArray();
                    for (JsonElement el : arr) {
                        try {
                            Entry e = Entry.fromJson(el.getAsJsonObject());
                            // A repeated id replaces the earlier value but keeps its first
                            // position, since LinkedHashMap does not reorder on a put of an
                            // existing key.
                            map.put(e.id, e);
                        } catch (Throwable ignoredEntry) {}
                    }
                }
            } catch (Throwable ignored) {}
        }
        return map;
    }

    private static void save(LinkedHashMap<String, Entry> m) {
        try {
            JsonArray arr = new JsonArray();
            for (Entry e : m.values()) arr.add(e.toJson());
            Files.writeString(file(), GSON.toJson(arr), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }
}
