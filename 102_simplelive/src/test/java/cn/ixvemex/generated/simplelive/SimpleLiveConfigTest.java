/*
 * Checks how simplelive reads config/simplelive.json. One test writes the file before the Host
 * starts, then reads back the corrected file and runs /lives commands against the bounds it set. A
 * second test feeds broken JSON straight to SimpleLiveConfig.load and restores the file
 * afterwards.
 */
package cn.ixvemex.generated.simplelive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleLiveConfigTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The default of 7 exceeds the maximum of 5, and the level of 9 exceeds 4; the load
        // corrects both and writes them back.
        Files.writeString(dir.resolve("config/simplelive.json"),
            "{\"defaultLives\": 7, \"maximumLives\": 5, \"administratorPermissionLevel\": 9, \"hudVisibleByDefault\": false}");
        host = Host.start(dir, false);
    }

    @Test
    void configSetsLivesBoundsAndAdministratorLevelCorrectedAndWrittenBack() throws Exception {
        // the default above the maximum is cut to it, and the permission level to 4
        JsonObject written = JsonParser.parseString(Files.readString(dir.resolve("config/simplelive.json"))).getAsJsonObject();
        assertEquals(5, written.get("defaultLives").getAsInt());
        assertEquals(4, written.get("administratorPermissionLevel").getAsInt());
        assertEquals(false, written.get("hudVisibleByDefault").getAsBoolean());

        // The player has 5 lives, the default after it was cut to the maximum.
        assertEquals(List.of("[Dev] command.simplelive.self[5]"), host.run("/lives"));
        // The count argument is bounded by maximumLives, so 6 fails while the command is parsed.
        assertTrue(host.run("/lives add Dev 6").get(0).contains("Integer must not be more than 5"));
        assertEquals("[Dev] command.simplelive.add[Dev, 5, 5]", host.run("/lives add Dev 5").get(1));
        // hudVisibleByDefault false carries into a newly created player state.
        assertEquals(false, LivesState.get(host.server()).getOrCreate(host.player().getUUID()).hudVisible());
        host.run("op 3");
        // Operator level 3 is below the corrected level 4, so the admin form of /lives does not
        // parse.
        assertTrue(host.run("/lives Dev").get(0).contains("Unknown command"));
    }

    @Test
    void unreadableConfigFallsBackToDefaultsAndIsLeftAsWritten() throws Exception {
        Path file = dir.resolve("config/simplelive.json");
        String kept = Files.readString(file);
        // The doubled comma makes this JSON unreadable.
        String broken = "{\"defaultLives\": 7, \"maximumLives\": 5,, }";
        try {
            Files.writeString(file, broken);
            SimpleLiveConfig config = SimpleLiveConfig.load();
            // 3 is the built-in default, not the file's 7 or the corrected 5.
            assertEquals(3, config.defaultLives);
            assertEquals(broken, Files.readString(file));
        } finally {
            // The corrected file is put back whatever the assertions did, because the other test
            // reads it.
            Files.writeString(file, kept);
        }
    }
}
