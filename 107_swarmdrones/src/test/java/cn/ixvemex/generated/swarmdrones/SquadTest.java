/*
 * Checks the server side of the downed state, rescue, self revive and give-up, spectate revive,
 * teams, the custom shop and defibrillator deposits, with packets and commands sent to a
 * server-only host. Each test joins a new player, who acts until another join or an "as" switches
 * to someone else, so tests don't share one player's state. A packet goes out as a "message" line
 * that names a NetworkHandler inner class and then its fields. The chat and action-bar lines that
 * come back are what the tests assert on.
 */
package cn.ixvemex.generated.swarmdrones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.downed.DownedManager;
import cn.ixvemex.generated.swarmdrones.downed.SpectateRevive;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopStore;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import host.Host;
import net.minecraft.server.level.ServerPlayer;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Downed and revived, rescue, spectate revive, teams, the custom shop (107-c); each test with its own players. */
class SquadTest {
    /**
     * Prefix for sending any NetworkHandler packet by its inner class name.
     */
    static final String NET = "message cn.ixvemex.generated.swarmdrones.net.NetworkHandler$";
    static final String TEAM = NET + "TeamActionPacket ";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // This class passes false and only touches server state.
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void lethalHitDownsThePlayerUntilTheTimeRunsOut() {
        run("join Dan");
        run("die");
        // A lethal hit leaves the player downed at 1 health instead of dead.
        assertEquals(1.0F, host.player().getHealth());
        assertTrue(DownedManager.isDowned(host.player()));
        // Still alive after 1199 ticks and dead on the 1200th: the downed time is 1200 ticks, 60 s
        // at 20 ticks per second.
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
        // The revive leaves 6 health and uses up the one defibrillator held.
        assertEquals(6.0F, host.player().getHealth());
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void inviteAcceptedJoinsTheTeam() {
        run("join Tia");
        run("join Alex");
        run("as Tia");
        // Action 0 creates team A and tells its creator.
        assertEquals("[Tia] msg.swarm_drones.team.created[A]", run(TEAM + "0 A"));
        // Action 1 puts the invite in the invited player's chat.
        assertTrue(run(TEAM + "1 Alex").contains("[Alex] msg.swarm_drones.team.invite_from[Tia, A]"));
        run("as Alex");
        // Action 2 accepts the pending invite.
        assertTrue(run(TEAM + "2 -").contains("[Alex] msg.swarm_drones.team.joined[A]"));
        assertEquals("A", TeamManager.get().teamNameOf(host.player().getUUID()));
        assertTrue(TeamManager.get().sameTeam(host.player().getUUID(),
            host.player().getServer().getPlayerList().getPlayerByName("Tia").getUUID()));
    }

    @Test
    void rescueHeldThreeSecondsRevivesTheNearestDowned() {
        run("join Liv");
        run("die");
        ServerPlayer liv = host.player();
        run("join Ron");
        // Action 2 of DownedActionPacket is the rescue; Ron gets Liv, the nearest downed player.
        String rescue = NET + "DownedActionPacket 2 00000000-0000-0000-0000-000000000000";
        assertTrue(run(rescue).contains("[Ron actionbar] gui.swarm_drones.downed.rescue_start[Liv]"));
        // The rescue is sent every tick. For 59 ticks it isn't done, and the 60th tick (3 s)
        // completes it.
        for (int i = 0; i < 59; i++) {
            run("tick 1");
            assertFalse(run(rescue).contains("rescue_done"));
        }
        run("tick 1");
        assertTrue(run(rescue).contains("[Ron actionbar] gui.swarm_drones.downed.rescue_done[Liv]"));
        assertFalse(DownedManager.isDowned(liv));
    }

    @Test
    void rescueIsRefusedOutsideTheTeamAndToADownedRescuer() {
        run("join Kai");
        run(TEAM + "0 K");
        run("goto 60 0 60");
        run("die");
        run("join Max");
        run("goto 60 0 61");
        String rescue = NET + "DownedActionPacket 2 00000000-0000-0000-0000-000000000000";
        // With same-team required, Max, who has no team, finds no valid target next to Kai.
        SwarmConfig.RESCUE_REQUIRE_SAME_TEAM.set(true);
        assertTrue(run(rescue).contains("[Max actionbar] gui.swarm_drones.downed.rescue_no_target"));
        SwarmConfig.RESCUE_REQUIRE_SAME_TEAM.set(false);
        // one refusal shown each 20 ticks
        run("tick 20");
        // Max is now downed too, so his rescue is refused for that reason.
        run("die");
        assertTrue(run(rescue).contains("[Max actionbar] gui.swarm_drones.downed.rescue_downed"));
    }

    @Test
    void spectatingTeammateIsRevivedForPoints() {
        run("join Ria");
        run("join Sol");
        run("as Ria");
        run(TEAM + "0 R");
        run(TEAM + "1 Sol");
        run("as Sol");
        run(TEAM + "2 -");
        SwarmConfig.SPECTATOR_REVIVE_ENABLED.set(true);
        ServerPlayer sol = host.player();
        run("die");
        // At the end of the 1200-tick downed time, with spectator revive on, Sol becomes a living
        // spectator instead of dying.
        assertTrue(run("tick 1200").contains("[Sol] gui.swarm_drones.spectate.enter"));
        assertTrue(sol.isSpectator() && sol.isAlive());
        run("join Ned");
        // Ned is not on Sol's team, so the request is refused.
        assertTrue(run(NET + "ReviveRequestPacket " + sol.getUUID()).contains("[Ned actionbar] msg.swarm_drones.spectate.not_teammate"));
        run("as Ria");
        // Ria has no points, and the revive costs 100.
        assertTrue(run(NET + "ReviveRequestPacket " + sol.getUUID()).contains("[Ria actionbar] msg.swarm_drones.spectate.no_points[100]"));
        assertTrue(sol.isSpectator());
        run("/swp give Ria 150");
        assertTrue(run(NET + "ReviveRequestPacket " + sol.getUUID()).contains("[Ria] gui.swarm_drones.spectate.revived_target[Sol, 100]"));
        // 150 − 100 leaves Ria 50 points.
        assertEquals(50, PointsManager.get(host.player()));
        run("tick 400");
        // Within the next 400 ticks Sol leaves spectator mode.
        assertFalse(sol.isSpectator());
    }

    @Test
    void loneVanillaSpectatorIsSentBackToSurvival() {
        run("join Zed");
        run("/gamemode spectator");
        run("op 0");
        // a tick first: the config file the start saved is read again on the first one
        run("tick 1");
        // Saves the flag so it can be restored once the test is done.
        boolean was = SwarmConfig.SPECTATOR_REVIVE_ENABLED.get();
        SwarmConfig.SPECTATOR_REVIVE_ENABLED.set(true);
        // no teammate could revive Zed: not adopted (and killed when the wait runs out), but let go
        run("tick 20");
        SwarmConfig.SPECTATOR_REVIVE_ENABLED.set(was);
        assertFalse(host.player().isSpectator());
        assertFalse(SpectateRevive.isSpectating(host.player()));
    }

    @Test
    void customShopListingIsBoughtWithinItsLimit() {
        run("join Cas");
        // In survival the edit packet is refused; after the switch to creative the same packet
        // saves the listing.
        assertEquals("[Cas] msg.swarm_drones.custom.edit_blocked", run(NET + "ShopEditPacket 0 - Kit 30 1 minecraft:apple,minecraft:bread"));
        run("/gamemode creative");
        assertEquals("[Cas] msg.swarm_drones.custom.saved", run(NET + "ShopEditPacket 0 - Kit 30 1 minecraft:apple,minecraft:bread"));
        // Listing 0 is this one, since no other test in this class saves a listing.
        String id = CustomShopStore.get().snapshot().get(0).id;
        run("/swp give Cas 100");
        assertEquals("[Cas] msg.swarm_drones.custom.bought[Kit, 2]", run(NET + "ShopBuyPacket " + id));
        // The price of 30 taken from 100 leaves 70.
        assertEquals(70, PointsManager.get(host.player()));
        // The second buy hits the limit of 1 the edit packet set.
        assertEquals("[Cas] msg.swarm_drones.custom.limit_reached[Kit, 1]", run(NET + "ShopBuyPacket " + id));
    }

    @Test
    void selfReviveAndGiveUpAreHeld() {
        run("join Gus");
        run("die");
        String self = NET + "DownedActionPacket 0 00000000-0000-0000-0000-000000000000";
        // Action 0 is sent once per tick for 60 ticks; the next send reports the revive.
        for (int i = 0; i < 60; i++) {
            run(self);
            run("tick 1");
        }
        assertTrue(run(self).contains("[Gus actionbar] gui.swarm_drones.downed.revived"));
        run("tick 20");
        run("die");
        String giveUp = NET + "DownedActionPacket 1 00000000-0000-0000-0000-000000000000";
        // Action 1 sent for 40 ticks still leaves the player downed; the 41st send kills.
        for (int i = 0; i < 40; i++) {
            run(giveUp);
            run("tick 1");
        }
        assertTrue(DownedManager.isDowned(host.player()));
        run(giveUp);
        assertFalse(host.player().isAlive());
    }

    @Test
    void defibrillatorsDepositAtTheShopUpToThreeCharges() {
        run("join Dee");
        run("place swarm_drones:shop 5 0 5 north");
        run("give swarm_drones:defibrillator 3");
        assertTrue(run("use block 5 0 5").contains("[Dee actionbar] gui.swarm_drones.defib.deposit"));
        assertTrue(run("use block 5 0 5").contains("[Dee actionbar] gui.swarm_drones.defib.deposit"));
        assertTrue(run("use block 5 0 5").contains("[Dee actionbar] gui.swarm_drones.defib.charges_full"));
        // The third use is refused as full, so 3 − 2 = 1 defibrillator stays in hand.
        assertEquals(1, host.player().getMainHandItem().getCount());
    }
}
