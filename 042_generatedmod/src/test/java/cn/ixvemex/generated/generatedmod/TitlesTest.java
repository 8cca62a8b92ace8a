/*
 * Drives the titles feature end to end through one Host started once with a client, with Alex
 * joined beside Dev. Before each test, reset switches back to Dev, clears the titles of all
 * players and turns player editing on, so no test depends on titles another one left. Results are
 * checked through three helpers: profile reads the stored TitleProfile from the server's
 * TitleState, player finds a joined player by name, and last keeps only the final printed line of
 * a command. Replies are compared as translation keys with their arguments, not as rendered text.
 * Edits arrive by command, by a hand-built submit packet, or by clicks on the editor screen.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.generatedmod.client.ClientTitleCache;
import cn.ixvemex.generated.generatedmod.client.TitleEditorScreen;
import cn.ixvemex.generated.generatedmod.title.TitleColor;
import cn.ixvemex.generated.generatedmod.title.TitleNetworking;
import cn.ixvemex.generated.generatedmod.title.TitleProfile;
import cn.ixvemex.generated.generatedmod.title.TitleRules;
import cn.ixvemex.generated.generatedmod.title.TitleState;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Titles on the server, the client's cache, editor and mixins, with the client joined as Dev. */
class TitlesTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        // Started with true, as WandClientTest is, because these tests read
        // Minecraft.getInstance() and open screens.
        host = Host.start(dir, true);
        // Alex joins once for the whole class and gives a second player for @a selectors and for
        // the cache and chat checks.
        host.run("join Alex");
    }

    @BeforeEach
    void reset() {
        // Several tests switch to Alex, so commands are pointed back at Dev before each test.
        host.run("as Dev");
        host.run("/titles admin clear @a");
        // Some tests turn editing off, and the refusal checks in the others assume it starts on.
        host.run("/titles admin editing true");
    }

    /**
     * Reads the server-side profile by UUID, so it shows what commands and packets stored, not
     * what the client cached.
     */
    static TitleProfile profile(String name) {
        return TitleState.get(host.server()).getProfile(player(name).getUUID());
    }

    static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /**
     * Only the last printed line carries the result asserted here. A command that printed nothing
     * would make get(-1) throw IndexOutOfBoundsException.
     */
    static String last(String line) {
        List<String> printed = host.run(line);
        return printed.get(printed.size() - 1);
    }

    @Test
    void profileTextIsCollapsedAndCheckedInCodePoints() {
        // Runs of spaces collapse to one and the ends are trimmed. The blank short tag falls back
        // to the first four characters of the title, "Drag".
        TitleProfile profile = TitleProfile.create("  Dragon    slayer ", "", "GOLD", true, false);
        assertEquals("Dragon slayer", profile.title());
        assertEquals("Drag", profile.effectiveShortTag());
        assertTrue(profile.active());
        assertFalse(profile.withVisible(false).active() || TitleProfile.empty().active());
        // 16 emoji are 32 chars but 16 code points, and they come back unchanged, so the length
        // limit counts code points.
        assertEquals("😀".repeat(16), TitleRules.normalizeTitle("😀".repeat(16)));
        // Rule failures throw IllegalArgumentException whose message is the bare reason key, the
        // same key commands show under message.generated_mod.
        assertEquals("too_long", assertThrows(IllegalArgumentException.class, () -> TitleRules.normalizeShortTag("abcde")).getMessage());
        assertEquals("forbidden_character", assertThrows(IllegalArgumentException.class, () -> TitleRules.normalizeTitle("a§b")).getMessage());
        // The title also holds the forbidden §, yet invalid_color comes back, so the color is
        // checked before the title.
        assertEquals("invalid_color", assertThrows(IllegalArgumentException.class, () -> TitleProfile.create("a§", "", "pink", true, false)).getMessage());
    }

    @Test
    void adminSetsAndTitlesShowsIt() {
        // The number in the reply is how many players the selector changed: 1 for Dev here, 2 for
        // @a in the visibility command below.
        assertEquals("[Dev] command.generated_mod.admin.set[1]", last("/titles admin set Dev red Hero"));
        // The info arguments, as the Alex line below confirms, are display name, prefix, title,
        // color key, then visible, locked and player editing.
        assertEquals("[Dev] command.generated_mod.info[【Hero】 Dev, 【Hero】 , Hero, color.generated_mod.red, options.on, options.off, options.on]", last("/titles"));
        // /title and /titles reach the same commands.
        assertEquals("[Dev] command.generated_mod.admin.tag[1]", last("/title admin tag Dev HH"));
        assertEquals("[Dev] message.generated_mod.invalid_color", last("/titles admin set Dev pink X"));
        // Failing edits change nobody: the profile checks below still find Dev as Hero, HH, red
        // and Alex untitled.
        assertEquals("[Dev] message.generated_mod.forbidden_character", last("/titles admin set @a red a§b"));
        assertEquals("[Dev] message.generated_mod.too_long", last("/title admin tag @a abcde"));
        assertEquals(new TitleProfile("Hero", "HH", TitleColor.RED, true, false), profile("Dev"));
        assertTrue(profile("Alex").title().isEmpty());
        // tagclear leaves the stored short tag empty, which is what the profile compared below
        // holds. Locking and hiding both players sets up the rest of that check.
        host.run("/title admin tagclear Dev");
        host.run("/title admin lock @a");
        assertEquals("[Dev] command.generated_mod.admin.visibility[2]", last("/title admin visibility @a false"));
        assertEquals(new TitleProfile("Hero", "", TitleColor.RED, false, true), profile("Dev"));
        assertEquals("[Dev] command.generated_mod.admin.unlock[1]", last("/titles admin unlock Dev"));
        assertFalse(profile("Dev").locked());
        // Alex stays locked and hidden because only Dev was unlocked. An untitled profile shows
        // the plain name, none, a dash for the tag and gold.
        assertEquals("[Dev] command.generated_mod.info[Alex, command.generated_mod.none, -, color.generated_mod.gold, options.off, options.on, options.on]",
            last("/titles admin info Alex"));
        assertEquals("[Dev] command.generated_mod.admin.help", last("/title admin"));
        // At permission level 1 the admin branch is missing and the dispatcher reports an unknown
        // command. The finally block restores level 4 so a failed assertion doesn't strip admin
        // rights from later tests.
        host.run("op 1");
        try {
            assertTrue(last("/titles admin").contains("Unknown"));
        } finally {
            host.run("op 4");
        }
    }

    @Test
    void showAndHideAreRefusedWhileEditingIsOffOrLocked() {
        assertEquals("[Dev] command.generated_mod.hidden", last("/titles hide"));
        assertFalse(profile("Dev").visible());
        host.run("/titles admin lock Dev");
        // Locked with editing on gives profile_locked. With editing also off, editing_disabled
        // wins, so the editing switch is checked before the lock.
        assertEquals("[Dev] message.generated_mod.profile_locked", last("/titles show"));
        assertEquals("[Dev] command.generated_mod.admin.editing_disabled", last("/titles admin editing false"));
        assertEquals("[Dev] message.generated_mod.editing_disabled", last("/titles show"));
        assertFalse(profile("Dev").visible());
    }

    @Test
    void editOpensTheEditorOnAClientWithTheModOnly() {
        // Dev's client has the mod, so the editor opens locally. Alex gets client_required
        // instead.
        host.run("/titles edit");
        assertInstanceOf(TitleEditorScreen.class, Minecraft.getInstance().screen);
        // Closed so later tests that check Minecraft.getInstance().screen start with no screen.
        host.run("screen close");
        host.run("as Alex");
        assertEquals("[Alex] message.generated_mod.client_required", last("/titles edit"));
    }

    @Test
    void titlesAreSavedWithTheWorld() {
        host.run("/titles admin set Dev blue Sage");
        host.run("/titles admin editing false");
        assertTrue(host.server().saveEverything(false, true, true));
        // Reading through a fresh MinecraftServer on the world folder checks what was written to
        // disk, not the live server's state.
        TitleState read = TitleState.get(new MinecraftServer(dir.resolve("world")));
        assertEquals(new TitleProfile("Sage", "", TitleColor.BLUE, true, false), read.getProfile(player("Dev").getUUID()));
        assertFalse(read.isPlayerEditingEnabled());
    }

    @Test
    void theClientCacheFollowsSyncsAndIsClearedOnLeaving() {
        host.run("/titles admin set Dev red Hero");
        host.run("/titles admin set Alex blue Ace");
        UUID alex = player("Alex").getUUID();
        assertEquals("Ace", ClientTitleCache.get(alex).title());
        // When the client's own player leaves, the cache is emptied, and lookups return an empty
        // profile rather than null.
        host.run("leave Dev");
        assertTrue(ClientTitleCache.get(alex).title().isEmpty());
        // Rejoining syncs every profile again, including the local player's own.
        host.run("join Dev");
        assertEquals("Ace", ClientTitleCache.get(alex).title());
        assertEquals("Hero", ClientTitleCache.getLocalProfile().title());
    }

    @Test
    void playerEditsAreRefusedInOrderAndThrottled() throws InterruptedException {
        ServerPlayer alex = player("Alex");
        // Each refusal is provoked by changing one condition at a time: editing switch, then lock,
        // then field validation.
        host.run("/titles admin editing false");
        assertEquals(List.of("[Alex] message.generated_mod.editing_disabled"), submit(alex, "Ace", "red"));
        host.run("/titles admin editing true");
        host.run("/titles admin lock Alex");
        assertEquals(List.of("[Alex] message.generated_mod.profile_locked"), submit(alex, "Ace", "red"));
        host.run("/titles admin unlock Alex");
        assertEquals(List.of("[Alex] message.generated_mod.invalid_color"), submit(alex, "Ace", "pink"));
        // the refused edit started the cooldown
        assertEquals(List.of("[Alex] message.generated_mod.edit_too_fast"), submit(alex, "Ace", "red"));
        // 510 ms lets the throttle window pass. With a shorter wait this submit would be refused
        // as edit_too_fast again.
        Thread.sleep(510);
        assertEquals(List.of("[Alex] message.generated_mod.saved"), submit(alex, "Ace", "red"));
        // The stored short tag is the "A" that submit always writes.
        assertEquals(new TitleProfile("Ace", "A", TitleColor.RED, true, false), profile("Alex"));
    }

    /**
     * Builds a SUBMIT_EDIT payload by hand, writing title, short tag "A", color and a true flag in
     * the order and with the maximum lengths the receiver reads. It returns only the messages sent
     * to the player during this call.
     */
    static List<String> submit(ServerPlayer player, String title, String color) {
        FriendlyByteBuf buf = PacketByteBufs.create();
        buf.writeUtf(title, 64);
        buf.writeUtf("A", 32);
        buf.writeUtf(color, 32);
        buf.writeBoolean(true);
        // The message count is taken before receiving, so earlier messages are left out of the
        // returned slice.
        List<String> before = List.copyOf(player.messages);
        ServerPlayNetworking.receive(player, TitleNetworking.SUBMIT_EDIT, buf);
        return player.messages.subList(before.size(), player.messages.size());
    }

    @Test
    void chatOfAPlayerWithATitleGetsTheTagPrefix() {
        host.run("/titles admin set Dev green Hero");
        // Every receiver sees Dev's titled name and the [Hero] prefix on the message body.
        // Set.copyOf ignores the order in which the two players' lines print.
        assertEquals(Set.of("[Dev] chat.type.text[【Hero】 Dev, [Hero] hi all]", "[Alex] chat.type.text[【Hero】 Dev, [Hero] hi all]"), Set.copyOf(host.run("say hi all")));
        host.run("as Alex");
        // Alex has no title after reset, so his chat carries neither the title nor the prefix.
        assertTrue(host.run("say hello").contains("[Alex] chat.type.text[Alex, hello]"));
    }

    @Test
    void theEditorSavesTheTitleAndLockingDisablesSave() {
        host.run("/titles admin set Dev red Hero");
        host.run("/title edit");
        // The clicks and typed text together produce the profile checked below. The indices are
        // positions in the editor's children list, so reordering its widgets breaks them.
        host.run("click widget 4");
        host.run("click widget 0");
        host.run("type Knight");
        host.run("click widget 2");
        // Widget 5 saves: the server replies saved and the screen closes.
        assertTrue(host.run("click widget 5").contains("[Dev] message.generated_mod.saved"));
        assertNull(Minecraft.getInstance().screen);
        assertEquals(new TitleProfile("Knight", "", TitleColor.LIGHT_PURPLE, true, false), profile("Dev"));
        host.run("/title edit");
        host.run("/titles admin lock Dev");
        // A client tick lets the open editor pick up the lock, which disables widget 5.
        Minecraft.getInstance().tick();
        assertFalse(Minecraft.getInstance().screen.children().get(5).active);
        host.run("screen close");
    }

    @Test
    void mixinsPutTheTitleBeforeTheNameAndTheTagInThePlayerList() {
        host.run("/titles admin set Dev gold Hero");
        host.run("/titles admin tag Alex AA");
        // The local player's display name carries the title prefix that the mixin adds.
        assertEquals("【Hero】 Dev", Minecraft.getInstance().player.getDisplayName().getString());
        // Holding the player-list key makes the hud command print the list entries. Releasing it
        // afterwards keeps it from sticking into other tests.
        host.run("hold key.playerlist");
        // Alex's tag alone makes no title
        assertEquals(Set.of("[hud] [Hero] Dev", "[hud] Alex"), Set.copyOf(host.run("hud")));
        host.run("hold none");
    }
}
