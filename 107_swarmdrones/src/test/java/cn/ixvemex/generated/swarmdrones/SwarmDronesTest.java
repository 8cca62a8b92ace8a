/*
 * Starts one server host from a config file holding an old flat key. Each test then joins its own
 * player, so point balances do not carry across tests. The tests check creative-tab contents,
 * moving the key into its section, points paid for a kill, the three point commands with their
 * feedback, and buying and refunding a range tier.
 */
package cn.ixvemex.generated.swarmdrones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, config, points, commands and upgrades (107-a); one world, each test with its own player. */
class SwarmDronesTest {
    /**
     * This prefix names the nested packet class by its binary name, with $ before the inner class.
     * The two numbers appended later are the upgrade and the tier to move to.
     */
    static final String UPGRADE = "message cn.ixvemex.generated.swarmdrones.net.NetworkHandler$UpgradeActionPacket ";
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        // an old config with the flat top-level key: the start moves it into its section
        config = dir.resolve("config/swarm_drones-common.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "droneCount = 30\n");
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void startRegistersContentIntoTheTabs() {
        assertEquals("Tab tools_and_utilities: swarm_drones:swarm_drone_phone, swarm_drones:nuke_case, swarm_drones:sentry_gun",
            run("tab tools_and_utilities"));
        assertTrue(run("tab functional_blocks").contains("swarm_drones:shop"));
        run("/summon swarm_drones:drone_carrier 0 100 0");
        assertTrue(run("inspect swarm_drones:drone_carrier").contains("health 100.0/100.0"));
    }

    @Test
    void flatConfigKeyMovesIntoItsSection() throws IOException {
        // Reads 30 even though the file held the key at top level.
        assertEquals(30, SwarmConfig.DRONE_COUNT.get());
        String text = Files.readString(config);
        // Checks that the [general] header now comes before the moved key.
        assertTrue(text.indexOf("[general]") < text.indexOf("droneCount = 30"), text);
    }

    @Test
    void killPaysRoundedMaxHealthToTheKiller() {
        run("join Kim");
        run("/swp give Kim 10");
        run("/summon minecraft:zombie 2 0 0");
        for (int i = 0; i < 20; i++) {
            run("attack minecraft:zombie");
        }
        // The player starts with 10 and the zombie's kill pays 20, giving 30.
        assertEquals(30, PointsManager.get(host.player()));
    }

    @Test
    void pointCommandsTellTargetAndSource() {
        run("join Pia");
        // Each command produces two lines, one sent to the target and one as feedback to the
        // source. Taking 50 from 40 leaves 0, not -10.
        assertEquals("[Pia] command.swarm_drones.points.added[40, 40]\n[Pia] 已对 1 名玩家发放 40 点（合计 40）", run("/swp give Pia 40"));
        assertEquals("[Pia] command.swarm_drones.points.taken[50, 0]\n[Pia] 已对 1 名玩家扣除 50 点（合计 0）", run("/swarmpoints take Pia 50"));
        assertEquals("[Pia] command.swarm_drones.points.set[7, 7]\n[Pia] 已对 1 名玩家设置 7 点（合计 7）", run("/swp set Pia 7"));
        assertTrue(run("/swp query").startsWith("[Pia] Pia：7 点 · 4 "));
        assertTrue(run("/swp diag").contains("| points=7 | pointsMode=byKill |"));
    }

    @Test
    void rangeTierIsBoughtAndRefunded() {
        run("join Ugo");
        run("/swp give Ugo 500");
        assertEquals("[Ugo actionbar] gui.swarm_drones.shop.upgraded[gui.swarm_drones.shop.up.range, 8 gui.swarm_drones.shop.unit_chunks, 120]",
            run(UPGRADE + "0 1"));
        assertEquals(380, PointsManager.get(host.player()));
        run(UPGRADE + "0 0");
        // Going back to tier 0 refunds 96, which is 80% of 120, giving 476.
        assertEquals(476, PointsManager.get(host.player()));
    }
}
