/*
 * Drives the Forge build's per-command switches end to end. A config file written before
 * Host.start seeds the server switches, and a client key opens a panel whose widget toggles a
 * command. Toggles go through NetworkHandler and may rewrite the file, and the server pushes its
 * state to the client every 100 ticks. All tests share one host and the static arrays in
 * CommandAccessConfig, so each test puts back what it changes.
 */
package cn.ixvemex.generated.modd36ffacb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge take, loaded alone with its client as ./run 019_ixvemex --loader forge --client does: switches, config, channel, panel. */
class CommandSwitchesTest {
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // The file must exist before the host starts, because it is read at start-up. Only weather
        // is listed, so the other commands keep their defaults.
        config = dir.resolve("config/command_access.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"weather\": false}");
        System.setProperty("host.loader", "forge");
        // The second argument is true here, which the key, screen and action-bar checks below rely
        // on.
        host = Host.start(dir, true);
    }

    @Test
    void aSwitchLetsLevelZeroUseItsCommandUntilThePanelTurnsItOff() {
        host.run("op 0");
        // With the time switch on, level 0 may use /time.
        assertEquals(List.of("[Dev] commands.time.set[1000]"), host.run("/time set day"));
        host.run("key key.command_modification.open_panel");
        host.run("click widget 1");
        assertTrue(host.run("/time set day").get(0).startsWith("[Dev] Unknown command"));
        // The last command tree sent to Dev no longer has the time node, so the client's tree
        // follows the switch.
        assertFalse(lastCommands(host.player()).contains("time"));
        host.run("op 2");
        // Level 2 still reaches /time with the switch off.
        assertEquals(List.of("[Dev] commands.time.set[1000]"), host.run("/time set day"));
        // Turns time back on and restores level 4 for the other tests.
        host.run("click widget 1");
        host.run("screen close");
        host.run("op 4");
    }

    @Test
    void configIsReadKeepingMissingKeysAndWrittenOnlyWhenAToggleChangesIt() throws Exception {
        assertFalse(CommandAccessConfig.SERVER_ENABLED[CommandAccessConfig.WEATHER]);
        assertTrue(CommandAccessConfig.SERVER_ENABLED[CommandAccessConfig.KILL]);
        Files.delete(config);
        // Weather is already off, so this toggle changes nothing and the deleted file must stay
        // absent.
        NetworkHandler.sendToggle(CommandAccessConfig.WEATHER, false);
        assertFalse(Files.exists(config));
        NetworkHandler.sendToggle(CommandAccessConfig.WEATHER, true);
        assertTrue(Files.readString(config).contains("\"weather\": true"));
    }

    @Test
    void theClientIsToldTheStateEveryHundredTicksAndRelabelsTheOpenPanel() {
        assertTrue(CommandAccessConfig.clientIsAdmin);
        host.run("key key.command_modification.open_panel");
        CommandAccessConfig.SERVER_ENABLED[CommandAccessConfig.TP] = false;
        host.run("tick 100");
        // After the 100-tick push, the open panel's row for /tp shows the off label.
        assertTrue(host.run("screen").contains("[screen] /tpcommand_modification.panel.off"));
        CommandAccessConfig.SERVER_ENABLED[CommandAccessConfig.TP] = true;
        host.run("screen close");
    }

    @Test
    void adminIsLevelTwoOrAnOpOrTheOwnerAndTheKeyTellsOthersNo() {
        ServerPlayer alex = host.join("Alex");
        alex.setPermissionLevel(0);
        assertFalse(GeneratedMod.isAdmin(alex));
        alex.setPermissionLevel(1);
        // Level 1 already counts as admin; only level 0 is refused.
        assertTrue(GeneratedMod.isAdmin(alex));
        CommandAccessConfig.clientIsAdmin = false;
        assertEquals(List.of("[Dev client actionbar] command_modification.panel.no_admin"),
            host.run("key key.command_modification.open_panel"));
        host.run("leave Dev");
        // Leaving resets the four-entry client mirror to all false.
        assertArrayEquals(new boolean[4], CommandAccessConfig.CLIENT_MIRROR);
        host.run("join Dev");
        assertTrue(CommandAccessConfig.clientIsAdmin);
    }

    /**
     * Takes the last ClientboundCommandsPacket sent to the player; orElseThrow fails the test if
     * none was sent.
     */
    private static List<String> lastCommands(ServerPlayer player) {
        return player.connection.sent.stream().filter(p -> p instanceof ClientboundCommandsPacket)
            .map(p -> ((ClientboundCommandsPacket) p).commands()).reduce((a, b) -> b).orElseThrow();
    }
}
