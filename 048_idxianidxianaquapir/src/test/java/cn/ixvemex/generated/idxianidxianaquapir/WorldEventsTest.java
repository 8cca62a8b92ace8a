/*
 * Summons one barrier through a server command, finds it among the overworld's entities, and
 * checks that BarrierProtection.barriers() holds it while the server runs and no longer holds it
 * once the host is closed.
 */
package cn.ixvemex.generated.idxianidxianaquapir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The events the Forge stand-in posts as the world changes: the server stopping unloads its level. */
class WorldEventsTest {
    @Test
    void quitForgetsTheBarriersOfTheUnloadedLevel(@TempDir Path dir) {
        Host host = Host.start(dir, false);
        host.run("/summon immortal_spells:barrier 0 70 0");
        BarrierEntity barrier = (BarrierEntity) host.server().overworld().getAllEntities().stream().filter(BarrierEntity.class::isInstance).findFirst().orElseThrow();
        assertTrue(BarrierProtection.barriers().contains(barrier));
        // The barrier object found before closing is kept, so the check after closing does not
        // need a running world to look it up again.
        host.close();
        assertFalse(BarrierProtection.barriers().contains(barrier));
    }
}
