package cn.ixvemex.generated.swarmdrones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.swarmdrones.downed.DownedManager;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Downed and revived, teams (107-c); each test with its own players. */
class SquadTest {
    static final String TEAM = "message cn.ixvemex.generated.swarmdrones.net.NetworkHandler$TeamActionPacket ";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void lethalHitDownsThePlayerUntilTheTimeRunsOut() {
        run("join Dan");
        run("die");
        assertEquals(1.0F, host.player().getHealth());
        assertTrue(DownedManager.isDowned(host.player()));
        run("tick 1199");
        assertTrue(host.player().isAlive());
        run("tick 1");
        assertFalse(host.player().isAlive());
    }

    @Test
    void defibrillatorRevivesItsDownedHolder() {
        run("join Eve");
        run("die");
        run("give swarm_drones:defibrillator");
        assertTrue(run("use item").contains("[Eve actionbar] gui.swarm_drones.downed.revived"));
        assertFalse(DownedManager.isDowned(host.player()));
        assertEquals(6.0F, host.player().getHealth());
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void inviteAcceptedJoinsTheTeam() {
        run("join Tia");
        run("join Alex");
        run("as Tia");
        assertEquals("[Tia] msg.swarm_drones.team.created[A]", run(TEAM + "0 A"));
        assertTrue(run(TEAM + "1 Alex").contains("[Alex] msg.swarm_drones.team.invite_from[Tia, A]"));
        run("as Alex");
        assertTrue(run(TEAM + "2 -").contains("[Alex] msg.swarm_drones.team.joined[A]"));
        assertEquals("A", TeamManager.get().teamNameOf(host.player().getUUID()));
        assertTrue(TeamManager.get().sameTeam(host.player().getUUID(),
            host.player().getServer().getPlayerList().getPlayerByName("Tia").getUUID()));
    }
}
