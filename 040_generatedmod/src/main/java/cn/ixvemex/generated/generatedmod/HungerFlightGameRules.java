/*
 * Registers a boolean game rule, flightHunger, under the player category with default true, which
 * the tick handler checks per world before charging flight.
 */
package cn.ixvemex.generated.generatedmod;

public final class HungerFlightGameRules {
    public static final net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue> FLIGHT_HUNGER =
            net.minecraft.world.level.GameRules.register("flightHunger",
                    net.minecraft.world.level.GameRules.Category.PLAYER,
                    net.minecraft.world.level.GameRules.BooleanValue.create(true));
    private HungerFlightGameRules() {}
}
