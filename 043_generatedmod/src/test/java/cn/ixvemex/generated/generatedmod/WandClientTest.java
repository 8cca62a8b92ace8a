/*
 * Walks the homestead wand through a client-hosted game. A sneaking use sets the first corner, a
 * plain use of the second corner opens the creation menu, and Create makes the residence and
 * clears the client's stored corner. ClientWandState is read directly after each step. The test
 * ends with a sneaking use inside the new residence, which reports that it exists.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.generatedmod.client.ClientWandState;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wand's corners on the client side, and the homestead menu it opens. */
class WandClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        // Set before Host.start so the mod's config files are written in the temp folder.
        System.setProperty("user.dir", tmp.toString());
        host = Host.start(tmp, true);
    }

    @Test
    void wandCornersOpenTheMenuWhichCreatesTheResidence() {
        host.run("give more_than_decoration:homestead_wand");
        host.run("sneak on");
        assertEquals("[Dev] message.more_than_decoration.first_corner_set[10, 0, 10]", host.run("use block 10 0 10").get(0));
        assertTrue(ClientWandState.hasFirst());
        host.run("sneak off");
        // Without sneaking, the use sets the second corner and opens the menu, whose lines show
        // the corner values.
        host.run("use block 12 2 12");
        List<String> screen = host.run("screen");
        assertTrue(screen.containsAll(List.of("[screen] 10", "[screen] 12", "[screen] gui.more_than_decoration.create")), screen.toString());
        // the name box, then Create
        host.run("click widget 7");
        host.run("type Garden");
        assertTrue(host.run("click widget 8").contains("[Dev] message.more_than_decoration.residence_created[Garden]"));
        // Creating the residence consumes the stored first corner.
        assertEquals(false, ClientWandState.hasFirst());
        host.run("sneak on");
        assertTrue(host.run("use block 11 1 11").contains("[Dev] message.more_than_decoration.residence_exists[Garden]"));
        assertTrue(ClientWandState.hasExisting());
    }
}
