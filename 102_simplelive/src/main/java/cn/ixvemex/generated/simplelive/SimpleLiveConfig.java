/*
 * Loads the mod's JSON settings from the Fabric config directory with Gson, falling back to the
 * field defaults. It then validates the values and rewrites the file so it lists every field. It
 * is loaded once at startup into GeneratedMod.CONFIG.
 */
package cn.ixvemex.generated.simplelive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleLiveConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeneratedMod.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = GeneratedMod.MOD_ID + ".json";

    public int defaultLives = 3;
    public int maximumLives = 999999;
    public int administratorPermissionLevel = 2;
    public boolean hudVisibleByDefault = true;

    public static SimpleLiveConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        SimpleLiveConfig config = new SimpleLiveConfig();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Fields missing from the file keep their initial values, because Gson builds the
                // object through the no-argument constructor. A null result, as from an empty
                // file, keeps the defaults.
                SimpleLiveConfig loaded = GSON.fromJson(reader, SimpleLiveConfig.class);
                if (loaded != null) {
                    config = loaded;
                }
            } catch (Exception exception) {
                // On a read or parse failure the validated defaults are returned without saving,
                // so the unreadable file stays on disk as it was.
                LOGGER.error("读取配置文件 {} 失败，将使用默认配置。", path, exception);
                config.validate();
                return config;
            }
        }
        config.validate();
        config.save(path);
        return config;
    }

    /**
     * Enforces these ranges: defaultLives at least 0, maximumLives at least 1, defaultLives no
     * higher than maximumLives, and a permission level of 0..4. For example, a default of 10 with
     * a maximum of 5 becomes 5.
     */
    private void validate() {
        defaultLives = Math.max(0, defaultLives);
        maximumLives = Math.max(1, maximumLives);
        if (defaultLives > maximumLives) {
            defaultLives = maximumLives;
        }
        administratorPermissionLevel = Math.max(0, Math.min(4, administratorPermissionLevel));
    }

    /**
     * Write errors are only logged; the config in memory is still used.
     */
    private void save(Path path) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception exception) {
            LOGGER.error("写入配置文件 {} 失败。", path, exception);
        }
    }
}
