/*
 * Starts the host with a config that switches the mod off and sets the world multiplier to 0.0,
 * then checks that neither gliding nor sprinting adds exhaustion. This class does not extend
 * FlightTestBase, so nothing lands the player after the test.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.food.FoodData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod switched off, with other exhaustion cancelled. */
class HungerFlightSwitchedOffTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/hunger_flight.toml"), """
            [hunger_flight]
            enabled = false
            feedback = true
            world_multiplier = 0.0
            """);
        host = Host.start(dir, false);
    }

    @Test
    void noFlightCostWhenDisabledAndOtherExhaustionCancelledAtZero() {
        FoodData food = host.player().getFoodData();
        host.run("wear chest minecraft:elytra");
        host.run("glide 2 0");
        // Forty ticks of gliding give no feedback line and leave exhaustion at 0.
        assertEquals(java.util.List.of(), host.run("tick 40"));
        assertEquals(0.0F, food.getExhaustionLevel());
        host.run("glide off");
        host.run("sprint 1 0");
        host.run("tick 5");
        // Five sprinting ticks still add nothing, because a world multiplier of 0.0 cancels the
        // cost.
        assertEquals(0.0F, food.getExhaustionLevel(), 1e-6);
    }
}
