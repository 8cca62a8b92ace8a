/*
 * Checks the hunger-flight feature on a host started in an empty temporary game directory, so the
 * mod must write its default TOML on first start and every test runs under those defaults. The
 * shared host and the exhaustion helper are inherited from FlightTestBase. Each test drives the
 * player with host commands such as wear, glide, goto and tick, then compares the food exhaustion
 * gained against a distance-based figure. All tests share one host and one player, so a test that
 * changes the game rule, food level or game mode sets it back before it ends.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod with no config file yet: it writes the defaults and runs with them. */
class HungerFlightTest extends FlightTestBase {
    /**
     * Kept so the config test can read the file the host wrote into this directory at startup.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        // Assigns the inherited host field, which every test and the exhaustion helper use.
        host = Host.start(dir, false);
    }

    @Test
    void writesTheConfigFileWithDefaults() throws Exception {
        String toml = Files.readString(dir.resolve("config/hunger_flight.toml"));
        assertTrue(toml.contains("[hunger_flight]"), toml);
        // Each default is matched as a substring, so key order and other content don't matter; the
        // line itself is the failure message.
        for (String line : List.of("enabled = true", "feedback = false", "vanilla_only = false", "flight_multiplier = 1.0", "world_multiplier = 1.0")) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void glidingWithAnElytraCostsByHorizontalDistance() {
        host.run("wear chest minecraft:elytra");
        // 2 blocks a tick for 10 ticks is 20 blocks, and 2.0 exhaustion is 0.1 per block.
        assertEquals(2.0F, exhaustion("glide 2 0", "tick 10"), 1e-4);
        // 3 and 4 make 5 blocks a tick: the distance, not its square
        assertEquals(0.5F, exhaustion("glide 3 4", "tick"), 1e-4);
    }

    @Test
    void glidingMovedByTheClientBetweenTicksCosts() {
        // On a server the client's move packets place the player between ticks, as goto does.
        host.run("wear chest minecraft:elytra");
        // Keeps the player's current height, so each goto below moves it only along x.
        String y = " " + host.player().getY() + " 0";
        host.run("goto 0" + y);
        host.run("glide 0 0");
        host.run("tick");
        // Three moves of 2 blocks make 6 blocks, and 6 × 0.1 gives 0.6; the glide 0 0 and tick
        // above start the glide without adding any distance.
        assertEquals(0.6F, exhaustion("goto 2" + y, "tick", "goto 4" + y, "tick", "goto 6" + y, "tick"), 1e-4);
    }

    @Test
    void gameRuleIsOnByDefaultAndTurnsFlightCostOff() {
        host.run("wear chest minecraft:elytra");
        assertEquals(List.of("[Dev] commands.gamerule.query[flightHunger, true]"), host.run("/gamerule flightHunger"));
        host.run("/gamerule flightHunger false");
        // Compared with no tolerance: with the rule off, not even a rounding amount may be added.
        assertEquals(0.0F, exhaustion("glide 2 0", "tick 5"));
        host.run("/gamerule flightHunger true");
        // 2 blocks a tick for 5 ticks is 10 blocks, which is 1.0 once the rule is back on.
        assertEquals(1.0F, exhaustion("glide 2 0", "tick 5"), 1e-4);
    }

    @Test
    void noFlightCostWhereTheRulesSayNone() {
        // not gliding: standing still costs nothing
        host.run("wear chest minecraft:elytra");
        assertEquals(0.0F, exhaustion("tick 5"));
        // starving: no cost once food is at 0
        host.player().getFoodData().setFoodLevel(0);
        assertEquals(0.0F, exhaustion("glide 2 0", "tick 5"));
        host.player().getFoodData().setFoodLevel(20);
        // spectators fly for free
        host.player().setGameMode(GameType.SPECTATOR);
        assertEquals(0.0F, exhaustion("glide 2 0", "tick 5"));
        host.player().setGameMode(GameType.SURVIVAL);
        // vanilla_only is off: gliding with something else on the chest (another mod's wings) costs too
        host.run("wear chest minecraft:air");
        // The same 10 blocks cost 1.0 with an empty chest slot, so the cost does not depend on the
        // elytra.
        assertEquals(1.0F, exhaustion("glide 2 0", "tick 5"), 1e-4);
    }

    @Test
    void otherExhaustionAndFeedbackAreLeftAloneByDefault() {
        // sprinting costs 0.1 a metre, world_multiplier 1 leaves it as it is
        assertEquals(0.5F, exhaustion("sprint 1 0", "tick 5"), 1e-4);
        host.run("sprint off");
        host.run("wear chest minecraft:elytra");
        host.run("glide 2 0");
        // With feedback off, 40 ticks of paid gliding produce no output lines at all.
        assertTrue(host.run("tick 40").isEmpty());
    }
}
