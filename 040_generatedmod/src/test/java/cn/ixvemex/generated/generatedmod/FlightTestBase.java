package cn.ixvemex.generated.generatedmod;

import host.Host;
import net.minecraft.world.food.FoodData;
import org.junit.jupiter.api.AfterEach;

/** The host of a test class (one per JVM), landed after each test. */
abstract class FlightTestBase {
    static Host host;

    @AfterEach
    void land() {
        // Glide and sprint are turned off so the next test starts with the player on the ground.
        host.run("glide off");
        host.run("sprint off");
    }

    /** Exhaustion gained over the console lines. */
    static float exhaustion(String... lines) {
        FoodData food = host.player().getFoodData();
        // Exhaustion is reset first, so the result holds only what these lines added.
        food.setExhaustion(0);
        for (String line : lines) {
            host.run(line);
        }
        return food.getExhaustionLevel();
    }
}
