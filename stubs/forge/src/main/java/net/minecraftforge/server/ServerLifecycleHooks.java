// Stand-in for Forge's ServerLifecycleHooks: the server that is running (the host's loader sets it as
// the server is about to start), and then, as Forge's VillagerTradingManager does, the villagers' trades.
package net.minecraftforge.server;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;
    /** The game's own trades, as they were before any server start. */
    private static final Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> VANILLA_TRADES = new HashMap<>(VillagerTrades.TRADES);

    private ServerLifecycleHooks() {
    }

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        // each job's trades by level, from the game's own, as VillagerTradesEvent's listeners leave them
        VANILLA_TRADES.forEach((profession, vanilla) -> {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                trades.put(level, new ArrayList<>(List.of(vanilla.getOrDefault(level, new VillagerTrades.ItemListing[0]))));
            }
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.village.VillagerTradesEvent(trades, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> built = new Int2ObjectOpenHashMap<>();
            trades.forEach((level, listings) -> built.put((int) level, listings.toArray(VillagerTrades.ItemListing[]::new)));
            VillagerTrades.TRADES.put(profession, built);
        });
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
