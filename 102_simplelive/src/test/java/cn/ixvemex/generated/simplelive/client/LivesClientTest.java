/*
 * Checks the client HUD and its toggle key, with Dev as the client's player. The tests run in
 * order and carry Dev's count forward: 3, then 1, then 0 after a death, then 2, then 3. Each
 * server-side change reaches the HUD by a sync. The HUD's visibility choice is stored on the
 * server and sent back with later syncs.
 */
package cn.ixvemex.generated.simplelive.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.simplelive.LivesState;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LivesClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    @Order(1)
    void hudShowsTheCountSyncedOnJoinChangeAndRespawn() {
        // A fresh player starts at 3, and the join sync already delivered it.
        assertEquals(List.of("[hud] hud.simplelive.remaining[3]"), host.run("hud"));
        host.run("/lives remove Dev 2");
        assertEquals(List.of("[hud] hud.simplelive.remaining[1]"), host.run("hud"));
        host.run("die");
        host.run("respawn");
        // 1 − 1 = 0 after the death, shown once the respawn sync arrives.
        assertEquals(List.of("[hud] hud.simplelive.remaining[0]"), host.run("hud"));
        host.run("/lives add Dev 2");
        // a player without a client gets nothing sent, and the client's HUD stays its own player's
        host.run("join Alex");
        host.run("/lives remove Alex 1");
        host.run("as Dev");
        // Alex's change is not shown; the HUD still shows Dev's 2.
        assertEquals(List.of("[hud] hud.simplelive.remaining[2]"), host.run("hud"));
    }

    @Test
    @Order(2)
    void toggleKeyHidesTheHudAndTheServerKeepsTheChoice() {
        assertEquals(List.of("[Dev actionbar] message.simplelive.hud_off"), host.run("key key.simplelive.toggle_hud"));
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
        // The server stored the hidden choice in Dev's saved data.
        assertFalse(LivesState.get(host.server()).getOrCreate(host.player().getUUID()).hudVisible());
        // a later sync carries the kept choice
        host.run("/lives add Dev 1");
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
        assertEquals(List.of("[Dev actionbar] message.simplelive.hud_on"), host.run("key key.simplelive.toggle_hud"));
        assertTrue(LivesState.get(host.server()).getOrCreate(host.player().getUUID()).hudVisible());
        // The vanilla hide-GUI option hides the count even when the mod's choice is visible.
        Minecraft.getInstance().options.hideGui = true;
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
        Minecraft.getInstance().options.hideGui = false;
        assertEquals(List.of("[hud] hud.simplelive.remaining[3]"), host.run("hud"));
    }

    @Test
    @Order(3)
    void leavingTheServerClearsTheHud() {
        // After leaving, the client holds no server data, so the HUD draws nothing.
        host.run("leave Dev");
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
        // no server data: the key sends nothing
        assertEquals(List.of(), host.run("key key.simplelive.toggle_hud"));
    }
}
