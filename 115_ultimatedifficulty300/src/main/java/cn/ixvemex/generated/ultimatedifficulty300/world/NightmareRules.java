/*
 * Keeps the server locked to one difficulty. A server-tick callback counts ticks in a static
 * counter and, every CHECK_INTERVAL_TICKS ticks, forces the difficulty when any world differs.
 * register must run only once, because each extra registration also increments the shared counter
 * and shortens the interval.
 */
package cn.ixvemex.generated.ultimatedifficulty300.world;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class NightmareRules {
    private static final int CHECK_INTERVAL_TICKS = 20;
    private static int tickCounter;

    private NightmareRules() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(NightmareRules::tick);
    }

    /**
     * The counter reaches 20 on the twentieth tick and resets, so at 20 ticks per second the check
     * runs about once a second.
     */
    private static void tick(final MinecraftServer server) {
        if (++tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;
        // Force the difficulty back to Hard if any world has drifted from it
        for (final class_3218 world : server.method_3738()) {
            if (world.method_8407() != class_1267.field_5807) {
                // The forced setting applies server-wide, so the loop stops at the first mismatch.
                server.method_3776(class_1267.field_5807, true);
                return;
            }
        }
    }
}
