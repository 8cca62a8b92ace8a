/*
 * Checks that the stardust gift item exposes the Curios item capability once given to the player.
 */
package cn.ixvemex.generated.stardust;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosCapability;

/** The Forge world events the stand-ins post, as the part's handlers hear them. */
class ForgeWorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void theStardustGiftIsACurioByItsCapability() {
        // The given item is read from the main hand, where the capability query looks.
        host.run("give stardust:stardust_gift");
        assertTrue(host.player().getMainHandItem().getCapability(CuriosCapability.ITEM).isPresent());
    }
}
