/*
 * Keeps three user settings as public fields and maps them to f2.json in the Fabric config
 * directory, using pretty-printed Gson. load reads the file and normalizes the feedback mode. When
 * the file is missing, fails to read or parse, or parses to null, load falls back to defaults and
 * writes them out. This means a complete file exists after the first run.
 */
package cn.ixvemex.generated.f2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 单个可读 JSON 配置文件：始终写入完整配置。 */
public final class F2Config {
    private static final Logger LOGGER = LoggerFactory.getLogger("f2-config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("f2.json");
    /**
     * These are the only accepted feedbackMode values; matching is case-sensitive, so "both" is
     * replaced with BOTH.
     */
    private static final Set<String> FEEDBACK_MODES = Set.of("NONE", "CHAT", "SOUND", "BOTH");

    public boolean copyToClipboard = true;
    public boolean keepOriginalFile = true;
    public String feedbackMode = "BOTH";

    public static F2Config load() {
        if (Files.exists(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, which falls through to the defaults below.
                F2Config loaded = GSON.fromJson(reader, F2Config.class);
                if (loaded != null) {
                    loaded.normalize();
                    return loaded;
                }
            } catch (Exception exception) {
                // Any read or parse failure ends up here, and the defaults are then saved over the
                // existing file.
                LOGGER.warn("读取配置失败，将使用默认配置", exception);
            }
        }
        F2Config config = new F2Config();
        // Creates the file on first run, and replaces one that could not be used.
        config.save();
        return config;
    }

    public void save() {
        try {
            // A failed write is only logged; the in-memory values stay in effect for this session.
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            LOGGER.warn("保存配置失败", exception);
        }
    }

    private void normalize() {
        if (!FEEDBACK_MODES.contains(feedbackMode)) {
            feedbackMode = "BOTH";
        }
    }
}
