/*
 * Writes a TOML config into the temporary game directory before Host.start, so the mod reads it at
 * start-up: the mod enabled with feedback, only the vanilla elytra counting, flight multiplier
 * 2.5, world multiplier 2.0. Costs are measured with FlightTestBase.exhaustion, which zeroes
 * exhaustion first.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod with a config file set by the player before the start. */
class HungerFlightConfiguredTest extends FlightTestBase {

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/hunger_flight.toml"), """
            [hunger_flight]
            enabled = true
            feedback = true
            vanilla_only = true
            flight_multiplier = 2.5
            world_multiplier = 2.0
            """);
        host = Host.start(dir, false);
    }

    @Test
    void flightMultiplierScalesFlightCostAndWorldMultiplierDoesNot() {
        host.run("wear chest minecraft:elytra");
        // One gliding tick costs 0.5, which is 0.2 times the 2.5 flight multiplier, with the world
        // multiplier not applied.
        assertEquals(0.5F, exhaustion("glide 2 0", "tick"), 1e-4);
    }

    @Test
    void worldMultiplierScalesOtherExhaustion() {
        // One sprinting tick costs 0.2, twice 0.1 under the 2.0 world multiplier.
        assertEquals(0.2F, exhaustion("sprint 1 0", "tick"), 1e-4);
    }

    @Test
    void vanillaOnlyNeedsTheElytraOnTheChest() {
        host.run("wear chest minecraft:air");
        assertEquals(0.0F, exhaustion("glide 2 0", "tick 5"));
        host.run("wear chest minecraft:elytra");
        // With the elytra back on, five gliding ticks cost 5 × 0.5 = 2.5.
        assertEquals(2.5F, exhaustion("glide 2 0", "tick 5"), 1e-4);
    }

    @Test
    void feedbackShowsOnTheActionBarAboutOnceASecondWhileFlightCosts() {
        String message = "[Dev actionbar] message.hunger_flight.consuming";
        host.run("wear chest minecraft:elytra");
        host.run("glide 2 0");
        // Forty ticks of paid gliding show the message twice, about once every 20 ticks.
        assertEquals(List.of(message, message), host.run("tick 40"));
        host.run("wear chest minecraft:air");
        assertEquals(List.of(), host.run("tick 40"));
    }
}
