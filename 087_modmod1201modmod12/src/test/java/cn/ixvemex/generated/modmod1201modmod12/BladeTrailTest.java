/*
 * Runs four tests in a fixed order against one Host started once in a temp directory. They cover
 * the client /bladetrail commands and their JSON file, trail points from an ignis swing, flame
 * particles from a maledictus, and a toggle on the config screen. Nothing is reset between tests,
 * so entities and the edited file stay behind. The order annotations keep each test's starting
 * state predictable.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Forge build (087 with 049's later Forge files), started with its client side and the Cataclysm stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BladeTrailTest {
    @TempDir
    static Path dir;
    static Host host;
    static Path file;

    @BeforeAll
    static void start() {
        host = Host.start(dir, true);
        file = dir.resolve("config/ignis_bladetrail.json");
    }

    @Test
    @Order(1)
    void clientCommandsListIdsToggleAndReload() throws Exception {
        // With no non-player entity near Dev the ids subcommand reports none. The zombie summoned
        // at 5 0 0 is then listed with count 1.
        assertEquals(List.of("[Dev] [刀光] 附近没有非玩家实体"), host.run("/bladetrail ids"));
        host.run("/summon minecraft:zombie 5 0 0");
        assertEquals(List.of("[Dev] [刀光] minecraft:zombie × 1"), host.run("/bladetrail ids"));
        assertEquals(List.of("[Dev] [刀光] 已关闭"), host.run("/bladetrail toggle"));
        assertEquals(List.of("[Dev] [刀光] 已开启"), host.run("/bladetrail toggle"));
        // Toggling twice returns to enabled, and the saved file must by then hold enabled true and
        // trailFlow 0.8.
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"trailFlow\": 0.8") && saved.contains("\"enabled\": true"), saved);
        // The width is changed on disk from 0.6 to 0.9, so reload must read the file again to
        // reach 0.9.
        Files.writeString(file, saved.replace("\"trailWidth\": 0.6", "\"trailWidth\": 0.9"));
        assertEquals(List.of("[Dev] [刀光] 配置已重新加载"), host.run("/bladetrail reload"));
        assertEquals(0.9, BladeTrailConfig.trailWidth);
    }

    @Test
    @Order(2)
    void ignisSwingLeavesTrailPointsInsideItsAttackWindow() {
        host.run("/summon cataclysm:ignis 0 0 3 {Motion:[0.0d,0.0d,0.3d]}");
        host.run("shoot arrow cataclysm:ignis");
        host.run("tick 12");
        // Twelve ticks after the arrow, three frames still leave the first arm with 0 points and
        // three more give 3. This pins the attack window's start between them.
        frames(3);
        assertEquals(0, TrailManager.arms().iterator().next().points.size());
        frames(3);
        assertEquals(3, TrailManager.arms().iterator().next().points.size());
    }

    @Test
    @Order(3)
    void maledictusHalberdSpraysCursedFlamesAsItMoves() {
        // particlesAdded is measured from before the summon so particles from earlier tests are
        // not counted; at least 3 new ones must appear within 4 frames.
        int before = Minecraft.getInstance().level.particlesAdded;
        host.run("/summon cataclysm:maledictus 0 0 -6 {Weapon:2,Motion:[1.0d,0.0d,0.0d]}");
        frames(4);
        assertTrue(Minecraft.getInstance().level.particlesAdded - before >= 3);
    }

    @Test
    @Order(4)
    void configScreenFromTheModListSavesEachChange() throws Exception {
        host.run("screen config ignis_bladetrail");
        // One click on widget 2 must write maledictusFlames false to disk at once and turn
        // flameActive off.
        host.run("click widget 2");
        assertTrue(Files.readString(file).contains("\"maledictusFlames\": false"));
        assertTrue(!BladeTrailConfig.flameActive());
    }

    /**
     * Each step is one tick command followed by one frame command.
     */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            host.run("tick");
            host.run("frame");
        }
    }
}
