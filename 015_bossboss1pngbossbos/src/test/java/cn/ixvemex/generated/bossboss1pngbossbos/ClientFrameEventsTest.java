package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The field of view of a drawn frame (`frame`), as the mods leave it (Forge's ViewportEvent.ComputeFov). */
class ClientFrameEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /** A warden hatched from its egg 10 blocks beside the player, who stands at 0 0 z. */
    static MoonRainbowWarden warden(int z) {
        host.run("goto 0 0 " + z);
        host.run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        host.run("use block 10 -1 " + z);
        return host.player().level().getEntitiesOfClass(MoonRainbowWarden.class, host.player().getBoundingBox().inflate(50)).get(0);
    }

    @Test
    void aBurstShockWidensTheFieldOfView() {
        MoonRainbowWarden boss = warden(600);
        boss.setBurstShock(16);
        String frame = String.join("\n", host.run("frame"));
        boss.forcePurge();
        double fov = Double.parseDouble(frame.replaceAll("(?s).*field of view ([0-9.]+);.*", "$1"));
        assertTrue(fov > 71.0, frame);
    }
}
