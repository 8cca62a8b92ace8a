package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The nightmare's letter, on a client of its own (the story's client test frees its player from the curse). */
class NightmareLetterTest {
    @Test
    void letterRollWritesALetterOnTheDesktop(@TempDir Path dir) throws Exception {
        System.setProperty("user.home", dir.toString());
        // The letter's name is fixed, so its existence alone shows that a roll wrote it.
        Path letter = Files.createDirectories(dir.resolve("Desktop")).resolve("Netsha_来信_01.txt");
        Host host = Host.start(dir, true);
        // a roll needs the player 12000 ticks in the world; its nightmare events are cleared meanwhile, its health kept
        for (int i = 0; i < 60; i++) {
            host.run("tick 200");
            host.run("/netsha_nightmare clear");
            host.player().setHealth(host.player().getMaxHealth());
        }
        // a roll writes a letter one time in seven (15 %); each roll books the next 12000 ticks ahead, set back here
        for (int i = 0; i < 300 && !Files.exists(letter); i++) {
            // 0 makes the next roll due at once.
            host.player().getPersistentData().getCompound("NetshaNightmare").putLong("LetterRoll", 0);
            host.run("tick 20");
            Thread.sleep(5);
        }
        // the letter is created, then written: a read in between finds it empty
        for (int i = 0; i < 200 && !(Files.exists(letter) && Files.size(letter) > 0); i++) Thread.sleep(10);
        assertTrue(Files.readString(letter).startsWith("《高墙来信》"));
    }
}
