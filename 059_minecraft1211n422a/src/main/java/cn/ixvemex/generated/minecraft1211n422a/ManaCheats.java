/*
 * Holds server-wide switches that turn off spell cooldowns and mana costs, either for everyone or
 * for individual players. Both global flags start on, and each per-player set holds the UUIDs of
 * players who are exempt. Each check passes only when its global flag is on and the player is not
 * in the exempt set, so turning a flag off globally overrides every per-player setting. clear
 * restores all of the defaults.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ManaCheats {
    private static boolean globalCooldown = true;
    private static boolean globalManaCost = true;
    private static final Set<UUID> cooldownOff = new HashSet<>();
    private static final Set<UUID> manaFree = new HashSet<>();

    public static boolean cooldownEnabled(final ServerPlayer player) {
        // A null player is judged by the global flag alone.
        return globalCooldown && (player == null || !cooldownOff.contains(player.getUUID()));
    }

    /**
     * Entities other than server players cannot be exempted one by one; only the global flag
     * applies to them.
     */
    public static boolean manaCostEnabled(final LivingEntity entity) {
        return globalManaCost
                && (!(entity instanceof ServerPlayer player) || !manaFree.contains(player.getUUID()));
    }

    public static boolean hasMana(final LivingEntity entity, final double cost) {
        // When costs are off for this entity, any cost passes. Otherwise the current mana must be
        // at least the cost, so mana exactly equal to the cost is enough.
        return !manaCostEnabled(entity) || ManaData.get(entity).mana() >= cost;
    }

    public static boolean globalCooldown() {
        return globalCooldown;
    }

    public static boolean globalManaCost() {
        return globalManaCost;
    }

    public static void setGlobalCooldown(final boolean enabled) {
        globalCooldown = enabled;
    }

    public static void setGlobalManaCost(final boolean enabled) {
        globalManaCost = enabled;
    }

    public static void setPlayerCooldown(final ServerPlayer player, final boolean enabled) {
        if (enabled) {
            cooldownOff.remove(player.getUUID());
        } else {
            cooldownOff.add(player.getUUID());
        }
    }

    public static void setPlayerManaCost(final ServerPlayer player, final boolean enabled) {
        if (enabled) {
            manaFree.remove(player.getUUID());
        } else {
            manaFree.add(player.getUUID());
        }
    }

    public static void clear() {
        globalCooldown = true;
        globalManaCost = true;
        cooldownOff.clear();
        manaFree.clear();
    }

    private ManaCheats() {
    }
}
