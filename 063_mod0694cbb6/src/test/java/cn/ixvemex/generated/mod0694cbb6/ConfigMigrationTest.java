/*
 * Checks the config migration that runs as the host starts, using files written in the directory
 * before the start to stand for an older layout. A separate abilities file is merged into the
 * common file and kept with a .merged.bak suffix, and a boss file at revision 0 has its old
 * default health raised while its owner's combo interval stays and the revision is moved to 8. The
 * order in start matters: the files must exist before Host.start, or there is nothing to migrate.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
        // Only kunpeng is switched off, so every other switch keeps its default; that is why seven
        // arrows still reads as enabled.
        Files.writeString(config.resolve("slashblade-brainhole-sa-se-abilities.toml"), "[slashArts]\nkunpeng = false\n");
        // a boss file of revision 0: an old default health, a combo interval of the player's own
        Files.writeString(config.resolve(MyriadBossConfig.FILE), "[combat]\nhealth = 1000.0\ncomboIntervalTicks = 3\n[migration]\nrevision = 0\n");
        // The returned host is not kept, since the tests only read config values and files on
        // disk.
        Host.start(dir, false);
    }

    @Test
    void theOldSwitchReachesTheCommonFileAndTheOldFileIsKeptAsBackup() throws IOException {
        assertFalse(AbilityConfig.saEnabled(GeneratedMod.KUNPENG));
        assertTrue(AbilityConfig.saEnabled(GeneratedMod.SEVEN_ARROWS));
        // The switch has to appear in the common file on disk, not only in the loaded value.
        assertTrue(Files.readString(config.resolve("slashblade-brainhole-sa-se-common.toml")).contains("kunpeng = false"));
        assertTrue(Files.exists(config.resolve("slashblade-brainhole-sa-se-abilities.toml.merged.bak")));
    }

    @Test
    void anOldBossFileHasItsOldDefaultsUpgradedAndTheOwnersValuesKept() throws IOException {
        // 1000 was an old default, so it is replaced by 4096; the interval of 3 is the owner's own
        // value and is kept as it was.
        assertEquals(4096, MyriadBossConfig.HEALTH.get(), 0.01);
        assertEquals(3, MyriadBossConfig.COMBO_INTERVAL.get());
        // The file goes from revision 0 to 8 in a single start.
        assertTrue(Files.readString(config.resolve(MyriadBossConfig.FILE)).contains("revision = 8"));
    }
}
