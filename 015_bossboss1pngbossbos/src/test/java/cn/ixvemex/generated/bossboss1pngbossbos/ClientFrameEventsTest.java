package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the client does at each drawn frame (`frame`): its start (Forge's RenderTickEvent) and its field of view. */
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
    void aTimeStopHoldsThePlayersViewWhileTheMouseMoves() {
        MoonRainbowWarden boss = warden(0);
        TimeStopManager.start(host.player().serverLevel(), boss, 200);
        host.run("tick 1");
        float yaw = Minecraft.getInstance().player.getYRot();
        host.run("frame 100 0");
        float after = Minecraft.getInstance().player.getYRot();
        TimeStopManager.release(boss);
        boss.forcePurge();
        assertEquals(yaw, after, 0.01F);
    }

    @Test
    void aBurstShockWidensTheFieldOfView() {
        MoonRainbowWarden boss = warden(600);
        boss.setBurstShock(16);
        String frame = String.join("\n", host.run("frame"));
        boss.forcePurge();
        double fov = Double.parseDouble(frame.replaceAll("(?s).*field of view ", "").trim());
        assertTrue(fov > 71.0, frame);
    }
}
