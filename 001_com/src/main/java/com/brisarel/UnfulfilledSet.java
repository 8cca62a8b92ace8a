package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * The «无愿» set keyed behaviour — a pure server-state module.
 *
 * <p><b>无名之愿</b>: after a save by the set, a full-set wearer is silently «回响» for
 * 60 seconds; while it lasts they carve +100% damage. Each save refreshes the window.
 */
public final class UnfulfilledSet {

    private UnfulfilledSet() {}

    /**
     * 1200 ticks, i.e. 60 seconds at 20 ticks per second.
     */
    public static final int RESONANCE_TICKS = 60 * 20;
    public static final double RESONANCE_MULTIPLIER = 2.0;

    /** uuid -> gameTime the resonance expires. */
    private static final Map<UUID, Long> UNTIL = new ConcurrentHashMap<>();

    public static boolean wearingFullSet(ServerPlayer player) {
        return ArmorSetEvents.wornCount(player, ModArmorMaterials.UNFULFILLED)
                >= 4;
    }

    /** A save just fired on {@code player}: open/refresh the resonance window. */
    public static void onSavedByUnfulfilled(ServerPlayer player, long now) {
        if (!wearingFullSet(player)) return;
        // Put replaces the old expiry, so a save mid-window restarts the full 60 seconds instead
        // of adding to it.
        UNTIL.put(player.m_20148_(), now + RESONANCE_TICKS);
    }

    public static boolean isResonating(ServerPlayer player, long now) {
        Long until = UNTIL.get(player.m_20148_());
        // Expiry is exclusive: at now equal to until the window has ended. Entries are never
        // pruned here, only through clear.
        return until != null && now < until;
    }

    /** Ticks left, 0 if not resonating. */
    public static long ticksLeft(ServerPlayer player, long now) {
        Long until = UNTIL.get(player.m_20148_());
        // The max keeps an expired entry from reporting negative ticks.
        return until == null ? 0 : Math.max(0, until - now);
    }

    /** Damage multiplication for a hit dealt by {@code source} at {@code now} (1.0 if not in
     *  a carving state — including any non-player source, and a non-full set). */
    public static double carveMultiplier(LivingEntity source, long now) {
        if (!(source instanceof ServerPlayer player)) return 1.0;
        // The set is checked again at hit time, so removing a piece ends the bonus even while the
        // window is still open.
        if (!wearingFullSet(player)) return 1.0;
        return isResonating(player, now) ? RESONANCE_MULTIPLIER : 1.0;
    }

    public static void clear(java.util.UUID playerId) {
        UNTIL.remove(playerId);
    }
}
