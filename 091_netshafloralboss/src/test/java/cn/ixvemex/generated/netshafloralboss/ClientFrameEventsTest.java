package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sounds the client plays go by the loaders first (Forge's PlaySoundEvent): the nightmare's silence drops them. */
class ClientFrameEventsTest {
    @Test
    void theSilenceNightmareMutesTheSoundsTheClientPlays(@TempDir Path dir) {
        System.setProperty("user.home", dir.toString());
        Host host = Host.start(dir, true);
        host.run("op 2");
        // a torch put out by the nightmare sounds on the player's client
        host.run("place minecraft:torch 2 0 0");
        host.run("/netsha_nightmare torch");
        assertEquals(List.of("[screen] none open", "[sound] minecraft:block.beacon.deactivate (volume 0.4, pitch 0.65)"), host.run("screen"));
        host.run("place minecraft:torch 2 0 1");
        host.run("/netsha_nightmare silence");
        host.run("/netsha_nightmare torch");
        assertEquals(List.of("[screen] none open"), host.run("screen"));
    }
}
