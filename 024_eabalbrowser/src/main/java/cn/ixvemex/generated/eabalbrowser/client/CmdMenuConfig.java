/*
 * Keeps the quick-menu button list and three modifier flags as static state, mirrored in a JSON
 * file under the config directory. load empties the list and refills it from the file, save writes
 * flags and list back, and find and newId search the list by id.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** 快捷菜单的按钮表和菜单快捷键的修饰键，存在 config/eabal_browser/cmd_buttons.json。 */
public final class CmdMenuConfig {
    private CmdMenuConfig() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 按钮，按菜单里的顺序。 */
    public static final List<CmdButton> buttons = new ArrayList<>();
    /** 菜单快捷键要一起按的修饰键。 */
    public static boolean mainShift, mainCtrl, mainAlt;
    private static int idSeq;

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("eabal_browser").resolve("cmd_buttons.json"); }

    public static void load() {
        // Clearing first leaves an empty list when the file is absent or unreadable; the modifier
        // flags keep their old values when the file is absent.
        buttons.clear();
        try {
            if (!Files.exists(file())) return;
            JsonObject o = JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing key reads as false, so a file holding only a buttons array turns all three
            // modifiers off.
            mainShift = o.has("mainShift") && o.get("mainShift").getAsBoolean();
            mainCtrl = o.has("mainCtrl") && o.get("mainCtrl").getAsBoolean();
            mainAlt = o.has("mainAlt") && o.get("mainAlt").getAsBoolean();
            if (o.has("buttons")) {
                List<CmdButton> list = GSON.fromJson(o.get("buttons"), new TypeToken<List<CmdButton>>() {}.getType());
                // Null items are skipped and each kept button is normalized, keeping the file's
                // order; any error ends loading silently with the buttons added so far.
                if (list != null) for (CmdButton b : list) { if (b == null) continue; b.normalize(); buttons.add(b); }
            }
        } catch (Throwable ignored) {}
    }

    public static void save() {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("mainShift", mainShift);
            o.addProperty("mainCtrl", mainCtrl);
            o.addProperty("mainAlt", mainAlt);
            o.add("buttons", GSON.toJsonTree(buttons));
            // The folder is created first so the first save on a fresh setup can succeed; write
            // failures are ignored.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }

    public static CmdButton find(String id) {
        if (id == null) return null;
        for (CmdButton b : buttons) if (id.equals(b.id)) return b;
        return null;
    }

    /** 新按钮 id：时间戳 + 序号，不与现有按钮重复。 */
    public static String newId() {
        String id;
        // Builds b, the current millisecond time in base 36, then the counter, which only grows,
        // retrying while an existing button already has that id.
        do { id = "b" + Long.toString(System.currentTimeMillis(), 36) + (idSeq++); } while (find(id) != null);
        return id;
    }
}
