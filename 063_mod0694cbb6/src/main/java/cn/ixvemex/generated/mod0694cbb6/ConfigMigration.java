package cn.ixvemex.generated.mod0694cbb6;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Merges the values of the old separate abilities config into the common config: each path given
 * that the old file holds is copied into the common file, and the old file is renamed .merged.bak.
 */
final class ConfigMigration {
    static final String COMMON = "slashblade-brainhole-sa-se-common.toml";
    static final String LEGACY = "slashblade-brainhole-sa-se-abilities.toml";

    private ConfigMigration() {}

    /** True when an old abilities file was there and was merged. */
    static boolean migrate(Path configDir, List<List<String>> paths) throws IOException {
        Path legacy = configDir.resolve(LEGACY);
        if (!Files.isRegularFile(legacy)) return false;
        Path common = configDir.resolve(COMMON);
        try (CommentedFileConfig old = CommentedFileConfig.builder(legacy).sync().build();
             CommentedFileConfig target = CommentedFileConfig.builder(common).sync().build()) {
            old.load();
            if (Files.exists(common)) target.load();
            for (List<String> path : paths) {
                if (old.contains(path)) target.set(path, old.<Object>get(path));
            }
            target.save();
        }
        Files.move(legacy, legacy.resolveSibling(LEGACY + ".merged.bak"), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }
}
