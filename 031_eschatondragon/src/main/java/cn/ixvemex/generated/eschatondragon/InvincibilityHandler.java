/*
 * Tracks timed invincibility in a static concurrent map shared by all callers. setInvincible
 * stores an end tick, and isInvincible compares it with the current game time, deleting the entry
 * once it has expired. clearAll and forget drop entries outright.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.entity.player.Player;

/** 无敌判定表：按玩家 UUID 记录无敌截止的游戏刻，每个玩家至多一条记录。 */
public final class InvincibilityHandler {
    private static final ConcurrentMap<UUID, Long> UNTIL = new ConcurrentHashMap<>();

    private InvincibilityHandler() {
    }

    public static boolean isInvincible(Player player) {
        // The client side always reports false, since end ticks are stored from server-side calls.
        if (player == null || player.level().isClientSide()) {
            return false;
        }
        Long until = UNTIL.get(player.getUUID());
        if (until == null) {
            return false;
        }
        // The deadline is exclusive: an end tick equal to the current tick already counts as
        // expired.
        if (until <= player.level().getGameTime()) {
            // The two-argument remove deletes the entry only if it still holds this value, so a
            // deadline set meanwhile is kept.
            UNTIL.remove(player.getUUID(), until);
            return false;
        }
        return true;
    }

    public static void setInvincible(Player player, int seconds) {
        if (player == null || seconds <= 0) {
            return;
        }
        // Converts seconds to ticks with long arithmetic; 5 seconds at tick 1,000 gives 1,100. A
        // new call replaces any earlier deadline, even a longer one.
        UNTIL.put(player.getUUID(), player.level().getGameTime() + seconds * 20L);
    }

    public static void clearAll() {
        UNTIL.clear();
    }

    public static void forget(UUID uuid) {
        if (uuid != null) {
            UNTIL.remove(uuid);
        }
    }
}
