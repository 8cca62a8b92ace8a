/*
 * Runs the blade trail client mod on a Host started with its client side, in a fixed order,
 * because later tests depend on earlier state. That state includes the config file under
 * config/ignis_bladetrail.json, the static BladeTrailConfig fields and the entities summoned so
 * far. The first tests cover the client commands and the config file reload, including clamping.
 * The middle tests summon bosses and step ticks and render frames to check trail pieces and
 * particles. The last test drives the config screen and reads back what it saved.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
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

/** The NeoForge build, started with its client side and the Cataclysm stand-in's two bosses. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BladeTrailTest {
    @TempDir
    static Path dir;
    static Host host;
    static Path file;

    @BeforeAll
    static void start() {
        // true starts the client side, which the screen and client level checks below need.
        host = Host.start(dir, true);
        file = dir.resolve("config/ignis_bladetrail.json");
    }

    @Test
    @Order(1)
    void clientCommandsListIdsAndToggle() throws Exception {
        assertEquals(List.of("[Dev] [刀光] 附近没有非玩家实体"), host.run("/bladetrail ids"));
        host.run("/summon minecraft:zombie 5 0 0");
        host.run("/summon minecraft:zombie 6 0 0");
        host.run("/summon minecraft:creeper 7 0 0");
        // ids groups nearby non-player entities by type id with a count, sorted by id, so one
        // creeper comes before two zombies.
        assertEquals(List.of("[Dev] [刀光] minecraft:creeper × 1", "[Dev] [刀光] minecraft:zombie × 2"), host.run("/bladetrail ids"));
        assertEquals(List.of("[Dev] [刀光] 总开关已关闭"), host.run("/bladetrail toggle"));
        // Toggling writes the file at once, with "enabled" false after the first toggle; the
        // second toggle turns it back on.
        assertTrue(Files.readString(file).contains("\"enabled\": false"));
        assertEquals(List.of("[Dev] [刀光] 总开关已开启"), host.run("/bladetrail toggle"));
        assertEquals(10, host.run("/bladetrail status").size());
        host.run("/bladetrail gui");
        assertInstanceOf(BladeTrailConfigScreen.class, Minecraft.getInstance().screen);
        // The config screen is closed again so it is not open during the next test.
        host.run("screen close");
    }

    @Test
    @Order(2)
    void configIsWrittenWithDefaultsAndReadOnReloadMigratedAndClamped() throws Exception {
        // The first run wrote the file with defaults, including a cursed flame density of 1.6.
        assertTrue(Files.readString(file).contains("\"cursedFlameDensity\": 1.6"));
        // Out-of-range values test clamping. Soul colour 300 and -5 become 255 and 0, trail life 5
        // becomes 2.0, and idle density -1 becomes 0. The flame target gains a trailing "*".
        Files.writeString(file, "{\"trailColor\":[255,190,90],\"soulColor\":[300,-5,90],\"trailLifeSeconds\":5,"
            + "\"flameTargets\":[\"cataclysm:maledictus\"],\"idleFlameDensity\":-1,\"targets\":[\"CATACLYSM:Ign?s\"]}");
        assertEquals(List.of("[Dev] [刀光] 配置已重新加载"), host.run("/bladetrail reload"));
        assertEquals(List.of(205, 126, 0, 255, 0, 90), List.of(BladeTrailConfig.trailR, BladeTrailConfig.trailG, BladeTrailConfig.trailB,
            BladeTrailConfig.soulR, BladeTrailConfig.soulG, BladeTrailConfig.soulB));
        assertEquals(2.0, BladeTrailConfig.trailLifeSeconds);
        assertEquals(0.0, BladeTrailConfig.idleFlameDensity);
        assertEquals(List.of("cataclysm:maledictus*"), BladeTrailConfig.flameTargets);
        // a broken file keeps what was read
        Files.writeString(file, "{\"trailWidth\":");
        host.run("/bladetrail reload");
        // The targets read on the previous reload survive the broken file.
        assertEquals(List.of("CATACLYSM:Ign?s"), BladeTrailConfig.targets);
        Files.delete(file);
        host.run("/bladetrail reload");
        // The static field is reset directly so later tests start from a trail life of 0.45.
        BladeTrailConfig.trailLifeSeconds = 0.45;
    }

    @Test
    @Order(3)
    void ignisSwingDrawsATrailInsideItsAttackWindowOnly() {
        // trail points age in real time: a loaded machine's frames must not outlast them
        BladeTrailConfig.trailLifeSeconds = 2.0;
        // Ignis is summoned three blocks along z, moving further along z, then shot with an arrow
        // before 12 ticks run.
        host.run("/summon cataclysm:ignis 0 0 3 {Motion:[0.0d,0.0d,0.3d]}");
        host.run("shoot arrow cataclysm:ignis");
        host.run("tick 12");
        frames(3);
        // In the first three frames there is one target and no trail piece yet; three frames later
        // the status shows two pieces, all in the first batch.
        assertTrue(host.run("/bladetrail status").contains("[Dev] [刀光]   本帧目标=1, 光带=0片(黄批0/蓝批0)"));
        frames(3);
        assertTrue(host.run("/bladetrail status").contains("[Dev] [刀光]   本帧目标=1, 光带=2片(黄批2/蓝批0)"));
        // Restores the trail life changed at the start of this test.
        BladeTrailConfig.trailLifeSeconds = 0.45;
    }

    @Test
    @Order(4)
    void maledictusHalberdSpraysCursedFlamesAsItMovesButNotWithItsBow() {
        host.run("/summon cataclysm:maledictus 0 0 -3 {Weapon:1,Motion:[1.0d,0.0d,0.0d]}");
        int before = Minecraft.getInstance().level.particlesAdded;
        frames(4);
        // A maledictus with Weapon 1 moving for four frames adds no client particles.
        assertEquals(before, Minecraft.getInstance().level.particlesAdded);
        host.run("/summon cataclysm:maledictus 0 0 -6 {Weapon:2,Motion:[1.0d,0.0d,0.0d]}");
        frames(4);
        // The count is taken from before the first summon, so at least three particles come from
        // the Weapon 2 maledictus.
        assertTrue(Minecraft.getInstance().level.particlesAdded - before >= 3);
    }

    @Test
    @Order(5)
    void configScreenSavesEachChange() throws Exception {
        host.run("screen config ignis_bladetrail");
        host.run("click widget 1");
        host.run("click widget 3 0.5");
        String saved = Files.readString(file);
        // Each click is saved right away: widget 1 turns ignisTrail off, and widget 3 clicked at
        // 0.5 sets the trail life to 0.825.
        assertTrue(saved.contains("\"ignisTrail\": false") && saved.contains("\"trailLifeSeconds\": 0.825"), saved);
    }

    /**
     * Each step runs one game tick and then renders one client frame.
     */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            host.run("tick");
            host.run("frame");
        }
    }
}
