/*
 * Stores a player's shard slot capacity and shard count in persistent NBT, and mirrors both to the
 * client with ShardSyncPayload. Reads clamp on the way out: slots to MIN_SLOTS..MAX_SLOTS, so a
 * missing tag reads as 1, and count to 0..slots. Each mutating method writes and then syncs, and
 * tick resends every 20 ticks.
 */
package cn.ixvemex.generated.machinerylegend.player;

import cn.ixvemex.generated.machinerylegend.network.ShardSyncPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ShardData {
    public static final int MIN_SLOTS = 1;
    public static final int MAX_SLOTS = 5;
    private static final String SLOTS_KEY = "machinery_legend_shard_slots";
    private static final String COUNT_KEY = "machinery_legend_shard_count";

    private ShardData() {
    }

    public static int getSlots(Player player) {
        return clampSlots(player.getPersistentData().getInt(SLOTS_KEY));
    }

    public static int getCount(Player player) {
        int count = player.getPersistentData().getInt(COUNT_KEY);
        // Count is capped by the current slots, so a stored value above capacity reads lower: 4
        // stored with 3 slots reads as 3.
        return Math.max(0, Math.min(count, getSlots(player)));
    }

    public static void setSlots(Player player, int slots) {
        // Slots are written first, so getCount already clamps against the new capacity. Writing
        // that value back makes a shrink in slots cut the stored count.
        player.getPersistentData().putInt(SLOTS_KEY, clampSlots(slots));
        player.getPersistentData().putInt(COUNT_KEY, getCount(player));
        sync(player);
    }

    public static boolean upgrade(Player player) {
        int slots = getSlots(player);
        if (slots >= MAX_SLOTS) {
            return false;
        }

        setSlots(player, slots + 1);
        return true;
    }

    public static int store(Player player, int available) {
        // room is never negative, because getCount never exceeds getSlots. For example, with 3
        // slots and 1 held, 5 available stores 2 and returns 2. An available of zero or less
        // returns 0 without syncing.
        int room = getSlots(player) - getCount(player);
        int stored = Math.max(0, Math.min(available, room));
        if (stored <= 0) {
            return 0;
        }

        player.getPersistentData().putInt(COUNT_KEY, getCount(player) + stored);
        sync(player);
        return stored;
    }

    public static boolean consume(Player player) {
        int count = getCount(player);
        if (count <= 0) {
            return false;
        }

        player.getPersistentData().putInt(COUNT_KEY, count - 1);
        sync(player);
        return true;
    }

    public static void copy(Player from, Player to) {
        // Values are copied through the clamping getters, so the target always receives in-range
        // numbers even if the source tag holds out-of-range ones.
        to.getPersistentData().putInt(SLOTS_KEY, getSlots(from));
        to.getPersistentData().putInt(COUNT_KEY, getCount(from));
        sync(to);
    }

    public static void sync(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new ShardSyncPayload(getCount(player), getSlots(player)));
        }
    }

    public static void tick(Player player) {
        if (player instanceof ServerPlayer serverPlayer && player.tickCount % 20 == 0) {
            sync(serverPlayer);
        }
    }

    private static int clampSlots(int slots) {
        if (slots < MIN_SLOTS) {
            return MIN_SLOTS;
        }
        if (slots > MAX_SLOTS) {
            return MAX_SLOTS;
        }
        return slots;
    }
}
