/*
 * Grants chunk-purchase advancements in the "unlockchunk" namespace based on a player's owned
 * chunk count, completing the "bought" criterion on each one reached.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

public final class ChunkAchievements {

    private ChunkAchievements() {
    }

    private static final String ROOT = "root";

    private static final String CRITERION = "bought";

    /**
     * THRESHOLDS and IDS are parallel arrays: entry i of one belongs to entry i of the other, so
     * both must keep the same length and order.
     */
    private static final int[] THRESHOLDS = new int[]{1, 10, 100, 1000};
    private static final String[] IDS = new String[]{"first_chunk", "chunks_10", "chunks_100", "chunks_1000"};

    /**
     * Counts below 1 award nothing, not even root. For example, owned = 150 awards root,
     * first_chunk, chunks_10 and chunks_100, and the lower tiers are awarded again on every call.
     */
    public static void check(ServerPlayer player, int owned) {
        if (owned < 1) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        ServerAdvancementManager manager = server.getAdvancements();

        award(player, manager, ROOT);
        for (int i = 0; i < THRESHOLDS.length; i++) {
            if (owned >= THRESHOLDS[i]) {
                award(player, manager, IDS[i]);
            }
        }
    }

    private static void award(ServerPlayer player, ServerAdvancementManager manager, String path) {
        // An id with no loaded advancement is skipped instead of failing.
        AdvancementHolder holder = manager.get(ResourceLocation.fromNamespaceAndPath("unlockchunk", path));
        if (holder != null) {
            player.getAdvancements().award(holder, CRITERION);
        }
    }
}
