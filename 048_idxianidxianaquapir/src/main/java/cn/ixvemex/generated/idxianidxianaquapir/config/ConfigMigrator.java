/*
 * Installs the bundled default config into the config directory after deleting the legacy file.
 * The bundled text replaces the installed file unless that file already holds the current version
 * marker, so current files keep their edits.
 */
package cn.ixvemex.generated.idxianidxianaquapir.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ConfigMigrator {
    public static final String CONFIG_VERSION = "1.1.0";
    private static final String MARKER = "#configVersion=";
    private static final String FILE_NAME = "immortal_spells-common.toml";
    private static final String LEGACY_FILE_NAME = "immortal_arts-common.toml";
    private static final String RESOURCE = "/immortal_spells-default.toml";

    private ConfigMigrator() {}

    /**
     * Places the bundled config into {@code config/}, overwriting the installed
     * file unless it already carries the current version marker.
     */
    public static void apply() {
        Path dir = FMLPaths.CONFIGDIR.get();
        Path target = dir.resolve(FILE_NAME);
        // Any IOException, such as a failed delete, silently skips every later step.
        try {
            Files.createDirectories(dir);
            // Remove the legacy config file if present.
            Files.deleteIfExists(dir.resolve(LEGACY_FILE_NAME));
            String bundled = readBundled();
            // When the resource is missing, nothing is written, but the legacy file is already
            // gone.
            if (bundled == null) return;
            boolean overwrite = true;
            if (Files.exists(target)) {
                String existing = Files.readString(target, StandardCharsets.UTF_8);
                // A plain substring test: a file with #configVersion=1.0.0 is overwritten and
                // loses its edits.
                overwrite = !existing.contains(MARKER + CONFIG_VERSION);
            }
            if (overwrite) {
                Files.writeString(target, bundled, StandardCharsets.UTF_8);
            }
        } catch (IOException ignored) {
            // I/O failures are ignored.
        }
    }

    private static String readBundled() {
        try (InputStream in = ConfigMigrator.class.getResourceAsStream(RESOURCE)) {
            // Returns null when the resource is absent or unreadable.
            if (in == null) return null;
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            return null;
        }
    }
}
