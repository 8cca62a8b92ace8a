/*
 * Gives the mod's nether crystal shard a burn time when furnaces query fuel; every other item
 * keeps the burn time the event already holds.
 */
package cn.ixvemex.generated.netherarmy;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.furnace.FurnaceFuelBurnTimeEvent;

public final class CrystalShardFuelHandler {
    /**
     * 600 ticks is 30 seconds at the standard 20 ticks per second.
     */
    private static final int BURN_TIME_TICKS = 600;

    private CrystalShardFuelHandler() {
    }

    @SubscribeEvent
    public static void onFuelBurnTime(FurnaceFuelBurnTimeEvent event) {
        if (event.getItemStack().is(GeneratedMod.NETHER_CRYSTAL_SHARD.get())) {
            event.setBurnTime(BURN_TIME_TICKS);
        }
    }
}
