/*
 * Holds the four command switches. SERVER_ENABLED is the authoritative copy: it changes only
 * through load and setServerEnabled and is stored as JSON in the config directory. CLIENT_MIRROR
 * and clientIsAdmin hold what the server last pushed. TP through KILL, KEYS and COUNT must stay
 * aligned, together with the label array in the panel.
 */
package cn.ixvemex.generated.modd36ffacb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 持久化的指令开关，以及客户端镜像。
 * 索引 0..3 对应 {tp / time / weather / kill}，默认全部开启。
 */
public final class CommandAccessConfig {

    /**
     * These indices address SERVER_ENABLED, CLIENT_MIRROR and KEYS, and they travel in toggle
     * packets as one byte.
     */
    public static final int TP = 0;
    public static final int TIME = 1;
    public static final int WEATHER = 2;
    public static final int KILL = 3;

    /**
     * Every loop and array size in the mod uses COUNT, so it must equal KEYS.length and
     * SERVER_ENABLED.length.
     */
    public static final int COUNT = 4;

    /** 配置文件中的键名。 */
    public static final String[] KEYS = {"tp", "time", "weather", "kill"};

    /** 权威开关状态（服务端）。 */
    public static final boolean[] SERVER_ENABLED = {true, true, true, true};

    /** 服务端推送过来的镜像（客户端）。 */
    public static final boolean[] CLIENT_MIRROR = new boolean[COUNT];

    /** 客户端：服务端告知的管理员身份。 */
    public static volatile boolean clientIsAdmin;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "command_access.json";

    private CommandAccessConfig() {
    }

    /** 服务端：读取某条指令是否开启。 */
    public static boolean isServerEnabled(int index) {
        // An out-of-range index such as -1 or 4 yields false instead of throwing.
        return index >= 0 && index < COUNT && SERVER_ENABLED[index];
    }

    /** 服务端：修改开关，状态有变化时返回 true。 */
    public static boolean setServerEnabled(int index, boolean enabled) {
        // Returning false when nothing changes lets the caller skip save. For example, setting
        // TIME to true while it is already true returns false.
        if (index < 0 || index >= COUNT || SERVER_ENABLED[index] == enabled) {
            return false;
        }
        SERVER_ENABLED[index] = enabled;
        return true;
    }

    /** 从磁盘载入。缺失或读取失败时保持当前值。 */
    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        try {
            // Without a file the in-memory values stay as they are (all true by default); only
            // save creates the file.
            if (!Files.isRegularFile(file)) {
                return;
            }
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (int i = 0; i < COUNT; i++) {
                // Keys missing from the file keep their current value, so {"kill": false} changes
                // only index 3.
                if (root.has(KEYS[i])) {
                    // A non-boolean value throws here, and the catch logs it; entries assigned
                    // earlier in the loop keep their new values.
                    SERVER_ENABLED[i] = root.get(KEYS[i]).getAsBoolean();
                }
            }
        } catch (Exception e) {
            System.err.println("[CommandAccessConfig] 读取配置失败: " + e);
        }
    }

    /** 将当前权威状态写回磁盘。 */
    public static void save() {
        try {
            Path dir = FMLPaths.CONFIGDIR.get();
            Files.createDirectories(dir);
            JsonObject root = new JsonObject();
            for (int i = 0; i < COUNT; i++) {
                root.addProperty(KEYS[i], SERVER_ENABLED[i]);
            }
            // This replaces the whole file with the pretty-printed JSON of all COUNT keys.
            Files.writeString(dir.resolve(FILE_NAME), GSON.toJson(root));
        } catch (Exception e) {
            System.err.println("[CommandAccessConfig] 保存配置失败: " + e);
        }
    }
}
