package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Tracks a per-player shield, stored in persistent player data, that absorbs whole hits until its
 * charges run out, then stays shattered until a timer passes and regenerates one charge at a time
 * while the player is calm.
 */
public final class BulwarkEvents {

    private BulwarkEvents() {}

    /** Persistent data key: how many hits the shield still absorbs. */
    private static final String TAG_CHARGES = "EternityBulwarkCharges";
    /** Persistent data key: the game time at which a shattered shield recovers. */
    private static final String TAG_BROKEN_UNTIL = "EternityBulwarkBrokenUntil";

    /** The game time of each player's last hit, for the "calm" regeneration rule. */
    private static final Map<UUID, Long> LAST_HURT = new ConcurrentHashMap<>();

    /** The boss bar each player currently sees the shield on. */
    private static final Map<UUID, ServerBossEvent> BARS = new ConcurrentHashMap<>();

    /** The resolved charge capacity, safe against a nonsense config value. */
    public static int maxCharges() {
        // A config value of zero or below still yields one, so maxCharges() can safely divide the
        // boss bar fill.
        return Math.max(1, EternityConfig.get(EternityConfig.BULWARK_CHARGES, 3));
    }

    /** How many hits the player's shield currently absorbs. */
    public static int getCharges(ServerPlayer player) {
        return player.getPersistentData().m_128451_(TAG_CHARGES);
    }

    /** Sets the charges, clamped to the valid range of zero to the maximum. */
    public static void setCharges(ServerPlayer player, int value) {
        // Clamping here means a lowered capacity trims stored charges on the next write, never
        // leaving more than the maximum.
        player.getPersistentData().m_128405_(TAG_CHARGES, Math.max(0, Math.min(maxCharges(), value)));
    }

    /** Whether the shield is currently shattered and recovering. */
    public static boolean isBroken(ServerPlayer player) {
        return isBroken(player, player.m_9236_().m_46467_());
    }

    /** Whether the shield is shattered at the given game time. */
    public static boolean isBroken(ServerPlayer player, long now) {
        return player.getPersistentData().m_128454_(TAG_BROKEN_UNTIL) > now;
    }

    /** Clears the shattered state. */
    public static void clearBroken(ServerPlayer player) {
        player.getPersistentData().m_128473_(TAG_BROKEN_UNTIL);
    }

    /** The whole seconds left of the shield's recovery, zero once it is back. */
    private static int brokenSecondsLeft(ServerPlayer player, long now) {
        long left = player.getPersistentData().m_128454_(TAG_BROKEN_UNTIL) - now;
        // Rounds up at 20 ticks a second: 21 ticks left shows as 2 seconds, so the count never
        // reads 0 while still broken.
        return left <= 0 ? 0 : (int) Math.ceil(left / 20.0);
    }

    /**
     * Absorbs a hit, using up one charge, and shatters the shield when the
     * last charge is gone.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        EventListenerGuard.run("BulwarkEvents.onLivingDamage", () -> onLivingDamageInner(event));
    }

    private static void onLivingDamageInner(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // Recorded before the active check, so even an unprotected hit delays regeneration once
        // the shield is worn again.
        LAST_HURT.put(player.m_20148_(), now);

        if (!active(player)) {
            return;
        }

        int charges = getCharges(player);
        // Zero charges with no active timer also lets hits through; the tick regenerates from
        // there.
        if (charges <= 0) {
            // Shattered: the hit goes through at full force.
            return;
        }

        // Hits below the configured minimum do not use up a charge.
        double minimum = EternityConfig.get(EternityConfig.BULWARK_MINIMUM_DAMAGE, 0.0);
        if (event.getAmount() < minimum) {
            return;
        }

        setCharges(player, charges - 1);
        // The charge is spent before zeroing the hit, so the remaining count read back below
        // already reflects it.
        event.setAmount(0.0F);

        int left = getCharges(player);
        if (left <= 0) {
            // Only the hit that takes the last charge starts the timer; later hits return early at
            // zero charges.
            shatter(player, now);
        } else {
            player.m_5661_(Component.m_237110_("message.eternity.bulwark_blocked", left)
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /** Records the hit for the regeneration rule. */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("BulwarkEvents.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Also stamps hurt events that damage handling may not reach, keeping the calm timer
            // fresh.
            LAST_HURT.put(player.m_20148_(), player.m_9236_().m_46467_());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("BulwarkEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        // Running only in the END phase keeps the shield to one update per tick rather than two.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        tick(player, player.m_9236_().m_46467_());
        return;
    }

    static void tick(ServerPlayer player, long now) {
        // Removing the bar here also covers unequipping, disabling in config, or switching to
        // creative.
        if (!active(player)) {
            hideBar(player);
            return;
        }

        int max = maxCharges();
        int charges = getCharges(player);

        // Charges are left untouched while broken; the bar just shows zero and the countdown.
        if (isBroken(player, now)) {
            // Still recovering: counting down, and giving no protection.
            showBar(player, 0, max, true, brokenSecondsLeft(player, now));
            return;
        }

        Long lastHurt = LAST_HURT.get(player.m_20148_());
        // A player with no recorded hit counts as calm. With the defaults, calm means 100 ticks
        // without a hit.
        boolean calm = lastHurt == null
                || now - lastHurt >= EternityConfig.get(EternityConfig.BULWARK_REGEN_DELAY, 5) * 20L;
        long interval = EternityConfig.get(EternityConfig.BULWARK_REGEN_INTERVAL, 20) * 20L;

        // Regeneration is tied to absolute game time, so with the default of 400 ticks a charge
        // returns only when the time is a multiple of 400. The interval > 0 check avoids a modulo
        // by zero from a zero config value.
        if (calm && charges < max && interval > 0 && now % interval == 0) {
            charges = Math.min(max, charges + 1);
            setCharges(player, charges);
        }

        showBar(player, charges, max, false, 0);
    }

    /** Breaks the shield and starts its recovery timer. */
    private static void shatter(ServerPlayer player, long now) {
        int seconds = EternityConfig.get(EternityConfig.BULWARK_SHATTER, 60);
        // Seconds converted to ticks as a long, so a large config value cannot overflow int.
        player.getPersistentData().m_128356_(TAG_BROKEN_UNTIL, now + seconds * 20L);
        player.m_5661_(Component.m_237110_("message.eternity.bulwark_broken", seconds)
                .m_130940_(ChatFormatting.RED), true);
    }

    /** Whether the shield should act for this player at all. */
    private static boolean active(ServerPlayer player) {
        if (!EternityConfig.get(EternityConfig.BULWARK_ENABLED)) {
            return false;
        }
        // The creative and spectator bypass applies only when that option is on.
        if (EternityConfig.get(EternityConfig.BULWARK_CREATIVE_BYPASS)
                && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        return CurioCompat.isWearingBulwark(player);
    }

    /** Shows, or updates, the shield's boss bar for this player. */
    private static void showBar(ServerPlayer player, int charges, int max, boolean broken, int cooldownLeft) {
        // One bar per player, created on first show and reused on later ticks.
        ServerBossEvent bar = BARS.computeIfAbsent(player.m_20148_(), id -> {
            ServerBossEvent created = new ServerBossEvent(
                    Component.m_237115_("bulwark.bar"),
                    BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
            // A plain status bar with no extra screen effects.
            created.m_7003_(false);
            created.m_7005_(false);
            created.m_7006_(false);
            return created;
        });
        // After a relog the cached bar may not list the player, so the player is re-added instead
        // of a new bar being built.
        if (!bar.m_8324_().contains(player)) {
            bar.m_6543_(player);
        }

        // Clamped to 0..1 because the stored charges can exceed a capacity that was lowered since.
        bar.m_142711_(Math.max(0.0f, Math.min(1.0f, (float) charges / max)));
        bar.m_6456_(broken
                ? Component.m_237110_("bulwark.bar_broken", cooldownLeft).m_130940_(ChatFormatting.RED)
                : Component.m_237110_("bulwark.bar_value", charges, max));
    }

    /** Removes the boss bar for this player. */
    private static void hideBar(ServerPlayer player) {
        ServerBossEvent bar = BARS.remove(player.m_20148_());
        if (bar != null) {
            bar.m_7706_();
        }
    }

    /** Drops the player's boss bar and hit record on disconnect. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EventListenerGuard.run("BulwarkEvents.onLogout", () -> onLogoutInner(event));
    }

    private static void onLogoutInner(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Without this the maps would keep an entry, and a bar, for every player who ever joined.
        ServerBossEvent bar = BARS.remove(id);
        if (bar != null) {
            bar.m_7706_();
        }
        LAST_HURT.remove(id);
    }
}
