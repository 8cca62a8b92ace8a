package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.lang.reflect.Field;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The void gallery's exhibit lines, and on the client the liberated player's reminders, the long-play warning and the boss music. */
class ExhibitAndClientCuesTest {
    /**
     * One host is shared by every test of the class: Dev stays liberated throughout, and each test
     * that joins another player leaves and switches back to Dev before it ends.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Set before the host starts, so everything the story keeps under user.home lands in this
        // class's own temporary folder.
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, true);
        // A 21 by 21 stone floor at y 63, from x 50 to 70 and z -70 to -50: the boss is summoned
        // at z -50 and her attacker stands at z -56, both on it.
        for (int x = 50; x <= 70; x++) for (int z = -70; z <= -50; z++)
            host.player().serverLevel().setBlock(new net.minecraft.core.BlockPos(x, 63, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        // the client's player liberated: the presence packet (every 80 ticks) puts the client in state 2
        host.run("/netsha_state fragments complete confirm");
        // Fragments must be complete before liberate confirm is run.
        host.run("/netsha_state liberate confirm");
        // released, the player is sent home a tick later
        host.run("tick 20");
    }

    @AfterAll
    static void lettersDone() throws Exception {
        // the liberated client's letters are checked on a thread of their own: done before the game folder goes
        Field busy = LiberatedLetters.class.getDeclaredField("BUSY");
        busy.setAccessible(true);
        // Waits at most 200 × 10 ms, about two seconds, and goes on even if the flag is still set.
        for (int i = 0; i < 200 && ((java.util.concurrent.atomic.AtomicBoolean) busy.get(null)).get(); i++) Thread.sleep(10);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void aBoundPlayersClickOnAVoidExhibitGetsItsLinesAtMostOnePer40Ticks() {
        // Gal is a second player, so the binding below leaves Dev's liberated state alone.
        run("join Gal");
        try {
            run("/netsha_state bind confirm");
            // the vault and the hut with their exhibits are built in the void for the bound player
            run("tick 20");
            run("goto 48 64 -62");
            // (?s) lets the pattern span the several lines the command returns.
            String first = run("use entity minecraft:item_frame");
            assertTrue(first.matches("(?s).*\\[Gal] Netsha: dialogue\\.netsha\\.exhibit\\.(echo|shell|amethyst)\\.bound\\.0.*"), first);
            // A second click at once, inside the 40-tick gap, says nothing.
            assertFalse(run("use entity minecraft:item_frame").contains("Netsha:"));
            run("tick 40");
            // After 40 ticks the same exhibit gives its next line: the key of the first answer,
            // cut before ".0", with ".1" added.
            assertTrue(run("use entity minecraft:item_frame").contains(first.replaceAll("(?s).*(dialogue\\S*)\\.0.*", "$1") + ".1"));
        } finally {
            run("leave Gal");
            run("as Dev");
        }
    }

    @Test
    void aLiberatedClientGetsALocalTimeReminderAfterAbout1200Ticks() {
        // client ticks in state 2 (kept up by the server's presence packet every 80 ticks); the key is the local hour's
        String said = "";
        // At most 25 rounds of 80 ticks, 2000 in all, which leaves room past the 1200-tick
        // reminder.
        for (int i = 0; i < 25 && !said.contains("presence.netsha."); i++) {
            run("tick 80");
            // The liberated-state key is cut out so that the loop ends only on a reminder key.
            said = run("hold none 80").replace("presence.netsha.liberated", "");
        }
        // Only the six hour keys count, each followed by its arguments in brackets.
        assertTrue(said.matches("(?s).*\\[Dev client] presence\\.netsha\\.(breakfast|lunch|dinner|water|rest|sleep)\\[.*"), said);
    }

    @Test
    void tenHoursOfPlayWarnWithACountdownThenDisconnectTenMinutesLater() throws Exception {
        run("tick 80");
        // One client tick first, so the session clock exists before its fields are read.
        run("hold none 1");
        // the session runs on wall time (System.nanoTime): its start is set back ten hours, its warning ten minutes
        Field field = PresenceInteractionClient.class.getDeclaredField("SESSION");
        Field started = PlaySessionClock.class.getDeclaredField("started"), warned = PlaySessionClock.class.getDeclaredField("warningAt");
        field.setAccessible(true);
        started.setAccessible(true);
        warned.setAccessible(true);
        Object session = field.get(null);
        try {
            // Moving the start back by LIMIT makes the session look a full LIMIT old on the next
            // client tick.
            started.setLong(session, started.getLong(session) - PlaySessionClock.LIMIT);
            run("hold none 1");
            assertTrue(run("hud").contains("[hud] interaction.netsha.break_countdown["));
            // Moving the warning back by GRACE makes the disconnect due at once.
            warned.setLong(session, warned.getLong(session) - PlaySessionClock.GRACE);
            run("hold none 1");
            assertTrue(Minecraft.getInstance().screen instanceof DisconnectedScreen);
        } finally {
            // back in, as the player would log in again
            run("leave Dev");
            run("join Dev");
            // The disconnected screen is closed so later tests start with no screen open.
            run("screen close");
        }
    }

    @Test
    void bossMusicPlaysNearAnAwakeBossAndStopsOnceItIsGone() {
        run("goto 60 64 -60");
        run("/summon netsha_floral_boss:netsha 60 64 -50");
        NetshaEntity boss = null;
        // The last NetshaEntity found is kept: the one just summoned.
        for (var e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity n) boss = n;
        // a liberated player cannot hurt her: another player's hit wakes her
        run("join Mus");
        try {
            // (in survival: creative players are no enemies of hers), unhurt while she fights
            run("effect minecraft:resistance infinite 4");
            run("goto 60 64 -56");
            run("attack netsha_floral_boss:netsha");
            // Back to Dev, whose client is the one that plays the music.
            run("as Dev");
            run("tick 60");
            // a client tick finds her awake within 72 blocks
            run("hold none 1");
            var sounds = Minecraft.getInstance().getSoundManager().playing;
            // Exactly one instance of the track: a second client tick must not start it again.
            assertEquals(1, sounds.stream().filter(s -> s.getLocation().toString().equals("netsha_floral_boss:music_boss_battle")).count());
            boss.discard();
            run("hold none 1");
            // Checks the whole namespace rather than the one track, so no other sound of the boss
            // is left playing either.
            assertTrue(sounds.stream().noneMatch(s -> s.getLocation().getNamespace().equals("netsha_floral_boss")));
        } finally {
            // she and whatever she cast
            for (var e : host.player().serverLevel().getAllEntities())
                if (e.getType().toString().startsWith("netsha_floral_boss:")) e.discard();
            run("leave Mus");
            run("as Dev");
        }
    }
}
