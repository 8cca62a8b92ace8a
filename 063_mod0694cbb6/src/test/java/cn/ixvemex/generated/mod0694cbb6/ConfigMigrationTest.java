package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An old separate abilities file is merged into the common config at the start. */
class ConfigMigrationTest {
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        config = dir.resolve("config");
        Files.createDirectories(config);
        Files.writeString(config.resolve("slashblade-brainhole-sa-se-abilities.toml"), "[slashArts]\nkunpeng = false\n");
        Host.start(dir, false);
    }

    @Test
    void theOldSwitchReachesTheCommonFileAndTheOldFileIsKeptAsBackup() throws IOException {
        assertFalse(AbilityConfig.saEnabled(GeneratedMod.KUNPENG));
        assertTrue(AbilityConfig.saEnabled(GeneratedMod.SEVEN_ARROWS));
        assertTrue(Files.readString(config.resolve("slashblade-brainhole-sa-se-common.toml")).contains("kunpeng = false"));
        assertTrue(Files.exists(config.resolve("slashblade-brainhole-sa-se-abilities.toml.merged.bak")));
    }
}
