package cn.ixvemex.generated.commandaccess6363;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server-side on/off state for each main command (tp / time / weather / kill),
 * persisted as a flat JSON object in config/command_access.json, plus a
 * client-side mirror of the same switches. The server state is authoritative;
 * each client's mirror is display-only state kept in sync by the server's
 * state packet.
 * 命令可用性开关：服务器端开关状态持久化为 JSON，客户端镜像只服务于面板显示
 */
public final class CommandAccessConfig {

    /**
     * Indices into KEYS, SERVER_ENABLED, CLIENT_MIRROR and the panel labels; all four arrays must
     * keep this same order.
     */
    public static final int TP = 0;
    public static final int TIME = 1;
    public static final int WEATHER = 2;
    public static final int KILL = 3;

    /**
     * Loop bound for every array and packet loop; adding a command means growing every array here
     * and in the panel labels together.
     */
    public static final int COUNT = 4;

    /**
     * These strings are the JSON keys in the config file, so renaming one makes an existing file
     * fall back to that default.
     */
    public static final String[] KEYS = {"tp", "time", "weather", "kill"};
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** 服务器端开关值：持久化到配置文件，并发送给客户端镜像 */
    public static final boolean[] SERVER_ENABLED = {true, true, true, true};
    /** Client-side mirror of SERVER_ENABLED, kept in sync by the server packet. 只服务于面板显示 */
    public static final boolean[] CLIENT_MIRROR = {false, false, false, false};
    /** Whether this client's player is an admin, as reported by the server. 仅控制打开面板与发出请求，服务端仍做最终权限校验 */
    public static volatile boolean clientIsAdmin = false;

    private CommandAccessConfig() {
    }

    public static boolean isServerEnabled(int index) {
        // Out-of-range indices report disabled instead of throwing.
        return index >= 0 && index < COUNT && SERVER_ENABLED[index];
    }

    /** Load persisted switch values; missing file or keys keep the defaults. 读取持久化开关并更新服务器端开关值. */
    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("command_access.json");
        // A missing file is not an error: the built-in defaults stay.
        if (!Files.isRegularFile(path)) {
            return;
        }
        try {
            // A file whose top level is not an object throws here and is caught below, leaving
            // every switch at its default.
            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            for (int i = 0; i < COUNT; i++) {
                if (json.has(KEYS[i])) {
                    // Keys read before a bad value keep their loaded values; the failing key and
                    // later ones keep defaults.
                    SERVER_ENABLED[i] = json.get(KEYS[i]).getAsBoolean();
                }
            }
        } catch (Exception e) {
            System.err.println("[Command Modification] Could not read config, using defaults: " + e);
        }
    }

    /** Persist current switch values as flat JSON under config/. 写入开关值. */
    public static void save() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        try {
            // The config directory may not exist yet on a fresh install.
            Files.createDirectories(dir);
            JsonObject json = new JsonObject();
            for (int i = 0; i < COUNT; i++) {
                json.addProperty(KEYS[i], SERVER_ENABLED[i]);
            }
            // The whole file is rewritten each time, always with all four keys.
            Files.writeString(dir.resolve("command_access.json"), GSON.toJson(json));
        } catch (Exception e) {
            System.err.println("[Command Modification] Could not write config: " + e);
        }
    }
}
