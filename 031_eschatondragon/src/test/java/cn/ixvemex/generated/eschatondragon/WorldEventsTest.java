/*
 * Checks world events through a shared in-process host: a ward passive that holds a player's
 * respawn point when a later bed would move it, and server shutdown removing a summoned warrior
 * shadow. The order of the tests matters because the last one closes the host.
 */
package cn.ixvemex.generated.eschatondragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The game events the NeoForge stand-in posts as the world changes: a bed's respawn point, the server stopping. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void theWardKeepsTheRespawnPointABedWouldMove() {
        ServerPlayer ria = host.join("Ria");
        host.run("as Ria");
        host.run("op 2");
        // Sleeping at 20 64 20 and then waking sets the bed respawn point that the ward must keep
        // afterwards.
        host.run("sleep 20 64 20");
        host.run("wake");
        assertEquals(new BlockPos(20, 64, 20), ria.getRespawnPosition());
        host.run("/eschaton_passive ward");
        host.run("sleep 25 64 25");
        assertEquals(new BlockPos(20, 64, 20), ria.getRespawnPosition());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void quitDiscardsTheShadowsOfTheUnloadingChunks() {
        host.run("/summon eschaton_dragon:warrior_shadow 40 64 40");
        // Finds the shadow within 64 blocks of the host player; get(0) throws if the summon
        // produced no shadow.
        WarriorShadowEntity shadow = host.server().overworld().getEntitiesOfClass(WarriorShadowEntity.class, host.player().getBoundingBox().inflate(64)).get(0);
        host.close();
        assertTrue(shadow.isRemoved());
    }
}
