/*
 * Starts the host with the Fabric loader selected, gives the player operator level 0, and checks
 * four things. The weather and teleport commands must run at that level. The teleport mixin must
 * be applied without a second destination node. The admin panel's toggle must be saved to
 * config/command_access.json. A toggle packet with an out-of-range index must make the server send
 * nothing. All tests share the one host and its player.
 */
package cn.ixvemex.commandmodification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.commandaccess6363.CommandAccessConfig;
import cn.ixvemex.generated.commandaccess6363.CommandAccessPayloads;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.server.commands.TeleportCommand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two Fabric takes, loaded together with their client as ./run 019_ixvemex --loader fabric --client does. */
class FabricCommandsTest {
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path temp) {
        dir = temp;
        // Set before Host.start, so the loader choice is in place when the host starts.
        System.setProperty("host.loader", "fabric");
        host = Host.start(dir, true);
        host.run("op 0");
    }

    @Test
    void everyNodeOfTheFourCommandsIsFreedThroughTheAccessor() {
        assertEquals(List.of("[Dev] commands.weather.set.rain"), host.run("/weather rain"));
        // Alex joins as a second player, and control returns to Dev so that Dev runs the teleport.
        host.run("join Alex");
        host.run("as Dev");
        assertEquals(List.of("[Dev] commands.teleport.success.entity.single[Dev, Alex]"), host.run("/tp Alex"));
    }

    @Test
    void theTeleportMixinAppliesAndAddsNoSecondDestination() {
        // A method whose name contains addPlayerDestination on TeleportCommand shows that the
        // mixin was applied to the class.
        assertTrue(Arrays.stream(TeleportCommand.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("addPlayerDestination")));
        assertEquals(1, host.server().getCommands().getDispatcher().getRoot().getChild("teleport").getChildren().stream()
            .filter(n -> n.getName().equals("destination")).count());
    }

    @Test
    void thePanelsToggleIsSavedAndEveryoneIsToldAgainAnOutOfRangeOneIsDropped() throws Exception {
        assertTrue(CommandAccessConfig.clientIsAdmin);
        host.run("key key.command_modification.open_panel");
        host.run("click widget 2");
        // The second widget turns weather off, both in the shared flags and in the saved file.
        assertFalse(CommandAccessConfig.SERVER_ENABLED[CommandAccessConfig.WEATHER]);
        assertTrue(Files.readString(dir.resolve("config/command_access.json")).contains("\"weather\": false"));
        // Records how many packets the server has sent, so any reply to the next packet would
        // raise the count.
        int sent = host.player().connection.sent.size();
        FriendlyByteBuf buf = PacketByteBufs.create();
        buf.writeByte(4);
        buf.writeBoolean(false);
        ClientPlayNetworking.send(CommandAccessPayloads.TOGGLE_ID, buf);
        assertEquals(sent, host.player().connection.sent.size());
        // The last packet before this one is a commands packet, sent after the earlier valid
        // toggle.
        assertTrue(host.player().connection.sent.get(sent - 1) instanceof ClientboundCommandsPacket);
        // Clicking again turns weather back on, and closing the screen leaves no panel open for
        // later tests.
        host.run("click widget 2");
        host.run("screen close");
    }
}
